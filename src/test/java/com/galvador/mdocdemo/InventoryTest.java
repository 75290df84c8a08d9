/*
 * Drives InventChooseActivity, the list of inventories, and InventActivity, where positions are
 * counted, under Robolectric against the server ServerTest provides, logged in as jan with camera
 * permission granted. choose builds the list and waits for its adapter; open taps a row, builds
 * InventActivity from the intent the list started, and waits for the expected number of uncounted
 * rows. row lays out the RecyclerView so its view holders exist before text and colour are read.
 * Tests then assert on rows, toasts, dialogs, started intents and the stored inventory JSON, where
 * storedCount reads a single position's Ilosc.
 */
package com.galvador.mdocdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.galvador.mdocdemo.Data.Pozycja;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Inventories: InventChooseActivity and InventActivity against the server stand-in. Inventory I-1
 * (MG1, saved: "R") holds SRUBA-M8 at two locations, not counted (IP-1, IP-2), and NAKRETKA-M8,
 * counted 790 (IP-3); I-2 (MG2) has unsaved changes ("M"); I-3 (MG3) has every position counted;
 * I-4 (MG4) is being changed by another user.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest extends ServerTest {

    @Before
    public void logInAsJan() {
        logIn("jan", "magazyn1");
        // Granted for every test because countsByCodeQuantityHashCodeAndCamera presses btnScan and
        // decodes through mCodeScanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** As the main menu's "Inwentaryzacja" tile (no extras): the list, loaded. */
    private static InventChooseActivity choose() {
        InventChooseActivity choose = Robolectric.buildActivity(InventChooseActivity.class).setup().get();
        // inventAdapter stays null until the list reply is handled, so a non-null adapter marks
        // the list as loaded.
        waitFor(() -> choose.inventAdapter != null);
        return choose;
    }

    /** A tap on the list's row opens that inventory for counting, its "Niegotowe" rows shown. */
    private static InventActivity open(InventChooseActivity choose, int row, int shown) {
        choose.inventList.performItemClick(null, row, 0);
        // Robolectric only records the intent the list started; the test builds InventActivity
        // from it.
        InventActivity invent = Robolectric.buildActivity(InventActivity.class, nextStarted(choose)).setup().get();
        // Both the row count and the hidden loading view are awaited, so the load has fully
        // finished before the test acts.
        waitFor(() -> invent.positionAdapter.getItemCount() == shown && invent.loading.getVisibility() == View.GONE);
        return invent;
    }

    /** The row view at this position, the list laid out as on a screen. */
    private static View row(InventActivity invent, int position) {
        // Pending main-thread work is run first so the adapter's latest data is in place. A
        // RecyclerView creates view holders only after measure and layout, and
        // findViewHolderForAdapterPosition returns null for a row not laid out; 480 by 800 gives
        // room for every row used here.
        shadowOf(Looper.getMainLooper()).idle();
        invent.positionList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        invent.positionList.layout(0, 0, 480, 800);
        return invent.positionList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int colour(View view) {
        // The name's text colour tells the states apart: red for an uncounted position, green for
        // a counted one, and on the list the colours tied to World.
        return ((TextView) view.findViewById(R.id.tvNazwa)).getCurrentTextColor();
    }

    private static Pozycja position(InventActivity invent, String guid) {
        // orderTempPositions holds every position, including those the current filter hides, so
        // lookups work whichever filter is on.
        for (Pozycja p : invent.orderTempPositions) {
            if (p.getGUID().equals(guid)) {
                return p;
            }
        }
        return null;
    }

    private static void scan(InventActivity invent, String quantity, String code) {
        invent.iloscEdit.setText(quantity);
        invent.editScan.setText(code);
        invent.editScan.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static void showReady(InventActivity invent, int shown) {
        ((RadioButton) invent.findViewById(R.id.filtrGotowe)).performClick();
        waitFor(() -> invent.positionAdapter.getItemCount() == shown);
    }

    /** Long press on the list's row, then the option picked in its menu. */
    private static void option(InventChooseActivity choose, int row, int item) {
        // The view is null; the row is picked by position, then clickOnItem chooses the menu
        // entry.
        choose.inventList.getOnItemLongClickListener().onItemLongClick(choose.inventList, null, row, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private double storedCount(String inventGuid, String positionGuid) {
        for (JsonElement e : stored("invents", inventGuid).getAsJsonArray("Positions")) {
            if (e.getAsJsonObject().get("GUID").getAsString().equals(positionGuid)) {
                return e.getAsJsonObject().get("Ilosc").getAsDouble();
            }
        }
        // -1 when the stored inventory has no position with that GUID.
        return -1;
    }

    @Test
    public void listsInventoriesColouredByWorldOrNoneAndGoesBack() {
        InventChooseActivity choose = choose();
        // jan sees four inventories.
        assertEquals(4, choose.inventAdapter.getCount());
        View saved = choose.inventAdapter.getView(0, null, choose.inventList);
        assertEquals("Inwentaryzacja roczna 2026, magazyn MG1", text(saved, R.id.tvNazwa));
        assertEquals("MG1", text(saved, R.id.tvIlosc));
        // I-1, saved with World "R", is drawn in colorAccent; I-2, with unsaved changes ("M"), in
        // greenBtn.
        assertEquals(choose.getColor(R.color.colorAccent), colour(saved));
        assertEquals(choose.getColor(R.color.greenBtn), colour(choose.inventAdapter.getView(1, null, choose.inventList)));

        logIn("ola", "marine1");
        InventChooseActivity none = Robolectric.buildActivity(InventChooseActivity.class).setup().get();
        // A user with no inventories gets a toast and the list activity finishes itself.
        waitFor(none::isFinishing);
        assertEquals("Brak inwentaryzacji!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensInventoryNewestFirstRedUntilCountedWithReadyFilter() {
        InventActivity invent = open(choose(), 0, 2);
        assertEquals("Inwentaryzacja roczna 2026, magazyn MG1", invent.getTitle().toString());
        assertEquals("I-1", invent.newDocument.getGUID());
        // Opening alone already stores World "M" for I-1 on the server.
        assertEquals("M", stored("invents", "I-1").get("World").getAsString());
        // Newest first: IP-2 (08:30) before IP-1 (08:00).
        assertEquals("IP-2", invent.positionAdapter.getItem(0).getGUID());
        View row = row(invent, 0);
        assertEquals("SRUBA-M8", text(row, R.id.tvNazwa));
        assertEquals("0 szt", text(row, R.id.tvIlosc));
        // An uncounted position shows 0 and is red.
        assertEquals(Color.RED, colour(row));

        showReady(invent, 1);
        row = row(invent, 0);
        assertEquals("NAKRETKA-M8", text(row, R.id.tvNazwa));
        assertEquals("790 szt", text(row, R.id.tvIlosc));
        assertEquals(Color.GREEN, colour(row));
    }

    @Test
    public void positionWhoseTimeCannotBeReadIsListedLast() {
        // The second stored position, IP-2, gets a LocalTime the activity cannot read, so despite
        // being the later one it sorts below IP-1.
        stored("invents", "I-1").getAsJsonArray("Positions").get(1).getAsJsonObject().addProperty("LocalTime", "10.01.2026 08:30");
        InventActivity invent = open(choose(), 0, 2);
        assertEquals("IP-1", invent.positionAdapter.getItem(0).getGUID());
        assertEquals("IP-2", invent.positionAdapter.getItem(1).getGUID());
    }

    @Test
    public void countsByCodeQuantityHashCodeAndCamera() {
        InventActivity invent = open(choose(), 0, 2);
        // One position of the product: counted at once, 2 collective units (op) of 200.
        invent.switchGroup.setChecked(true);
        scan(invent, "2", "NAKRETKA-M8");
        // 790 already counted + 2 units of 200 = 1190 on IP-3.
        waitFor(() -> position(invent, "IP-3").getIlosc() == 1190.0 && !invent.scannerTriggered);
        assertEquals("Pomyślnie dodano. Zeskanuj kolejny towar...", ShadowToast.getTextOfLatestToast());
        assertFalse(invent.switchGroup.isChecked());

        // None: asks to add the product to the inventory, then counts it.
        invent.iloscEdit.setText("2#FARBA-B5");
        // Enter on the quantity field submits "2#FARBA-B5" as quantity 2 of FARBA-B5, a product
        // not in this inventory.
        invent.iloscEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Towaru FARBA-B5 nie ma w inwentaryzacji. Dodać go?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting adds FARBA-B5 as a fourth position holding the scanned 2.
        waitFor(() -> invent.orderTempPositions.size() == 4 && !invent.scannerTriggered);
        assertEquals("FARBA-B5", invent.orderTempPositions.get(3).getTowrSymb());
        assertEquals(2.0, invent.orderTempPositions.get(3).getIlosc(), 0);

        // Two positions (locations) of SRUBA-M8's barcode: the user picks one.
        invent.btnScan.performClick();
        // The barcode is fed straight to the decoder, and it matches both SRUBA-M8 positions, so a
        // choice dialog lists them.
        invent.mCodeScanner.decode(new Result("5901234500011", null, null, null));
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
        ListView choice = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(2, choice.getAdapter().getCount());
        assertEquals("SRUBA-M8\nR-3\n1500 szt", text(choice.getAdapter().getView(1, null, choice), R.id.tvNazwa));
        choice.performItemClick(null, 1, 0);
        // Picking the second row counts one into IP-2 and leaves IP-1 at 0.
        waitFor(() -> position(invent, "IP-2").getIlosc() == 1.0);
        assertEquals(0.0, position(invent, "IP-1").getIlosc(), 0);

        scan(invent, "1", "XYZ");
        waitFor(() -> toast("Nie znaleziono towaru o kodzie XYZ") && !invent.scannerTriggered);
        // An unknown code adds no position.
        assertEquals(4, invent.orderTempPositions.size());
    }

    @Test
    public void addsProductFoundInSearchDialog() {
        InventActivity invent = open(choose(), 0, 2);
        invent.add.performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        invent.dialogEditTowar.setText("farba");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> invent.towarAdapter.getCount() == 1);
        invent.dialogEditQua.setText("3");
        invent.dialogProductList.performItemClick(null, 0, 0);
        // The test waits for the add prompt to replace the search dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != add);
        assertEquals("Towaru FARBA-B5 nie ma w inwentaryzacji. Dodać go?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> invent.orderTempPositions.size() == 4 && invent.loading.getVisibility() == View.GONE);
        assertEquals("FARBA-B5", invent.orderTempPositions.get(3).getTowrSymb());
        assertEquals(3.0, invent.orderTempPositions.get(3).getIlosc(), 0);
        // After the product is added, the search dialog is closed.
        assertFalse(add.isShowing());
    }

    @Test
    public void tapEditsSwipeClosesOrOpensLongPressResetsProductOrAssignsBarcode() {
        InventActivity invent = open(choose(), 0, 2);
        row(invent, 0).performClick();
        invent.dialogEditPositionQua.setText("7");
        press(DialogInterface.BUTTON_POSITIVE);
        // Counting IP-2 as 7 moves it off the uncounted view, leaving one row.
        waitFor(() -> toast("Pomyślnie zaktualizowano!") && invent.positionAdapter.getItemCount() == 1);
        assertEquals(7.0, position(invent, "IP-2").getIlosc(), 0);

        // A right swipe marks IP-1 counted with Status_Poz 100 without touching its quantity.
        invent.positionList.swipe(0, ItemTouchHelper.RIGHT);
        waitFor(() -> invent.positionAdapter.getItemCount() == 0);
        assertEquals(100, position(invent, "IP-1").getStatus_Poz());
        showReady(invent, 3);
        // A left swipe on the ready view returns IP-1 to Status_Poz 0, so it leaves that view.
        invent.positionList.swipe(0, ItemTouchHelper.LEFT);
        waitFor(() -> invent.positionAdapter.getItemCount() == 2);
        assertEquals(0, position(invent, "IP-1").getStatus_Poz());

        row(invent, 0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Item 1 resets every position of the product, both SRUBA-M8 locations here, and IP-2
        // drops back to 0.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> toast("Pomyślnie zaktualizowano 2 pozycje.") && invent.positionAdapter.getItemCount() == 1);
        assertEquals(0.0, position(invent, "IP-2").getIlosc(), 0);

        row(invent, 0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 shows the product's symbol, name and net value in a message dialog.
        assertEquals("NAKRETKA-M8 : Nakrętka M8 ocynk\nWartość netto: 158.0", message());
        row(invent, 0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent barcode = nextStarted(invent);
        assertEquals(BarcodeActivity.class.getName(), barcode.getComponent().getClassName());
        // Item 2 starts BarcodeActivity with the position as JSON in the "pozycja" extra.
        assertEquals("IP-3", new Gson().fromJson(barcode.getStringExtra("pozycja"), Pozycja.class).getGUID());
    }

    @Test
    public void backSavesCount() {
        InventActivity invent = open(choose(), 0, 2);
        scan(invent, "5", "NAKRETKA-M8");
        // 790 + 5 = 795 on IP-3.
        waitFor(() -> position(invent, "IP-3").getIlosc() == 795.0 && !invent.scannerTriggered);
        invent.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent main = nextStarted(invent);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("Pomyślnie zapisano.", ShadowToast.getTextOfLatestToast());
        // Saving on back stores World "R" and the new count, then returns to MainActivity with
        // CLEAR_TOP.
        assertEquals("R", stored("invents", "I-1").get("World").getAsString());
        assertEquals(795.0, storedCount("I-1", "IP-3"), 0);
    }

    @Test
    public void listSavesChangesResetsOrConfirmsInventoryAndShowsDetails() {
        InventChooseActivity choose = choose();
        // As these tests use the list menu, item 2 on a row with World "M" saves its changes, and
        // on I-1 and I-3 it confirms.
        option(choose, 1, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> toast("Pomyślnie zapisano.") && choose.inventAdapter.getItem(1).getWorld().equals("R"));
        assertEquals(280.0, storedCount("I-2", "IP-4"), 0);

        option(choose, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> toast("Zresetowano inwentaryzację."));
        // Item 0 on the saved I-1 resets its counts, so IP-3 goes from 790 to 0.
        assertEquals(0.0, storedCount("I-1", "IP-3"), 0);

        option(choose, 2, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        // A confirmed inventory leaves the list, which shrinks to three.
        waitFor(() -> toast("Zatwierdzono inwentaryzację.") && choose.inventAdapter.getCount() == 3);
        assertEquals("confirmed", stored("invents", "I-3").get("State").getAsString());

        option(choose, 0, 1);
        // Item 1 shows the inventory's name.
        assertEquals("Inwentaryzacja roczna 2026, magazyn MG1", message());
    }

    /** Cancelling from the list goes back to the count as last saved, not as first loaded. */
    @Test
    public void leftUnsavedThenCancelledGoesBackToLastSavedCount() {
        InventActivity invent = open(choose(), 0, 2);
        scan(invent, "5", "NAKRETKA-M8");
        waitFor(() -> position(invent, "IP-3").getIlosc() == 795.0 && !invent.scannerTriggered);
        invent.save.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The save button stores 795 and returns to MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(invent).getComponent().getClassName());

        InventActivity again = open(choose(), 0, 2);
        scan(again, "5", "NAKRETKA-M8");
        waitFor(() -> position(again, "IP-3").getIlosc() == 800.0 && !again.scannerTriggered);
        again.onBackPressed();
        // The neutral button leaves without saving: 800 stays only as unsaved changes, and the
        // list shows World "M".
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent back = nextStarted(again);
        assertEquals(InventChooseActivity.class.getName(), back.getComponent().getClassName());
        InventChooseActivity choose = Robolectric.buildActivity(InventChooseActivity.class, back).setup().get();
        waitFor(() -> choose.inventAdapter != null);
        assertEquals("M", choose.inventAdapter.getItem(0).getWorld());

        option(choose, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> toast("Anulowano zmiany") && choose.inventAdapter.getItem(0).getWorld().equals("R"));
        // Item 0 on an "M" row cancels the changes; the stored count goes back to the saved 795,
        // not the 790 first loaded.
        assertEquals(795.0, storedCount("I-1", "IP-3"), 0);
    }

    /** The server refuses an inventory another user is changing, and a confirmation with uncounted positions. */
    @Test
    public void refusedOpenSaveOrConfirmShowServerMessage() {
        InventChooseActivity choose = choose();
        choose.inventList.performItemClick(null, 3, 0);
        waitFor(() -> toast("Inwentaryzacja jest zmieniana przez innego użytkownika"));
        // The refused open starts nothing.
        assertNull(shadowOf(choose).getNextStartedActivity());

        option(choose, 3, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> toast("Błąd podczas próby zapisania"));
        assertEquals("Inwentaryzacja jest zmieniana przez innego użytkownika",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvInfo)).getText().toString());
        // The refused save leaves I-4 with World "M".
        assertEquals("M", stored("invents", "I-4").get("World").getAsString());

        option(choose, 0, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        // IP-1 and IP-2 are still uncounted, so confirming I-1 is refused with the count of 2 and
        // its State stays open.
        waitFor(() -> toast("Nie policzono wszystkich pozycji (2)"));
        assertEquals("open", stored("invents", "I-1").get("State").getAsString());
    }
}
