/*
 * Drives the customer and supplier order screens under Robolectric, against the server fixtures
 * that ServerTest provides. The @Before logs in and selects the ZAM menu. Each test then takes one
 * of two routes. search() opens OrderSearchActivity as the main menu would. order() skips that
 * route: it sets the static selected order, kind, client and warehouse and starts OrderActivity
 * directly. Screens pass choices through static setters on Menu, Client, Warehouse and Order, so
 * tests chain screens by building each next activity from the intent the previous one started.
 * Results are checked on activity fields and on the documents the server stored, as well as on the
 * views.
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
import android.graphics.drawable.GradientDrawable;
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
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.util.List;
import java.util.Locale;

/** Customer and supplier orders: find one, make its fulfilment document, pick its lines, finish. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends ServerTest {
    /**
     * These are the exact Descr_Long texts of the two order kinds in the menus fixture. order()
     * looks the kind row up by this text, and OrderActivity's title is expected to equal it.
     */
    private static final String WZ = "Wydanie do zamówienia odbiorcy", PZ = "Przyjęcie do zamówienia dostawcy";

    @Before
    public void logInAsMainMenuDoes() {
        logIn("jan", "magazyn1");
        // The menu is selected as the main menu's tile would select it, with the "ZAM" code that
        // the search screen works from.
        Menu.setSelectedMenu(new Menu("Zamówienia", "#A47B4E", "white", "", true, "ZAM"));
        // Client and warehouse are static and survive from one test to the next, so they are
        // cleared here. Each test then sees only the client and warehouse it chose itself, such as
        // K-2 and warehouse 1 in the sub-menu test.
        Client.setSelectedClient(null);
        Warehouse.setWarehouse1(null);
    }

    /** As the main menu's ZAM tile: the search screen, its first ("OO") search answered. */
    private static OrderSearchActivity search() {
        // setup() runs create, start and resume, so the first search has already been sent.
        // Waiting until allOrders is filled lets callers assert on the adapter at once.
        OrderSearchActivity search = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        waitFor(() -> !search.allOrders.isEmpty());
        return search;
    }

    /** As the route from the search: order and kind (with client K-1, warehouse 1) chosen, OrderActivity started. */
    private OrderActivity order(String guid, String kind, int lines) {
        // The order and kind are taken from the server's fixture tables, by GUID and by Descr_Long
        // text.
        Order.setSelectedOrder(row("orders", "GUID", guid, Order.class));
        Menu.setSelectedOrderSumMenu(row("menus", "Descr_Long", kind, Menu.class));
        // Client and warehouse are built from minimal JSON holding only their key fields. The
        // client key K-1 is what documentMadeFromOrderListsItsLinesStillMissing finds in the
        // stored document's KontrGUID.
        Client.setSelectedClient(new Gson().fromJson("{\"Result_Key\":\"K-1\"}", Client.class));
        Warehouse.setWarehouse1(new Gson().fromJson("{\"Magazyn\":1}", Warehouse.class));
        // The "activity" extra names the screen the user came from, set here as the search route
        // would set it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("activity", "order_search");
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        // The document is created and the lines are loaded asynchronously, so the helper waits for
        // both. `lines` is the count of not-ready lines expected on the first view, for example 3
        // for Z-2.
        waitFor(() -> activity.document != null && activity.positions.size() == lines);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        // Sub-menu rows are coloured through a GradientDrawable. Its default colour is read so it
        // can be compared with Color.parseColor of the kind's hex value.
        return ((GradientDrawable) row.findViewById(R.id.layoutMenu).getBackground()).getColor().getDefaultColor();
    }

    /** The position of the order's line of that quantity (0: a product the order lacks). */
    private static Pozycja line(OrderActivity activity, double iloscDo) {
        // The fixture orders give each line a distinct remaining quantity, so iloscDo identifies a
        // line. allPositions is searched, not positions, so lines hidden by the ready/not-ready
        // filter are still found. A product added outside the order has iloscDo 0, and null is
        // returned when nothing matches.
        for (Pozycja p : activity.allPositions) {
            if (p.getIloscDo() == iloscDo) {
                return p;
            }
        }
        return null;
    }

    private static void scan(OrderActivity activity, String quantity, String code) {
        // The quantity is filled in before the code, because the Done action below is what
        // triggers the scan.
        activity.quantityEdit.setText(quantity);
        activity.scanEdit.setText(code);
        activity.scanEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void findsOrdersByKindTextTypedOrScannedNumber() {
        OrderSearchActivity search = search();
        // The first answer holds two orders. The typed text below is lower case and still narrows
        // the list to one, so matching ignores case.
        assertEquals(2, search.orderAdapter.getCount());
        View row = search.orderAdapter.getView(0, null, search.ordersList);
        assertEquals("Kowalski Jan", text(row, R.id.tvNazwa));
        assertEquals("ZO 1/2026  16-01-2026", text(row, R.id.tvIlosc));
        search.searchEdit.setText("kraków");
        waitFor(() -> search.orderAdapter.getCount() == 1);
        assertEquals("ZO 2/2026", search.orders.get(0).getNrzamw());

        // A single result asks to go on at once: the one supplier's order, or a typed number's.
        search.orderSpinner.setSelection(2);
        waitForMessage("Hurtownia Farb Kolor, Łódź: farba biała");
        press(DialogInterface.BUTTON_NEGATIVE);
        // A number typed in lower case still finds its order.
        search.scanEdit.setText("zo 2/2026");
        search.scanEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForMessage("Nowak Sp. z o.o., Kraków: śruby w dwóch partiach, farba");
        press(DialogInterface.BUTTON_NEGATIVE);
        // A scanner's Enter, key down and up, searches once: one dialog, then the camera's.
        int shown = ShadowDialog.getShownDialogs().size();
        search.scanEdit.setText("ZO 1/2026");
        scannerEnter(search.scanEdit);
        waitForMessage("Kowalski Jan, Warszawa: śruby i nakrętki");
        press(DialogInterface.BUTTON_NEGATIVE);

        // With the camera permission already granted, scanButton opens the scanner instead of
        // asking for it. decode() feeds a result as if the camera had read that code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        search.scanButton.performClick();
        search.scanner.decode(new Result("ZD 1/2026", null, null, null));
        waitForMessage("Hurtownia Farb Kolor, Łódź: farba biała");
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        press(DialogInterface.BUTTON_POSITIVE);
        // A supplier's order has one kind: the document screen opens straight away.
        Intent next = nextStarted(search);
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("order_search", next.getStringExtra("activity"));
        assertEquals(PZ, Menu.getSelectedOrderSumMenu().getDescr_Long());
    }

    @Test
    public void orderWithSeveralKindsGoesThroughSubMenuClientAndWarehouse() {
        OrderSearchActivity search = search();
        // Position 1 is the customer order that offers two kinds, so confirming leads to
        // OrdersSubMenuActivity rather than the document screen.
        search.ordersList.performItemClick(null, 1, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent next = nextStarted(search);
        assertEquals(OrdersSubMenuActivity.class.getName(), next.getComponent().getClassName());
        OrdersSubMenuActivity kinds = Robolectric.buildActivity(OrdersSubMenuActivity.class, next).setup().get();
        assertEquals(2, kinds.menuAdapter.getCount());
        View first = kinds.menuAdapter.getView(0, null, kinds.subMenuList);
        View second = kinds.menuAdapter.getView(1, null, kinds.subMenuList);
        // Each kind row takes its background from its own colour, and the second kind's text is
        // drawn in yellow.
        assertEquals(Color.parseColor("#375980"), background(first));
        assertEquals(Color.parseColor("#909152"), background(second));
        assertEquals(Color.YELLOW, ((TextView) second.findViewById(R.id.tvWarez)).getCurrentTextColor());

        // Moving the goods: the only first warehouse is taken, the second level is offered.
        click(kinds.subMenuList, 1);
        next = nextStarted(kinds);
        assertEquals(WarehouseChooseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("ware"));
        WarehouseChooseActivity choose = Robolectric.buildActivity(WarehouseChooseActivity.class, next).setup().get();
        waitFor(() -> choose.displayedWarehouses.size() == 2);
        click(choose.warehouseListView, 1);
        next = nextStarted(choose);
        OrderActivity moved = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
        // The query joins the kind's Rodzaj and Rodzaj_typ, AutoNum and Tymczasowa, source
        // warehouse 1, the chosen target warehouse 3 and the issue date. It has no KontrGUID,
        // because this route chooses no client.
        assertEquals("&Rodzaj=3&Rodzaj_typ=41&AutoNum=1&Tymczasowa=0&zmagazynu=1&domagazynu=3&datawystaw=2026-01-14", moved.filterQuery);
        waitFor(() -> moved.document != null && moved.positions.size() == 3);

        // Releasing to a client: the client is searched for, then the only warehouse is taken.
        click(kinds.subMenuList, 0);
        next = nextStarted(kinds);
        assertEquals(ClientsSearchActivity.class.getName(), next.getComponent().getClassName());
        ClientsSearchActivity clients = Robolectric.buildActivity(ClientsSearchActivity.class, next).setup().get();
        clients.clientNameEdit.setText("nowak");
        // The main looper is advanced by a second so that a search posted after typing gets to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> clients.clientAdapter != null);
        click(clients.clientListView, 0);
        next = nextStarted(clients);
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("K-2", Client.getSelectedClient().getResult_Key());
        assertEquals(1, Warehouse.getWarehouse1().getMagazyn());
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
        // Unlike the moving kind, this query carries KontrGUID=K-2 from the chosen client and only
        // a source warehouse.
        assertEquals("&Rodzaj=2&Rodzaj_typ=31&AutoNum=1&Tymczasowa=0&KontrGUID=K-2&zmagazynu=1&datawystaw=2026-01-14", order.filterQuery);
        waitFor(() -> order.document != null && order.positions.size() == 3);
    }

    @Test
    public void documentMadeFromOrderListsItsLinesStillMissing() {
        OrderActivity activity = order("Z-2", WZ, 3);
        assertEquals(WZ, activity.getTitle().toString());
        JsonObject doc = stored("documents", activity.document.getGUID());
        assertEquals("Wydanie zewnętrzne, z magazynu 1, zamówienie ZO 2/2026", doc.get("Descr_Long").getAsString());
        assertEquals("K-1", doc.get("KontrGUID").getAsString());
        // The three remaining lines hold 50 + 20 + 2 = 72, and line() finds each by its own
        // quantity. Nothing is packed yet.
        assertEquals(72.0, line(activity, 50).getIloscDo() + line(activity, 20).getIloscDo() + line(activity, 2).getIloscDo(), 0);
        assertEquals(0.0, line(activity, 50).getSpakowano(), 0);

        // The info image shows the order's description in a dialog.
        activity.infoImage.performClick();
        assertEquals("Nowak Sp. z o.o., Kraków: śruby w dwóch partiach, farba", message());
        // No line is complete yet, so the ready filter shows none and the not-ready filter brings
        // back all three.
        activity.findViewById(R.id.filtrGotowe).performClick();
        waitFor(() -> activity.positions.isEmpty());
        activity.findViewById(R.id.filtrNiegotowe).performClick();
        waitFor(() -> activity.positions.size() == 3);
    }

    @Test
    public void picksLinesByTypedCameraAndQuantityHashCode() {
        OrderActivity activity = order("Z-2", WZ, 3);
        // One position holds the paint: it is picked at once and the line is complete.
        scan(activity, "2", "5901234500035");
        waitFor(() -> activity.positions.size() == 2 && !activity.isBusy);
        assertEquals(100, line(activity, 2).getStatus_Poz());

        // Two lines hold the screws: the user picks one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.scanButton.performClick();
        // The quantity is set after the camera opens and before decode(), and the decoded code is
        // picked with it.
        activity.quantityEdit.setText("20");
        activity.scanner.decode(new Result("SRUBA-M8", null, null, null));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && latest().findViewById(R.id.list) != null);
        ListView choice = latest().findViewById(R.id.list);
        assertEquals(2, choice.getAdapter().getCount());
        // The test does not fix the order of the two rows, so it picks whichever row holds the
        // line of 20.
        choice.performItemClick(null, ((Pozycja) choice.getAdapter().getItem(0)).getIloscDo() == 20 ? 0 : 1, 0);
        waitFor(() -> activity.positions.size() == 1 && !activity.isBusy);
        assertEquals(20.0, line(activity, 20).getSpakowano(), 0);

        // A product the order lacks is added once the user agrees.
        activity.quantityEdit.setText("3#NAKRETKA-M8");
        activity.quantityEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // message() is read only while the latest dialog is showing; otherwise the condition
        // compares against an empty string and keeps waiting.
        waitFor(() -> "Towaru nie ma na dokumencie. Dodać?".equals(latest().isShowing() ? message() : ""));
        // On this question the negative button is the one that adds the product, as the next
        // assertions show.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> activity.positions.size() == 2 && !activity.isBusy);
        // The added product is not on the order, so its iloscDo is 0, which is how line() finds
        // it.
        Pozycja added = line(activity, 0);
        assertEquals("NAKRETKA-M8 3 szt", added.getTowrSymb() + " " + added.getIlosc_str());

        activity.findViewById(R.id.filtrGotowe).performClick();
        // showReady is checked as well, so the count of 2 comes from the ready view and not from
        // the list left before the click.
        waitFor(() -> activity.positions.size() == 2 && activity.showReady);
    }

    @Test
    public void addsFromSearchChangesDeletesAndShowsPositions() {
        // Z-1 has two lines. Adding 100 nuts completes the nut line, which leaves only the screw
        // line in the not-ready list.
        OrderActivity activity = order("Z-1", WZ, 2);
        activity.addButton.performClick();
        activity.dialogProductEdit.setText("nakr");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> activity.productAdapter.getCount() == 1);
        activity.dialogQuantityEdit.setText("100");
        activity.foundItemsList.performItemClick(null, 0, 0);
        waitFor(() -> activity.positions.size() == 1);
        assertEquals("SRUBA-M8", activity.positions.get(0).getTowrSymb());

        activity.productList.performItemClick(null, 0, 0);
        // Tapping a line opens a quantity edit whose hint gives the amount still missing. Entering
        // all 100 completes the line, so the list empties.
        assertEquals("Brakuje 100.0", activity.editPositionEdit.getHint().toString());
        activity.editPositionEdit.setText("100");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.positions.isEmpty());
        assertEquals("Pomyślnie zmodyfikowano ilość!", ShadowToast.getTextOfLatestToast());

        // Both lines are now complete, so the ready filter lists two.
        activity.findViewById(R.id.filtrGotowe).performClick();
        waitFor(() -> activity.positions.size() == 2);
        Pozycja screws = activity.positions.get(0);
        // Long-click menu item 0 shows symbol, name and net value. Item 2 opens BarcodeActivity
        // with the position as JSON in "pozycja". Item 1 deletes the position after a
        // confirmation.
        activity.productList.getOnItemLongClickListener().onItemLongClick(activity.productList, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(screws.getTowrSymb() + " : " + screws.getTowrNazwa() + "\nWartość netto: " + screws.getWartNet(), message());

        activity.productList.getOnItemLongClickListener().onItemLongClick(activity.productList, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent barcode = nextStarted(activity);
        assertEquals(BarcodeActivity.class.getName(), barcode.getComponent().getClassName());
        assertEquals(screws.getGUID(), new Gson().fromJson(barcode.getStringExtra("pozycja"), Pozycja.class).getGUID());

        activity.productList.getOnItemLongClickListener().onItemLongClick(activity.productList, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.positions.size() == 1);
        // The deleted position is looked for by the same object taken from the list before
        // deletion.
        assertFalse(activity.positions.contains(screws));
    }

    @Test
    public void finishesCancelsOrRemembersAndReopensFromDocuments() {
        // Each finishing path opens a fresh document from Z-3, so the stored states of different
        // cases do not mix.
        OrderActivity saved = order("Z-3", PZ, 1);
        saved.saveButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextStarted(saved).getComponent().getClassName());
        assertEquals("saved", stored("documents", saved.document.getGUID()).get("State").getAsString());

        OrderActivity cancelled = order("Z-3", PZ, 1);
        cancelled.cancelButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextStarted(cancelled).getComponent().getClassName());
        // Cancelling removes the document from the server instead of storing a state.
        assertNull(stored("documents", cancelled.document.getGUID()));

        // Back with changes asks: "Zapisz" (positive), "Anuluj" (negative) or "Zapamiętaj" (neutral).
        OrderActivity backSaved = order("Z-3", PZ, 1);
        backSaved.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextStarted(backSaved).getComponent().getClassName());
        assertEquals("saved", stored("documents", backSaved.document.getGUID()).get("State").getAsString());

        OrderActivity backCancelled = order("Z-3", PZ, 1);
        backCancelled.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), nextStarted(backCancelled).getComponent().getClassName());
        assertNull(stored("documents", backCancelled.document.getGUID()));

        OrderActivity remembered = order("Z-3", PZ, 1);
        remembered.onBackPressed();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(MainActivity.class.getName(), nextStarted(remembered).getComponent().getClassName());
        // Remembering clears hasChanges and keeps the document on the server with
        // Is_ZM_to_MAG_Scan set to 1.
        assertFalse(remembered.hasChanges);
        assertEquals(1, stored("documents", remembered.document.getGUID()).get("Is_ZM_to_MAG_Scan").getAsInt());

        // Opened from the documents screen, a document made from an order shows its lines, newest first.
        DocumentsActivity docs = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
        waitFor(() -> docs.documentAdapter != null);
        // The row holding D-3 is found by GUID, since its position in the documents list is not
        // fixed.
        for (int i = 0; i < docs.documentAdapter.getCount(); i++) {
            if (docs.documentAdapter.getItem(i).getGUID().equals("D-3")) {
                docs.documentsListView.performItemClick(null, i, 0);
            }
        }
        Intent next = nextStarted(docs);
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        OrderActivity reopened = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
        // The reopened document shows its two lines newest first, with the document number as the
        // title, and starts with hasChanges set.
        waitFor(() -> reopened.positions.size() == 2);
        assertEquals("WZ 3/2026", reopened.getTitle().toString());
        assertEquals("NAKRETKA-M8", reopened.positions.get(0).getTowrSymb());
        assertEquals("SRUBA-M8", reopened.positions.get(1).getTowrSymb());
        assertTrue(reopened.hasChanges);
    }

    @Test
    public void productOnTwoLinesAddedFromSearchGoesToTheChosenLine() {
        OrderActivity activity = order("Z-2", WZ, 3);
        activity.addButton.performClick();
        activity.dialogProductEdit.setText("sruba");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> activity.productAdapter.getCount() == 1);
        activity.dialogQuantityEdit.setText("20");
        activity.foundItemsList.performItemClick(null, 0, 0);
        waitFor(() -> latest().findViewById(R.id.list) != null);
        ListView choice = latest().findViewById(R.id.list);
        // The screws are on lines of 50 and 20. Adding 20 through the product search asks which
        // line to fill, and only the chosen line of 20 is packed.
        choice.performItemClick(null, ((Pozycja) choice.getAdapter().getItem(0)).getIloscDo() == 20 ? 0 : 1, 0);
        waitFor(() -> activity.positions.size() == 2);
        assertEquals(20.0, line(activity, 20).getSpakowano(), 0);
        assertEquals(0.0, line(activity, 50).getSpakowano(), 0);
    }

    /** The first search fails (no server there): typing still filters, the last option still answers. */
    @Test
    public void searchScreenWithoutAnAnswerStillFiltersAndOffersOptions() {
        // The server address in the preferences is pointed at a local port where nothing answers,
        // so the first search fails with the toast awaited below.
        prefs().edit().putString("url", "http://127.0.0.1:1").commit();
        OrderSearchActivity search = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        waitFor(() -> "Wystąpił błąd podczas szukania zamówienia".equals(ShadowToast.getTextOfLatestToast()));
        // The list reference is kept so the wait can see typing replace it with a new filtered
        // list, even though no orders arrived.
        List<Order> before = search.orders;
        search.searchEdit.setText("kraków");
        waitFor(() -> search.orders != before);
        // Index 3, the last spinner option, answers only with a toast.
        search.orderSpinner.setSelection(3);
        waitFor(() -> "Opcja niedostępna".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A kind whose first level lists no warehouse: the search screen and the kinds screen say so. */
    @Test
    public void kindWithoutWarehousesIsToldOnSearchAndSubMenu() {
        // The menus fixture is changed so that PZ and the moving kind require a first-level
        // warehouse (Is_Mag_1 = 1) but list none.
        for (JsonElement e : server.table("menus")) {
            JsonObject kind = e.getAsJsonObject();
            if (PZ.equals(kind.get("Descr_Long").getAsString()) || "Przesunięcie do magazynu wysyłkowego".equals(kind.get("Descr_Long").getAsString())) {
                kind.addProperty("Is_Mag_1", 1);
                kind.add("Magazyny_1", new JsonArray());
            }
        }
        OrderSearchActivity search = search();
        search.orderSpinner.setSelection(2);
        waitForMessage("Hurtownia Farb Kolor, Łódź: farba biała");
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the single supplier order gives the toast and starts no activity.
        waitFor(() -> "Brak magazynów dla wybranego dokumentu".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(search).getNextStartedActivity());

        // The toasts are reset so the second wait cannot pass on the toast from the first half.
        ShadowToast.reset();
        OrderSearchActivity again = search();
        // The second order again offers two kinds. Kind 1 is the changed moving kind, so the
        // sub-menu must also refuse.
        again.ordersList.performItemClick(null, 1, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        OrdersSubMenuActivity kinds = Robolectric.buildActivity(OrdersSubMenuActivity.class, nextStarted(again)).setup().get();
        click(kinds.subMenuList, 1);
        waitFor(() -> "Brak magazynów dla wybranego dokumentu".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(kinds).getNextStartedActivity());
    }

    /** The server's English dates ("Fri, 16 Jan 2026 ...") are read under a Polish default locale. */
    @Test
    public void orderDatesAreReadOnAPolishDevice() {
        // The device locale is saved and restored in the finally block, so later tests keep their
        // locale even if an assertion fails here.
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("pl", "PL"));
        try {
            OrderSearchActivity search = search();
            assertEquals("ZO 1/2026  16-01-2026", text(search.orderAdapter.getView(0, null, search.ordersList), R.id.tvIlosc));
            assertTrue(order("Z-2", WZ, 3).filterQuery.endsWith("&datawystaw=2026-01-14"));
        } finally {
            Locale.setDefault(device);
        }
    }
}
