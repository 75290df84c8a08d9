/*
 * Covers the production order screens in the same way as the customer and supplier order tests.
 * The @Before selects the ZLE menu. choose() opens ProdOrderChooseActivity. order() sets the
 * static selected production order, kind and warehouse, with no client, and starts
 * ProdOrderActivity. The tests follow search, routing through the warehouse, sub-menu and client
 * screens, date reading under a Polish locale, sorting, scanning with collective units, editing
 * and finishing. Screens are chained by building each next activity from the intent the previous
 * one started, and results are checked on fields and stored documents.
 */
package com.galvador.mdocdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.galvador.mdocdemo.Data.Client;
import com.galvador.mdocdemo.Data.Menu;
import com.galvador.mdocdemo.Data.Order;
import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.Data.Warehouse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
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
import java.util.Locale;

/** Production orders: find one, make its realization document, add positions, finish. */
@RunWith(RobolectricTestRunner.class)
public class ProdOrdersTest extends ServerTest {
    /**
     * These are the Descr_Long texts of the receipt (PW) and issue (RW) kinds that order() looks
     * up in the menus fixture.
     */
    private static final String PW = "Przyjęcie produkcji ze zlecenia", RW = "Rozchód materiałów na zlecenie";

    @Before
    public void logInAsMainMenuDoes() {
        logIn("jan", "magazyn1");
        Menu.setSelectedMenu(new Menu("Zlecenia produkcyjne", "#909152", "white", "", true, "ZLE"));
        // Clearing the static client and warehouse keeps choices made in other tests out of this
        // one.
        Client.setSelectedClient(null);
        Warehouse.setWarehouse1(null);
    }

    /** As the main menu's ZLE tile: the search screen, its first ("ZLEC.PW") search answered. */
    private static ProdOrderChooseActivity choose() {
        ProdOrderChooseActivity choose = Robolectric.buildActivity(ProdOrderChooseActivity.class).setup().get();
        // The test waits for orderAdapter to be set, which it is once the first search has
        // answered.
        waitFor(() -> choose.orderAdapter != null);
        return choose;
    }

    /** As the route from the search: order and kind (warehouse 1) chosen, ProdOrderActivity started, its lines listed. */
    private ProdOrderActivity order(String guid, String kind, int lines) {
        Order.setSelectedProdOrder(row("orders", "GUID", guid, Order.class));
        Menu.setSelectedOrderSumMenu(row("menus", "Descr_Long", kind, Menu.class));
        // No client is set, because the straight issue and receipt kinds used with order() need
        // none.
        Warehouse.setWarehouse1(new Gson().fromJson("{\"Magazyn\":1}", Warehouse.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProdOrderActivity.class).putExtra("activity", "prod_search");
        ProdOrderActivity activity = Robolectric.buildActivity(ProdOrderActivity.class, intent).setup().get();
        // `lines` is the count of not-ready lines expected on the first view, for example 3 for
        // ZL-3.
        waitFor(() -> activity.document != null && activity.positions.size() == lines);
        return activity;
    }

    /** The position of the order's line of that quantity (0: a product the order lacks). */
    private static Pozycja line(ProdOrderActivity activity, double iloscDo) {
        // allPositions is searched so lines hidden by the current filter still count. A product
        // outside the order has iloscDo 0, and null is returned when nothing matches.
        for (Pozycja p : activity.allPositions) {
            if (p.getIloscDo() == iloscDo) {
                return p;
            }
        }
        return null;
    }

    /** Picks, in the latest "Wybierz pozycję" dialog, the order's line of that quantity. */
    private static void choose(double iloscDo) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && latest().findViewById(R.id.list) != null);
        ListView choice = latest().findViewById(R.id.list);
        // The helper asserts exactly two rows, so it fits only products that sit on two of the
        // order's lines. It clicks whichever row holds the wanted quantity.
        assertEquals(2, choice.getAdapter().getCount());
        choice.performItemClick(null, ((Pozycja) choice.getAdapter().getItem(0)).getIloscDo() == iloscDo ? 0 : 1, 0);
    }

    @Test
    public void findsOrdersByKindTextTypedOrScannedNumber() {
        ProdOrderChooseActivity choose = choose();
        assertEquals(2, choose.orderAdapter.getCount());
        View row = choose.orderAdapter.getView(0, null, choose.ordersListView);
        assertEquals("Śruby i nakrętki M8", ((TextView) row.findViewById(R.id.tvNazwa)).getText().toString());
        assertEquals("ZP 1/2026  19-01-2026", ((TextView) row.findViewById(R.id.tvIlosc)).getText().toString());
        // The typed text narrows the list to one order, and displayedOrders holds that filtered
        // list.
        choose.searchEditText.setText("mieszalnia");
        waitFor(() -> choose.orderAdapter.getCount() == 1);
        assertEquals("ZP 2/2026", choose.displayedOrders.get(0).getNrzamw());

        // A single result asks to go on at once: the one "ZLEC.RW" order, or a typed number's.
        choose.orderSpinner.setSelection(2);
        waitForMessage("Montaż regałów: śruby na dwa etapy, nakrętki");
        press(DialogInterface.BUTTON_NEGATIVE);
        choose.scanEditText.setText("zp 2/2026");
        choose.scanEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForMessage("Mieszanie farby białej, mieszalnia");
        press(DialogInterface.BUTTON_NEGATIVE);
        // A scanner's Enter, key down and up, searches once: one dialog, then the camera's.
        int shown = ShadowDialog.getShownDialogs().size();
        choose.scanEditText.setText("ZP 3/2026");
        scannerEnter(choose.scanEditText);
        waitForMessage("Montaż regałów: śruby na dwa etapy, nakrętki");
        press(DialogInterface.BUTTON_NEGATIVE);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        choose.scanButton.performClick();
        choose.barcodeScanner.decode(new Result("ZP 1/2026", null, null, null));
        waitForMessage("Produkcja śrub i nakrętek M8, hala 2");
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        // After a decoded code the scanner view is hidden again.
        assertEquals(View.GONE, choose.scannerView.getVisibility());
    }

    @Test
    public void chosenOrderGoesThroughWarehouseSubMenuClientOrStraight() {
        // The receipt of products has one kind, which asks for the warehouse.
        ProdOrderChooseActivity choose = choose();
        // Order 0 is a receipt, which has one kind that asks for a warehouse. Confirming opens
        // WarehouseChooseActivity with the "prod_search" extra kept.
        choose.ordersListView.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent next = nextStarted(choose);
        assertEquals(WarehouseChooseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("prod_search", next.getStringExtra("activity"));
        WarehouseChooseActivity warehouses = Robolectric.buildActivity(WarehouseChooseActivity.class, next).setup().get();
        waitFor(() -> warehouses.displayedWarehouses.size() == 2);
        click(warehouses.warehouseListView, 1);
        next = nextStarted(warehouses);
        ProdOrderActivity received = Robolectric.buildActivity(ProdOrderActivity.class, next).setup().get();
        // Warehouse row 1 gives zmagazynu=2. Compare the zmagazynu=1 that order() produces for
        // ZL-1 in the locale test.
        assertEquals("&Rodzaj=4&Rodzaj_typ=12&AutoNum=1&Tymczasowa=0&zmagazynu=2&datawystaw=2026-01-13", received.queryParams);
        waitFor(() -> received.document != null && received.positions.size() == 2);

        // The issue of materials has two kinds: straight on, or to a subcontractor chosen first.
        choose.orderSpinner.setSelection(2);
        waitForMessage("Montaż regałów: śruby na dwa etapy, nakrętki");
        press(DialogInterface.BUTTON_POSITIVE);
        next = nextStarted(choose);
        assertEquals(OrdersSubMenuActivity.class.getName(), next.getComponent().getClassName());
        OrdersSubMenuActivity kinds = Robolectric.buildActivity(OrdersSubMenuActivity.class, next).setup().get();
        assertEquals(2, kinds.menuAdapter.getCount());
        // The same sub-menu activity is clicked again for row 1; starting the document screen did
        // not leave it.
        click(kinds.subMenuList, 0);
        next = nextStarted(kinds);
        assertEquals(ProdOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RW, Menu.getSelectedOrderSumMenu().getDescr_Long());

        click(kinds.subMenuList, 1);
        next = nextStarted(kinds);
        assertEquals(ClientsSearchActivity.class.getName(), next.getComponent().getClassName());
        ClientsSearchActivity clients = Robolectric.buildActivity(ClientsSearchActivity.class, next).setup().get();
        clients.clientNameEdit.setText("gdańsk");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> clients.clientAdapter != null);
        click(clients.clientListView, 0);
        next = nextStarted(clients);
        assertEquals(ProdOrderActivity.class.getName(), next.getComponent().getClassName());
        ProdOrderActivity issued = Robolectric.buildActivity(ProdOrderActivity.class, next).setup().get();
        // This query carries KontrGUID=K-3 from the chosen client and no warehouse.
        assertEquals("&Rodzaj=2&Rodzaj_typ=32&AutoNum=1&Tymczasowa=0&KontrGUID=K-3&datawystaw=2026-01-16", issued.queryParams);
        waitFor(() -> issued.document != null && issued.positions.size() == 3);
    }

    @Test
    public void datesInEnglishAreReadOnAPolishDevice() {
        Locale device = Locale.getDefault();
        // The locale is restored in the finally block so other tests are not affected by the
        // switch to Polish.
        Locale.setDefault(new Locale("pl", "PL"));
        try {
            ProdOrderChooseActivity choose = choose();
            View row = choose.orderAdapter.getView(0, null, choose.ordersListView);
            assertEquals("ZP 1/2026  19-01-2026", ((TextView) row.findViewById(R.id.tvIlosc)).getText().toString());
            assertEquals("&Rodzaj=4&Rodzaj_typ=12&AutoNum=1&Tymczasowa=0&zmagazynu=1&datawystaw=2026-01-13", order("ZL-1", PW, 2).queryParams);
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void realizationDocumentListsTheOrderLinesNewestFirst() {
        ProdOrderActivity activity = order("ZL-3", RW, 3);
        assertEquals(RW, activity.getTitle().toString());
        JsonObject doc = stored("documents", activity.document.getGUID());
        assertEquals("Rozchód wewnętrzny, zlecenie ZP 3/2026", doc.get("Descr_Long").getAsString());
        // ZL-3's lines hold 40 + 60 + 100 = 200, each found by its own quantity.
        assertEquals(200.0, line(activity, 40).getIloscDo() + line(activity, 60).getIloscDo() + line(activity, 100).getIloscDo(), 0);
        activity.infoImage.performClick();
        assertEquals("Montaż regałów: śruby na dwa etapy, nakrętki", message());

        // Positions sort newest first on a 24-hour clock: 12:10 comes after 11:05.
        line(activity, 40).setLocalTime("2026-01-16 11:05:00");
        line(activity, 60).setLocalTime("2026-01-16 12:10:00");
        line(activity, 100).setLocalTime("2026-01-16 09:00:00");
        activity.findViewById(R.id.filtrGotowe).performClick();
        waitFor(() -> activity.positions.isEmpty());
        activity.findViewById(R.id.filtrNiegotowe).performClick();
        waitFor(() -> activity.positions.size() == 3);
        assertEquals(60.0, activity.positions.get(0).getIloscDo(), 0);
        assertEquals(40.0, activity.positions.get(1).getIloscDo(), 0);
    }

    @Test
    public void addsByTypedCodeCameraWithChoiceAndQuantityHashCode() {
        ProdOrderActivity activity = order("ZL-3", RW, 3);
        // Half a collective unit of nuts (200 each) completes the line of 100.
        activity.groupSwitch.setChecked(true);
        activity.quantityEdit.setText("0.5");
        activity.scanEdit.setText("5901234500028");
        activity.scanEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> activity.positions.size() == 2 && !activity.scanBusy);
        assertEquals(100, line(activity, 100).getStatus_Poz());
        assertFalse(activity.groupSwitch.isChecked());

        // Two lines hold the screws: the user picks one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.scanButton.performClick();
        activity.quantityEdit.setText("60");
        // The camera result uses the quantity of 60 entered just before, and choose(60) sends it
        // to the line of 60.
        activity.scannerController.decode(new Result("SRUBA-M8", null, null, null));
        choose(60);
        waitFor(() -> activity.positions.size() == 1 && !activity.scanBusy);
        assertEquals(60.0, line(activity, 60).getSpakowano(), 0);

        // A product the order lacks is added once the user agrees; an unknown code is refused.
        activity.quantityEdit.setText("3#FARBA-B5");
        activity.quantityEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> "Towaru nie ma na dokumencie. Dodać?".equals(latest().isShowing() ? message() : ""));
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> activity.positions.size() == 2 && !activity.scanBusy);
        assertEquals("FARBA-B5 3 szt", line(activity, 0).getTowrSymb() + " " + line(activity, 0).getIlosc_str());
        // A code that matches no product gives a toast. The wait on scanBusy makes sure that scan
        // has ended.
        activity.quantityEdit.setText("1#XYZ");
        activity.quantityEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> "Nie znaleziono towaru o kodzie XYZ".equals(ShadowToast.getTextOfLatestToast()) && !activity.scanBusy);
    }

    @Test
    public void addsFromSearchChangesDeletesAndShowsPositions() {
        // ZL-1 has two lines. Adding 200 nuts completes the nut line, so only the screw line stays
        // in the not-ready list.
        ProdOrderActivity activity = order("ZL-1", PW, 2);
        activity.addButton.performClick();
        activity.dialogItemEdit.setText("nakr");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> activity.towarAdapter.getCount() == 1);
        activity.dialogQuantityEdit.setText("200");
        activity.foundItemsList.performItemClick(null, 0, 0);
        waitFor(() -> activity.positions.size() == 1);
        assertEquals("SRUBA-M8", activity.positions.get(0).getTowrSymb());

        activity.productList.performItemClick(null, 0, 0);
        // The hint shows the 200 still missing. Entering it completes the line and empties the
        // list.
        assertEquals("Brakuje 200.0", activity.positionQuantityEdit.getHint().toString());
        activity.positionQuantityEdit.setText("200");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.positions.isEmpty());
        assertEquals("Pomyślnie zmodyfikowano ilość!", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.filtrGotowe).performClick();
        waitFor(() -> activity.positions.size() == 2);
        Pozycja first = activity.positions.get(0);
        // Long-click menu items work as in the order screen: 0 shows details, 2 opens
        // BarcodeActivity with the position in "pozycja", and 1 deletes after a confirmation.
        activity.productList.getOnItemLongClickListener().onItemLongClick(activity.productList, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(first.getTowrSymb() + " : " + first.getTowrNazwa() + "\nWartość netto: " + first.getWartNet(), message());

        activity.productList.getOnItemLongClickListener().onItemLongClick(activity.productList, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent barcode = nextStarted(activity);
        assertEquals(BarcodeActivity.class.getName(), barcode.getComponent().getClassName());
        assertEquals(first.getGUID(), new Gson().fromJson(barcode.getStringExtra("pozycja"), Pozycja.class).getGUID());

        activity.productList.getOnItemLongClickListener().onItemLongClick(activity.productList, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.positions.size() == 1);
        assertFalse(activity.positions.contains(first));
    }

    @Test
    public void productOnTwoLinesAddedFromSearchGoesToTheChosenLine() {
        ProdOrderActivity activity = order("ZL-3", RW, 3);
        activity.addButton.performClick();
        activity.dialogItemEdit.setText("sruba");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> activity.towarAdapter.getCount() == 1);
        activity.dialogQuantityEdit.setText("40");
        activity.foundItemsList.performItemClick(null, 0, 0);
        // The screws sit on lines of 40 and 60. Choosing 40 packs only that line and leaves the
        // line of 60 at 0.
        choose(40);
        waitFor(() -> activity.positions.size() == 2);
        assertEquals(40.0, line(activity, 40).getSpakowano(), 0);
        assertEquals(0.0, line(activity, 60).getSpakowano(), 0);
    }

    @Test
    public void finishesCancelsOrRemembers() {
        // Each finishing path opens a fresh document from ZL-2, so the stored states do not mix.
        ProdOrderActivity saved = order("ZL-2", PW, 1);
        saved.saveButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextStarted(saved).getComponent().getClassName());
        assertEquals("saved", stored("documents", saved.document.getGUID()).get("State").getAsString());

        ProdOrderActivity cancelled = order("ZL-2", PW, 1);
        cancelled.cancelButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextStarted(cancelled).getComponent().getClassName());
        // Cancelling removes the stored document altogether.
        assertNull(stored("documents", cancelled.document.getGUID()));

        // Back asks: "Zapisz" (positive), "Anuluj" (negative) or "Zapamiętaj" (neutral).
        ProdOrderActivity backSaved = order("ZL-2", PW, 1);
        backSaved.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextStarted(backSaved).getComponent().getClassName());
        assertEquals("saved", stored("documents", backSaved.document.getGUID()).get("State").getAsString());

        ProdOrderActivity backCancelled = order("ZL-2", PW, 1);
        backCancelled.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), nextStarted(backCancelled).getComponent().getClassName());
        assertNull(stored("documents", backCancelled.document.getGUID()));

        ProdOrderActivity remembered = order("ZL-2", PW, 1);
        remembered.onBackPressed();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(MainActivity.class.getName(), nextStarted(remembered).getComponent().getClassName());
        assertFalse(remembered.hasChanges);
        // Remembering clears hasChanges and leaves the stored document in the "open" state rather
        // than "saved".
        assertEquals("open", stored("documents", remembered.document.getGUID()).get("State").getAsString());
    }
}
