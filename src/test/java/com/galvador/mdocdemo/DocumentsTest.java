/*
 * Drives AddingProduct and DocumentsActivity under Robolectric against the server that ServerTest
 * provides, setting the same static selections MainActivity would before each activity is built.
 * Activities talk to the server asynchronously, so every step that waits on a reply polls with
 * waitFor until a field, a toast or a started intent shows the result. Robolectric only records
 * the intents an activity starts, so tests read them with nextStarted and build the next activity
 * from that intent themselves. Assertions then check toasts, dialogs, the adapters' rows and the
 * JSON rows the server stored, read back through stored.
 */
package com.galvador.mdocdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvador.mdocdemo.Data.Client;
import com.galvador.mdocdemo.Data.Document;
import com.galvador.mdocdemo.Data.Menu;
import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.Data.Warehouse;
import com.galvador.mdocdemo.Data.ZlecenieKosztowe;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mdocserver.MdocServer;

/** Warehouse documents: AddingProduct and DocumentsActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest extends ServerTest {

    @Before
    public void logInAndClearSelections() {
        logIn("jan", "magazyn1");
        // These selections are held in static setters, so values left by an earlier test would
        // carry into this one. Nulling them gives every test the same start, and start then sets
        // only the menu and the second warehouse.
        ZlecenieKosztowe.setSelectedZlecenieKosztowe(null);
        Client.setSelectedClient(null);
        Warehouse.setWarehouse1(null);
        Warehouse.setWarehouse2(null);
        Document.setSelectedDocument(null);
    }

    /** As MainActivity: a kind from getMenu (PZ into warehouse 1) selected, AddingProduct started. */
    private AddingProduct create(int rodzaj) {
        // Waiting for either condition lets create serve both outcomes: a created document fills
        // adding.document, while a refused kind starts MainActivity and leaves document null, as
        // refusedCreationShowsMessageAndReturnsToMain checks with kind 99.
        AddingProduct adding = start(rodzaj);
        waitFor(() -> adding.document != null || shadowOf(adding).peekNextStartedActivity() != null);
        return adding;
    }

    /** As create, without waiting for the new document. */
    private AddingProduct start(int rodzaj) {
        // Only Rodzaj varies between callers. With 1 the server creates a PZ document; with 99 it
        // refuses it with "Nieznany rodzaj dokumentu: 99".
        Menu kind = new Gson().fromJson("{\"Descr_Short\":\"PZ\",\"Descr_Long\":\"Przyjęcie zewnętrzne\",\"Rodzaj\":"
                + rodzaj + ",\"PodRodzaj\":0,\"Is_Mag_2\":1}", Menu.class);
        Menu.setSelectedMenu(kind);
        // createsDocumentOfSelectedKind expects getDoMagazynu to be "1", the Magazyn value set
        // here.
        Warehouse.setWarehouse2(new Gson().fromJson("{\"Magazyn\":1,\"Nazwa\":\"MG1\"}", Warehouse.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddingProduct.class)
                .putExtra("activity", "main").putExtra("zlecenie_kosztowe", "");
        // setup() takes the activity through create, start and resume and returns at once, so the
        // new document may not have arrived yet; newDocumentActionsWaitForTheDocument depends on
        // that gap.
        return Robolectric.buildActivity(AddingProduct.class, intent).setup().get();
    }

    /** As MainActivity's "Dokumenty" entry: the documents screen, its current list loaded. */
    private DocumentsActivity documents() {
        Menu.setSelectedMenu(new Menu("Dokumenty", "gray", "white", "", true, "DOK"));
        DocumentsActivity docs = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
        // documentAdapter stays null until the list reply is handled, so a non-null adapter marks
        // the list as loaded.
        waitFor(() -> docs.documentAdapter != null);
        return docs;
    }

    /**
     * Linear search by Descr_Short. It returns -1 when no row matches, which
     * longPressSavesOrCancelsCurrentDocument asserts once a save has taken PZ 1/2026 off the
     * current list.
     */
    private static int indexOf(DocumentsActivity docs, String descr) {
        for (int i = 0; i < docs.documentAdapter.getCount(); i++) {
            if (docs.documentAdapter.getItem(i).getDescr_Short().equals(descr)) {
                return i;
            }
        }
        return -1;
    }

    /** Opens document D-1 (PZ 1/2026, two positions) by a tap on the documents screen. */
    private AddingProduct openFirstDocument() {
        DocumentsActivity docs = documents();
        // The view argument is null because only the position is used to pick the row.
        docs.documentsListView.performItemClick(null, indexOf(docs, "PZ 1/2026"), 0);
        AddingProduct adding = Robolectric.buildActivity(AddingProduct.class, nextStarted(docs)).setup().get();
        // D-1 has two positions, so a size of 2 means both have been loaded.
        waitFor(() -> adding.positions.size() == 2);
        return adding;
    }

    private static void scan(AddingProduct adding, String quantity, String code) {
        // The quantity is set before the code so it is already in place when the Done action
        // submits the scan.
        adding.quantityEdit.setText(quantity);
        adding.scanEdit.setText(code);
        adding.scanEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Returns null when no position carries the symbol, which
     * editsDeletesAndAssignsBarcodeToPositions uses to confirm a deletion.
     */
    private static Pozycja position(AddingProduct adding, String symbol) {
        for (Pozycja p : adding.positions) {
            if (p.getTowrSymb().equals(symbol)) {
                return p;
            }
        }
        return null;
    }

    private static void enter(android.view.View view) {
        // Only the key-down event is sent. scannerEnter sends the full press a hardware scanner
        // would.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void createsDocumentOfSelectedKind() {
        AddingProduct adding = create(1);
        // The number is built with the current year, so the assertion holds whatever the year is.
        assertEquals("PZ 5/" + java.time.Year.now(), adding.document.getDescr_Short());
        assertEquals("1", adding.document.getDoMagazynu());
        assertEquals("Pomyślnie rozpoczęto tworzenie dokumentu " + adding.document.getDescr_Short(), ShadowToast.getTextOfLatestToast());
        // A freshly created document counts as changed, so leaving it brings up the save, cancel
        // or remember prompt used in finishesCancelsOrRemembersDocument.
        assertTrue(adding.changed);
    }

    @Test
    public void refusedCreationShowsMessageAndReturnsToMain() {
        AddingProduct adding = create(99);
        Intent next = nextStarted(adding);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flag is tested by masking because the intent may carry other flags as well.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("Nieznany rodzaj dokumentu: 99", ShadowToast.getTextOfLatestToast());
        assertNull(adding.document);
    }

    @Test
    public void addsPositionsByTypedCodeQuantityHashCodeAndCamera() {
        AddingProduct adding = create(1);
        scan(adding, "2", "5901234500011");
        waitFor(() -> adding.positions.size() == 1 && !adding.scanInProgress);
        // Waiting for scanInProgress to clear as well makes each later scan start only after this
        // one is fully handled.
        assertEquals(2.0, position(adding, "SRUBA-M8").getIlosc(), 0);

        // A scanner's Enter, key down and up, adds once.
        adding.quantityEdit.setText("3");
        adding.scanEdit.setText("5901234500011");
        scannerEnter(adding.scanEdit);
        // The 3 adds to the position already there: 2 + 3 = 5, still a single row.
        waitFor(() -> position(adding, "SRUBA-M8").getIlosc() == 5.0 && !adding.scanInProgress);

        // Typed into the quantity field, "3#NAKRETKA-M8" carries the quantity before the hash and
        // the code after it; Enter on that field submits both.
        adding.quantityEdit.setText("3#NAKRETKA-M8");
        enter(adding.quantityEdit);
        waitFor(() -> adding.positions.size() == 2 && !adding.scanInProgress);
        assertEquals(3.0, position(adding, "NAKRETKA-M8").getIlosc(), 0);

        // A camera scan with no quantity adds one, to the position already there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        adding.scanButton.performClick();
        adding.scanner.decode(new Result("5901234500011", null, null, null));
        // 5 + 1 = 6 on SRUBA-M8, and no third position appears.
        waitFor(() -> position(adding, "SRUBA-M8").getIlosc() == 6.0 && !adding.scanInProgress);
        assertEquals(2, adding.positions.size());
        assertEquals("Pomyślnie dodano. Zeskanuj kolejny towar...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupUnitCountsCollectiveUnitsAndUnknownCodeShowsServerMessage() {
        AddingProduct adding = create(1);
        adding.groupSwitch.setChecked(true);
        scan(adding, "2", "#NAKRETKA-M8");
        waitFor(() -> adding.positions.size() == 1 && !adding.scanInProgress);
        // Two collective units of NAKRETKA-M8 count as 400, so one unit here is 200.
        assertEquals(400.0, adding.positions.get(0).getIlosc(), 0);
        // The group switch turns itself off after one scan, so the next scan counts single units
        // again.
        assertFalse(adding.groupSwitch.isChecked());

        scan(adding, "1", "XYZ");
        waitFor(() -> "Nie znaleziono towaru o kodzie XYZ".equals(ShadowToast.getTextOfLatestToast()) && !adding.scanInProgress);
        assertEquals(1, adding.positions.size());
        // An unknown code adds nothing and empties the scan field, ready for the next code.
        assertEquals("", adding.scanEdit.getText().toString());
    }

    @Test
    public void addsPositionFoundInSearchDialog() {
        AddingProduct adding = create(1);
        adding.addButton.performClick();
        adding.dialogProductEdit.setText("na");
        // idleFor moves the main looper's clock forward a second so a delayed search can run. Two
        // letters find nothing, while "nakr" finds exactly one product.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, adding.foundItemsAdapter.getCount());

        adding.dialogProductEdit.setText("nakr");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> adding.foundItemsAdapter.getCount() == 1);
        adding.dialogQuantityEdit.setText("4");
        adding.foundItemsList.performItemClick(null, 0, 0);
        waitFor(() -> adding.positions.size() == 1);
        assertEquals("NAKRETKA-M8", adding.positions.get(0).getTowrSymb());
        assertEquals(4.0, adding.positions.get(0).getIlosc(), 0);
        // The search dialog stays open after a pick, so the same hit can be picked again below.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A product gone from the server since the search is refused with the server's message.
        server.table("products").remove(stored("products", adding.foundItemsAdapter.getItem(0).getTowrGUID()));
        adding.dialogQuantityEdit.setText("1");
        adding.foundItemsList.performItemClick(null, 0, 0);
        waitFor(() -> "Nie znaleziono towaru".equals(ShadowToast.getTextOfLatestToast()));
        // The refused pick leaves the earlier quantity of 4 unchanged.
        assertEquals(4.0, adding.positions.get(0).getIlosc(), 0);
    }

    @Test
    public void newDocumentActionsWaitForTheDocument() {
        // The stand-in holds the new document's fetch until released.
        CountDownLatch fetch = new CountDownLatch(1);
        // The handler blocks on the latch for up to ten seconds and then returns every stored
        // document row whose IDN equals the request's idnOper, which holds the new document back
        // until the test releases it.
        server.on("getDocPos", (path, body, user) -> {
            try {
                fetch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            JsonArray rows = new JsonArray();
            for (JsonElement e : server.table("documents")) {
                if (e.getAsJsonObject().get("IDN").getAsString().equals(MdocServer.str(body, "idnOper"))) {
                    rows.add(e);
                }
            }
            return rows;
        });
        AddingProduct adding = start(1);
        // Each action the user could take before the document arrives is tried in turn: back
        // refused and accepted, save and cancel confirmed, info and a scan. The two asserts show
        // none of them started a scan or produced a document.
        adding.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        adding.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        adding.saveButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        adding.cancelButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        adding.infoImage.performClick();
        scan(adding, "1", "SRUBA-M8");
        assertFalse(adding.scanInProgress);
        assertNull(adding.document);

        fetch.countDown();
        waitFor(() -> adding.document != null);
        // After the release the stored document is still open, so neither the save nor the cancel
        // pressed earlier reached the server.
        assertEquals("open", stored("documents", adding.document.getGUID()).get("State").getAsString());
        // Scanning works now that the document is present.
        scan(adding, "1", "SRUBA-M8");
        waitFor(() -> adding.positions.size() == 1 && !adding.scanInProgress);
    }

    @Test
    public void editsDeletesAndAssignsBarcodeToPositions() {
        AddingProduct adding = openFirstDocument();
        // The title is the opened document's short description.
        assertEquals("PZ 1/2026", adding.getTitle().toString());
        // Newest first: the 12:30 position before the 09:00 one.
        assertEquals("NAKRETKA-M8", adding.positions.get(0).getTowrSymb());

        // A tap opens the quantity dialog. A zero quantity is refused with a toast and nothing is
        // sent.
        adding.productList.performItemClick(null, 0, 0);
        adding.positionQuantityEdit.setText("0");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ilość nie może wynosić 0!", ShadowToast.getTextOfLatestToast());

        adding.productList.performItemClick(null, 0, 0);
        adding.positionQuantityEdit.setText("7");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Pomyślnie zmodyfikowano ilość!".equals(ShadowToast.getTextOfLatestToast()));
        // getIlosc_str shows the new quantity with its unit.
        assertEquals("7 szt", position(adding, "NAKRETKA-M8").getIlosc_str());

        adding.productList.getOnItemLongClickListener().onItemLongClick(adding.productList, null, 0, 0);
        // Item 1 of the long-press menu deletes the position once the confirmation's positive
        // button is pressed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> adding.positions.size() == 1);
        assertNull(position(adding, "NAKRETKA-M8"));

        adding.productList.getOnItemLongClickListener().onItemLongClick(adding.productList, null, 0, 0);
        // Item 2 starts BarcodeActivity, passing the remaining position as JSON in the "pozycja"
        // extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent barcode = nextStarted(adding);
        assertEquals(BarcodeActivity.class.getName(), barcode.getComponent().getClassName());
        assertEquals("P-1", new Gson().fromJson(barcode.getStringExtra("pozycja"), Pozycja.class).getGUID());
    }

    @Test
    public void finishesCancelsOrRemembersDocument() {
        AddingProduct saved = create(1);
        saved.saveButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirmed save returns to MainActivity and the server marks the document saved.
        assertEquals(MainActivity.class.getName(), nextStarted(saved).getComponent().getClassName());
        assertEquals("saved", stored("documents", saved.document.getGUID()).getAsJsonObject().get("State").getAsString());

        AddingProduct cancelled = create(1);
        cancelled.cancelButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextStarted(cancelled).getComponent().getClassName());
        // Cancelling a new document deletes it on the server, so stored finds nothing.
        assertNull(stored("documents", cancelled.document.getGUID()));

        // Back with changes asks: "Zapisz" (positive), "Anuluj" (negative) or "Zapamiętaj" (neutral).
        AddingProduct remembered = create(1);
        remembered.onBackPressed();
        press(DialogInterface.BUTTON_NEUTRAL);
        // "Zapamiętaj" returns to MainActivity, clears changed and leaves the document open on the
        // server.
        assertEquals(MainActivity.class.getName(), nextStarted(remembered).getComponent().getClassName());
        assertFalse(remembered.changed);
        assertEquals("open", stored("documents", remembered.document.getGUID()).getAsJsonObject().get("State").getAsString());

        scan(remembered, "1", "SRUBA-M8");
        // A new scan sets changed again, so the next back press asks once more and "Zapisz" saves.
        waitFor(() -> remembered.changed);
        remembered.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Pomyślnie zapisano dokument".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("saved", stored("documents", remembered.document.getGUID()).getAsJsonObject().get("State").getAsString());
    }

    @Test
    public void documentsScreenListsAndOpensDocuments() {
        DocumentsActivity docs = documents();
        assertEquals("Aktualne dokumenty", docs.getTitle().toString());
        // The current list holds three documents, WZ 3/2026 first.
        assertEquals(3, docs.documentAdapter.getCount());
        assertEquals("WZ 3/2026", docs.documentAdapter.getItem(0).getDescr_Short());
        TextView locked = docs.documentAdapter.getView(indexOf(docs, "WZ 2/2026"), null, docs.documentsListView).findViewById(R.id.tvNazwa);
        // WZ 2/2026 is locked by another user, so its name cell gets a red background.
        assertEquals(Color.RED, ((ColorDrawable) locked.getBackground()).getColor());
        // The locked row, recycled for an unlocked document, loses the red.
        docs.documentAdapter.getView(indexOf(docs, "PZ 1/2026"), (View) locked.getParent(), docs.documentsListView);
        assertNull(locked.getBackground());

        // The toggle switches between the current and the last documents, changing the title and
        // reloading the adapter.
        docs.toggleButton.performClick();
        waitFor(() -> "Ostatnie dokumenty".equals(docs.getTitle().toString()));
        assertEquals(1, docs.documentAdapter.getCount());
        assertEquals("RW 4/2026", docs.documentAdapter.getItem(0).getDescr_Short());
        docs.toggleButton.performClick();
        waitFor(() -> "Aktualne dokumenty".equals(docs.getTitle().toString()));

        docs.documentsListView.performItemClick(null, indexOf(docs, "WZ 2/2026"), 0);
        waitFor(() -> "Dokument jest zablokowany przez innego użytkownika".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity consumes the recorded intent, so null means the locked document
        // opened nothing.
        assertNull(shadowOf(docs).getNextStartedActivity());

        docs.documentsListView.performItemClick(null, indexOf(docs, "WZ 3/2026"), 0);
        Intent order = nextStarted(docs);
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // WZ 3/2026 opens in OrderActivity with "documents" as the calling screen, while PZ 1/2026
        // opens in AddingProduct below.
        assertEquals("documents", order.getStringExtra("activity"));

        docs.documentsListView.performItemClick(null, indexOf(docs, "PZ 1/2026"), 0);
        assertEquals(AddingProduct.class.getName(), nextStarted(docs).getComponent().getClassName());
        // The tap also stores the document as the static selection.
        assertEquals("D-1", Document.getSelectedDocument().getGUID());
    }

    @Test
    public void longPressSavesOrCancelsCurrentDocument() {
        DocumentsActivity docs = documents();
        docs.documentsListView.getOnItemLongClickListener().onItemLongClick(docs.documentsListView, null, indexOf(docs, "PZ 1/2026"), 0);
        // Long-press item 0 saves the document, which leaves the current list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> docs.documentAdapter.getCount() == 2);
        assertEquals(-1, indexOf(docs, "PZ 1/2026"));

        docs.documentsListView.getOnItemLongClickListener().onItemLongClick(docs.documentsListView, null, indexOf(docs, "WZ 3/2026"), 0);
        // Item 1 cancels it, and the server deletes the row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> docs.documentAdapter.getCount() == 1);
        assertNull(stored("documents", "D-3"));

        docs.toggleButton.performClick();
        waitFor(() -> docs.documentAdapter.getCount() == 2);
        // The saved PZ 1/2026 now heads the last documents, ahead of RW 4/2026.
        assertEquals("PZ 1/2026", docs.documentAdapter.getItem(0).getDescr_Short());
    }

    @Test
    public void lockedDocumentIsNotSaved() {
        DocumentsActivity docs = documents();
        docs.documentsListView.getOnItemLongClickListener().onItemLongClick(docs.documentsListView, null, indexOf(docs, "WZ 2/2026"), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        // A refused save shows an error toast and an info dialog carrying the server's message in
        // tvInfo; the stored document stays open.
        waitFor(() -> "Błąd podczas próby zapisania dokumentu".equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Dokument jest zablokowany przez innego użytkownika", ((TextView) info.findViewById(R.id.tvInfo)).getText().toString());
        assertEquals("open", stored("documents", "D-2").getAsJsonObject().get("State").getAsString());
    }
}
