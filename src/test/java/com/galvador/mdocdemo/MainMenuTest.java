/*
 * Exercises MainActivity's main menu and warehouse submenu, and the chains of screens that start a
 * warehouse document. A route can pass through the cost-order dialog, the client search or
 * WarehouseChooseActivity before it ends in AddingProduct. Several tests use kind to edit the
 * server's "menus" rows before logging in, which changes the warehouse levels a document kind
 * offers. Each route is judged by building AddingProduct from the final intent and comparing its
 * queryParams. The static selections held in Warehouse, Client and ZlecenieKosztowe are checked as
 * well.
 */
package com.galvador.mdocdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvador.mdocdemo.Data.Client;
import com.galvador.mdocdemo.Data.Menu;
import com.galvador.mdocdemo.Data.Warehouse;
import com.galvador.mdocdemo.Data.ZlecenieKosztowe;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main menu and the start of a warehouse document, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends ServerTest {

    @Test
    public void ownerTilesAreColouredAndOpenTheirScreens() {
        // The two accounts get different tile sets, so the tiles follow the logged-in user's menu
        // reply rather than a fixed list.
        assertEquals(List.of("MAG", "INW", "TOW", "DOK"), symbols(mainMenu("ola", "marine1").mainMenuItems));
        MainActivity main = mainMenu("jan", "magazyn1");
        assertEquals(List.of("MAG", "ZAM", "ZLE", "INW", "TOW", "DOK"), symbols(main.mainMenuItems));
        List<View> rows = new ArrayList<>();
        // getView with a null convertView inflates a fresh row each time, so every colour below is
        // read from a newly bound view.
        for (int i = 0; i < main.menuAdapter.getCount(); i++) {
            rows.add(main.menuAdapter.getView(i, null, main.menuList));
        }
        assertEquals(Color.parseColor("#A44D3A"), background(rows.get(0)));
        assertEquals(Color.parseColor("#A47B4E"), background(rows.get(1)));
        // The last tile, DOK, is expected grey with white text, while the first two carry their
        // own colours.
        assertEquals(Color.GRAY, background(rows.get(5)));
        assertEquals(Color.WHITE, ((TextView) rows.get(5).findViewById(R.id.tvWarez)).getCurrentTextColor());
        Class<?>[] screens = {OrderSearchActivity.class, ProdOrderChooseActivity.class, InventChooseActivity.class,
                TowarInfoActivity.class, DocumentsActivity.class};
        // Tile 0 (MAG) switches to the submenu inside the same activity and starts no screen, so
        // the loop begins at 1; tile i maps to screens[i - 1], e.g. i = 2 (ZLE) expects
        // ProdOrderChooseActivity.
        for (int i = 1; i < 6; i++) {
            click(main.menuList, i);
            assertEquals(screens[i - 1].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void warehouseTileShowsKindsAndBackReturnsToMainMenu() {
        MainActivity main = mainMenu("jan", "magazyn1");
        click(main.menuList, 0);
        // The submenu loads asynchronously, so the test waits for isMainMenu to drop before
        // reading subMenuItems.
        waitFor(() -> !main.isMainMenu);
        assertEquals(List.of("PW", "RW", "WZ", "MM"), symbols(main.subMenuItems));
        assertEquals("Menu magazyn", main.getTitle().toString());
        assertEquals(Color.parseColor("#909152"), background(main.menuAdapter.getView(3, null, main.menuList)));
        // In the submenu, back returns to the main menu instead of opening the logout
        // confirmation.
        main.onBackPressed();
        assertTrue(main.isMainMenu);
        assertEquals("Menu główne", main.getTitle().toString());
        assertEquals(6, main.menuList.getAdapter().getCount());
    }

    @Test
    public void costOrderKindThenKindWithoutFlagsEndInAddingProduct() {
        MainActivity main = mainMenu("jan", "magazyn1");
        // RW is a kind that asks for a cost order, so a dialog appears instead of a new screen.
        openKind(main, "RW");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.findZlecenie)).setText("flot");
        // Typing into the dialog's search field filters the cost orders, and the test waits for
        // the filtered list to hold one entry.
        waitFor(() -> main.zlecenieList.size() == 1);
        click(dialog.findViewById(R.id.zlecenieItems), 0);
        Intent next = nextStarted(main);
        assertEquals("ZK-2", next.getStringExtra("zlecenie_kosztowe"));
        assertEquals(1, Warehouse.getWarehouse1().getMagazyn());
        // The intent goes straight to AddingProduct with warehouse 1 already set, so no chooser
        // was needed: Rodzaj 5 and Rodzaj_typ 20 come from the kind, and zlecenieGUID=ZK-2 comes
        // from the pick.
        assertEquals("&Rodzaj=5&Rodzaj_typ=20&AutoNum=1&Tymczasowa=0&zlecenieGUID=ZK-2&zmagazynu=1", queryParams(next));

        // The next document, of a kind without cost orders, gets none.
        openKind(main, "PW");
        // The submenu is still open, so openKind clicks PW directly.
        next = nextStarted(main);
        assertEquals("main", next.getStringExtra("activity"));
        // Neither zlecenieGUID nor zmagazynu appears here, so nothing from the RW route carries
        // over.
        assertEquals("&Rodzaj=4&Rodzaj_typ=10&AutoNum=1&Tymczasowa=0", queryParams(next));
    }

    @Test
    public void longPressAndNoCostOrderPassOnTheUsersChoiceOnce() {
        MainActivity main = mainMenu("jan", "magazyn1");
        openKind(main, "RW");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 0 of the unfiltered list is ZK-1, and a long press alone is enough to choose it.
        longPress(dialog.findViewById(R.id.zlecenieItems), 0);
        assertEquals("ZK-1", nextStarted(main).getStringExtra("zlecenie_kosztowe"));
        assertEquals("ZK-1", ZlecenieKosztowe.getSelectedZlecenieKosztowe().getGUID());
        // Lifting the finger after the long press picks nothing a second time.
        long end = System.currentTimeMillis() + 500;
        // The main looper runs for half a second of real time, so any delayed click caused by
        // lifting the finger gets processed before the check below.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        // The dialog is still open when the user comes back, and this time goes on without a cost order.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("", nextStarted(main).getStringExtra("zlecenie_kosztowe"));
        assertNull(ZlecenieKosztowe.getSelectedZlecenieKosztowe());
    }

    @Test
    public void clientKindSearchesClientsThenTakesItsOnlyWarehouse() {
        MainActivity main = mainMenu("jan", "magazyn1");
        openKind(main, "WZ");
        Intent next = nextStarted(main);
        assertEquals(ClientsSearchActivity.class.getName(), next.getComponent().getClassName());
        ClientsSearchActivity clients = Robolectric.buildActivity(ClientsSearchActivity.class, next).setup().get();
        clients.clientNameEdit.setText("k");
        // After two idle seconds with a single letter typed, no adapter exists, so a one-character
        // query starts no search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(clients.clientAdapter);
        clients.clientNameEdit.setText("kow");
        // One idle second after typing three letters lets the search fire, and the reply then
        // fills the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> clients.clientAdapter != null);
        assertEquals(2, clients.clientListView.getAdapter().getCount());
        // Row 1 is client K-3, and its warehouse 2 is taken without a chooser, which gives
        // zmagazynu=2 in the parameters.
        click(clients.clientListView, 1);
        next = nextStarted(clients);
        assertEquals("K-3", Client.getSelectedClient().getResult_Key());
        assertEquals("main", next.getStringExtra("activity"));
        assertEquals("&Rodzaj=2&Rodzaj_typ=30&AutoNum=1&Tymczasowa=0&KontrGUID=K-3&zmagazynu=2", queryParams(next));
    }

    @Test
    public void twoWarehouseLevelsAreChosenOnWarehouseChooseActivity() {
        MainActivity main = mainMenu("jan", "magazyn1");
        openKind(main, "MM");
        Intent next = nextStarted(main);
        // The "ware" extra tells the chooser to start at level 1.
        assertEquals("1", next.getStringExtra("ware"));
        WarehouseChooseActivity choose = Robolectric.buildActivity(WarehouseChooseActivity.class, next).setup().get();
        waitFor(() -> choose.displayedWarehouses.size() == 3);
        assertEquals("Z magazynu", choose.titleView.getText().toString());
        choose.searchEditText.setText("skład");
        waitFor(() -> choose.displayedWarehouses.size() == 1);
        click(choose.warehouseListView, 0);
        // Picking at level 1 reloads the list for level 2 under its own title, with the third row
        // already marked selected.
        waitFor(() -> choose.displayedWarehouses.size() == 3 && "Do magazynu".equals(choose.titleView.getText().toString()));
        assertTrue(choose.displayedWarehouses.get(2).isSelected());
        click(choose.warehouseListView, 0);
        next = nextStarted(choose);
        assertEquals(3, Warehouse.getWarehouse1().getMagazyn());
        assertEquals(1, Warehouse.getWarehouse2().getMagazyn());
        // Level 1 gave warehouse 3 and level 2 gave warehouse 1, which appear as zmagazynu=3 and
        // domagazynu=1.
        assertEquals("&Rodzaj=3&Rodzaj_typ=40&AutoNum=1&Tymczasowa=0&zmagazynu=3&domagazynu=1", queryParams(next));
    }

    @Test
    public void levelAfterOneTakenByItselfIsStoredAsThatLevelAndSearchIgnoresSpaces() {
        // The kind is edited before logging in, so the submenu loaded afterwards carries a
        // one-entry level 2 and a new level 3 with its own label.
        JsonObject mm = kind("MM");
        mm.add("Magazyny_2", new Gson().toJsonTree(new int[]{2}));
        mm.addProperty("Is_Mag_3", 1);
        mm.addProperty("Label_Mag_3", "Magazyn docelowy");
        mm.add("Magazyny_3", new Gson().toJsonTree(new int[]{1, 3}));
        MainActivity main = mainMenu("jan", "magazyn1");
        openKind(main, "MM");
        WarehouseChooseActivity choose = Robolectric.buildActivity(WarehouseChooseActivity.class, nextStarted(main)).setup().get();
        waitFor(() -> choose.displayedWarehouses.size() == 3);
        click(choose.warehouseListView, 0);
        // Level 2's only warehouse is taken at once, level 3 is offered.
        waitFor(() -> "Magazyn docelowy".equals(choose.titleView.getText().toString()));
        // The query contains a space, yet still narrows level 3 to a single warehouse.
        choose.searchEditText.setText("skład zew");
        waitFor(() -> choose.displayedWarehouses.size() == 1);
        click(choose.warehouseListView, 0);
        assertEquals(AddingProduct.class.getName(), nextStarted(choose).getComponent().getClassName());
        assertEquals(1, Warehouse.getWarehouse1().getMagazyn());
        assertEquals(2, Warehouse.getWarehouse2().getMagazyn());
        // Level 1 came from the click, level 2 was taken by itself, and level 3 came from the
        // filtered click.
        assertEquals(3, Warehouse.getWarehouse3().getMagazyn());
    }

    @Test
    public void levelWithoutWarehousesIsShownEmptyOrReported() {
        // With no level-2 list, the chooser still advances to level 2 and shows it empty instead
        // of reporting an error.
        kind("MM").remove("Magazyny_2");
        MainActivity main = mainMenu("jan", "magazyn1");
        openKind(main, "MM");
        WarehouseChooseActivity choose = Robolectric.buildActivity(WarehouseChooseActivity.class, nextStarted(main)).setup().get();
        waitFor(() -> choose.displayedWarehouses.size() == 3);
        click(choose.warehouseListView, 0);
        waitFor(() -> choose.displayedWarehouses.isEmpty());
        assertEquals("Do magazynu", choose.titleView.getText().toString());

        // With level 1 also gone, opening MM only shows the "no warehouses" toast from the menu.
        kind("MM").remove("Magazyny_1");
        openKind(main, "MM");
        waitFor(() -> "Brak magazynów dla wybranego dokumentu".equals(ShadowToast.getTextOfLatestToast()));

        // The toast is reset so the next wait cannot be satisfied by the toast from the MM check.
        ShadowToast.reset();
        // For WZ the missing level is reported only after a client has been chosen, not when the
        // kind is opened.
        kind("WZ").remove("Magazyny_1");
        openKind(main, "WZ");
        ClientsSearchActivity clients = Robolectric.buildActivity(ClientsSearchActivity.class, nextStarted(main)).setup().get();
        clients.clientNameEdit.setText("kow");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> clients.clientAdapter != null);
        click(clients.clientListView, 1);
        waitFor(() -> "Brak magazynów dla wybranego dokumentu".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void chooserThatTookEveryLevelByItselfIsNotReturnedTo() {
        // Both levels list a single warehouse, so the chooser has nothing to ask.
        JsonObject mm = kind("MM");
        mm.add("Magazyny_1", new Gson().toJsonTree(new int[]{3}));
        mm.add("Magazyny_2", new Gson().toJsonTree(new int[]{1}));
        MainActivity main = mainMenu("jan", "magazyn1");
        openKind(main, "MM");
        // The intent started by the menu is discarded, and the chooser is built from an equivalent
        // intent.
        nextStarted(main);
        // The chooser opened for such a kind takes both warehouses and opens the document screen.
        WarehouseChooseActivity choose = Robolectric.buildActivity(WarehouseChooseActivity.class,
                new Intent(main, WarehouseChooseActivity.class).putExtra("activity", "main").putExtra("ware", "1")).setup().get();
        // The chooser goes straight on to AddingProduct as soon as it is set up.
        assertEquals(AddingProduct.class.getName(), nextStarted(choose).getComponent().getClassName());
        // Back from there returns to the menu, not to the chooser, whose resume would open it again.
        assertTrue(choose.isFinishing());
    }

    @Test
    public void feedbackItemOpensMailChooser() {
        // The feedback item is checked on two different BaseActivity subclasses.
        for (Class<? extends BaseActivity> screen : List.of(MainActivity.class, ClientsSearchActivity.class)) {
            BaseActivity activity = Robolectric.buildActivity(screen).setup().get();
            RoboMenu menu = new RoboMenu(activity);
            // onCreateOptionsMenu is called by hand on a RoboMenu so the inflated item can be
            // looked up by its id.
            activity.onCreateOptionsMenu(menu);
            assertEquals("Zgłoszenie", menu.findItem(R.id.logo).getTitle().toString());
            assertTrue(shadowOf(activity).clickMenuItem(R.id.logo));
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the real mail intent as EXTRA_INTENT, and that inner intent is a
            // SENDTO with a mailto address.
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:feedback@support.example", mail.getDataString());
        }
    }

    /** The stand-in's warehouse document kind with this symbol. */
    private JsonObject kind(String symb) {
        // A row matches only when both its mode path and its Symb agree, and callers edit the
        // returned object in place before the menu is loaded.
        for (JsonElement e : server.table("menus")) {
            JsonObject kind = e.getAsJsonObject();
            if (kind.get("mode").getAsString().equals("MOB.MENU->Magazynowe->Rodzaje") && kind.get("Symb").getAsString().equals(symb)) {
                return kind;
            }
        }
        // When no row matches, the result is null and a caller's first edit fails with a
        // NullPointerException.
        return null;
    }

    private static MainActivity mainMenu(String user, String password) {
        logIn(user, password);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the warehouse submenu, if not open yet, and clicks the kind. */
    private static void openKind(MainActivity main, String symb) {
        // The submenu is opened only from the main menu, so a second openKind call clicks the kind
        // directly.
        if (main.isMainMenu) {
            click(main.menuList, 0);
            waitFor(() -> !main.isMainMenu);
        }
        // The row index is the symbol's position in subMenuItems, and an unknown symbol gives -1.
        click(main.menuList, symbols(main.subMenuItems).indexOf(symb));
    }

    /** The parameters AddingProduct builds for the new document from the route's selections. */
    private static String queryParams(Intent started) {
        // Checking the target class first makes sure queryParams is only read from an
        // AddingProduct intent.
        assertEquals(AddingProduct.class.getName(), started.getComponent().getClassName());
        // Only create() runs, since queryParams is already set once onCreate returns.
        return Robolectric.buildActivity(AddingProduct.class, started).create().get().queryParams;
    }

    /** Presses the list row down past the long-press timeout, then lifts the finger. */
    private static void longPress(ListView list, int position) {
        View row = list.getChildAt(position);
        // The touch point is the centre of the row, in the list's own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the tap timeout plus the long-press timeout, with 100 ms to spare, lets the
        // long-press callback fire while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // The UP event keeps the original down time, so it finishes the same gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int background(View row) {
        // The row colour is the default colour of the GradientDrawable's colour state list on the
        // layoutMenu view.
        return ((GradientDrawable) row.findViewById(R.id.layoutMenu).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Returns the items' Symb values in list order, so menus can be compared as plain string
     * lists.
     */
    private static List<String> symbols(List<Menu> items) {
        List<String> symbols = new ArrayList<>();
        for (Menu item : items) {
            symbols.add(item.getSymb());
        }
        return symbols;
    }
}
