/*
 * Robolectric tests that drive the product info, barcode assignment and card code screens against
 * the MdocServer that ServerTest starts for each test, then check the screens and the server's
 * products table. JUnit runs the superclass's @Before startServer before logInAsJan, so the login
 * already goes to that server and the address it stored. Server replies reach the activities
 * through the main looper, so each step that waits on the server is followed by waitFor. That call
 * runs the looper until the expected state appears.
 */
package com.galvador.mdocdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvador.mdocdemo.Data.Pozycja;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mdocserver.MdocServer;

/** Product info by code and by name, assigning barcodes, and the technical card code screen. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest extends ServerTest {

    @Before
    public void logInAsJan() {
        // Runs before every test, so each screen below opens with a logged-in session. The camera
        // permission is granted too, for the tests that read codes through the scanner.
        logIn("jan", "magazyn1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void codeTypedShowsInfoAndStockAndUnknownScannedCodeShowsMessage() {
        TowarInfoActivity info = Robolectric.buildActivity(TowarInfoActivity.class).setup().get();
        info.codeEdit.setText("5901234500011");
        // Sends the keyboard's done action, the way a typed code is submitted for lookup.
        info.codeEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Two stock rows are the sign that the reply has been handled. The text checks after this
        // would fail if they ran before it.
        waitFor(() -> info.stanAdapter.getCount() == 2);
        assertEquals("Śruba z łbem sześciokątnym M8x40, ocynkowana\nCena netto: 0.5 Cena brutto: 0.62",
                info.infoText.getText().toString());
        // A location the server does not give shows as "bd.".
        assertEquals("MG1\nLokalizacja 1: A-01-1, 2: R-3", stockRow(info, 0));
        assertEquals("MG2\nLokalizacja 1: bd., 2: bd.", stockRow(info, 1));
        assertTrue(info.codeEdit.isEnabled());

        info.scanFab.performClick();
        // The stub CodeScanner passes a decoded code on only while its preview is active. The fab
        // click before this is what makes the read reach the activity.
        info.codeScanner.decode(new Result("0000", null, null, null));
        // String.valueOf turns the toast's CharSequence into a String, so equals can match it.
        waitFor(() -> "Nie znaleziono towaru o kodzie 0000".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The unknown code also clears the stock list and the info text from the previous lookup.
        assertEquals(0, info.stanAdapter.getCount());
        assertEquals("", info.infoText.getText().toString());
    }

    @Test
    public void codeLookupThatFailsFreesTheFieldAndSaysSo() {
        // Set after logIn has already run, so only the lookup goes to this address, where no
        // server listens.
        prefs().edit().putString("url", "http://127.0.0.1:1").commit();
        TowarInfoActivity info = Robolectric.buildActivity(TowarInfoActivity.class).setup().get();
        info.codeEdit.setText("5901234500011");
        info.codeEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The field is enabled again only once the failed request has been handled, so this is the
        // point at which to check the progress bar and the toast.
        waitFor(() -> info.codeEdit.isEnabled());
        assertEquals(View.GONE, info.progressBar.getVisibility());
        assertEquals("Błąd.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nameSearchListsProductsAndTapShowsItsStock() {
        TowarInfoActivity info = searchByName("nakr");
        assertEquals("NAKRETKA-M8 Nakrętka M8 ocynk", info.towarAdapter.getItem(0).getTowar());
        info.listView.performItemClick(null, 0, 0);
        waitFor(() -> info.stanAdapter.getCount() == 1);
        // startsWith checks only the description and the net price, not the gross price.
        assertTrue(info.infoText.getText().toString().startsWith("Nakrętka sześciokątna M8, ocynkowana\nCena netto: 0.2"));
        assertEquals("MG1\nLokalizacja 1: A-01-2, 2: bd.", stockRow(info, 0));

        // Two characters or fewer clear the list without a search.
        info.nameEdit.setText("na");
        // Moves the looper's clock on by a second, so a delayed search would have run before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, info.towarAdapter.getCount());
    }

    @Test
    public void longPressAssignsABarcodeHeldByAnotherProductAfterConfirming() {
        TowarInfoActivity info = searchByName("farba");
        // A long press on the first row opens a dialog of choices. Item 0 of that dialog starts
        // BarcodeActivity, and nextStarted picks up the intent it was started with.
        info.listView.getOnItemLongClickListener().onItemLongClick(info.listView, null, 0, 0);
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        BarcodeActivity barcode = Robolectric.buildActivity(BarcodeActivity.class, nextStarted(info)).setup().get();
        assertEquals("FARBA-B5 Farba biała 5 l", barcode.nameView.getText().toString());

        // "Anuluj" leaves the code with its product and lets Enter submit again; "Tak" moves it.
        askToMove(barcode).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After "Anuluj" the code is still in T-1's Barcodes on the server.
        assertTrue(barcodes("T-1").contains(new JsonPrimitive("5901234500011")));
        askToMove(barcode).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity finishes only after the move is done. The two barcode checks after this
        // depend on that.
        waitFor(barcode::isFinishing);
        assertTrue(barcodes("T-3").contains(new JsonPrimitive("5901234500011")));
        assertFalse(barcodes("T-1").contains(new JsonPrimitive("5901234500011")));
    }

    @Test
    public void positionGetsAScannedCodeCutAtHashAndFoundByIt() {
        Pozycja pozycja = new Pozycja();
        pozycja.setIdnTowr("T-2");
        pozycja.setTowrNazwa("Nakrętka M8 ocynk");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeActivity.class)
                .putExtra("barcodePrevActivity", "inventActivity").putExtra("pozycja", new Gson().toJson(pozycja));
        BarcodeActivity barcode = Robolectric.buildActivity(BarcodeActivity.class, intent).setup().get();
        barcode.scanButton.performClick();
        // The code "XYZ#777" is stored as "777", the part after the hash.
        barcode.scanner.decode(new Result("XYZ#777", null, null, null));
        waitFor(barcode::isFinishing);
        // Checks T-2, the product whose position was passed in the "pozycja" extra.
        assertTrue(barcodes("T-2").contains(new JsonPrimitive("777")));

        // The code is found again by a camera read in product info.
        TowarInfoActivity info = Robolectric.buildActivity(TowarInfoActivity.class).setup().get();
        info.scanFab.performClick();
        info.codeScanner.decode(new Result("777", null, null, null));
        waitFor(() -> info.stanAdapter.getCount() == 1);
        assertTrue(info.infoText.getText().toString().startsWith("Nakrętka sześciokątna M8"));
    }

    @Test
    public void cardCodeIsStoredWithoutHashAndWarehousesOpenWithTheExtras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanCardCodeActivity.class)
                .putExtra("activity", "prod_search").putExtra("ware", "1").putExtra("selectedWare", "MG1");
        ScanCardCodeActivity card = Robolectric.buildActivity(ScanCardCodeActivity.class, intent).setup().get();
        card.cardCode.setText("#KT-0042");
        card.saveButton.performClick();
        // "#KT-0042" is saved as "KT-0042". The save happens at the click, with no wait on the
        // server.
        assertEquals("KT-0042", prefs().getString("technicalCardCode", null));
        Intent next = shadowOf(card).getNextStartedActivity();
        assertEquals(WarehouseChooseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("prod_search", next.getStringExtra("activity"));
        assertEquals("1", next.getStringExtra("ware"));
        assertEquals("MG1", next.getStringExtra("selectedWare"));
    }

    private static AlertDialog askToMove(BarcodeActivity barcode) {
        // Clears the latest dialog so that the waitFor below matches only the dialog raised by
        // this call. Without it, a dialog left from an earlier call would be found.
        ShadowDialog.reset();
        barcode.barcodeInput.setText("5901234500011");
        // Only key down is sent. ServerTest's scannerEnter sends both key down and key up.
        barcode.barcodeInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Kod 5901234500011 jest przypisany do towaru SRUBA-M8. Przenieść go do FARBA-B5?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        return ask;
    }

    /**
     * Idling one second lets the delayed name search run. The caller's name must match exactly one
     * product, or the wait times out after ten seconds.
     */
    private TowarInfoActivity searchByName(String name) {
        TowarInfoActivity info = Robolectric.buildActivity(TowarInfoActivity.class).setup().get();
        info.nameEdit.setText(name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> info.towarAdapter.getCount() == 1);
        return info;
    }

    private static String stockRow(TowarInfoActivity info, int position) {
        // Builds the row's view with no convertView and reads its tvNazwa text, without needing a
        // laid-out list.
        return ((TextView) info.stanAdapter.getView(position, null, info.listView).findViewById(R.id.tvNazwa)).getText().toString();
    }

    private JsonArray barcodes(String guid) {
        // Reads the server's stored products table. A GUID that is not found fails the test with
        // that GUID as the message.
        for (JsonElement e : server.table("products")) {
            JsonObject product = e.getAsJsonObject();
            if (MdocServer.str(product, "GUID").equals(guid)) {
                return product.getAsJsonArray("Barcodes");
            }
        }
        throw new AssertionError(guid);
    }
}
