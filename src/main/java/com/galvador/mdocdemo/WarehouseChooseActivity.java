/*
 * Lets the user pick a warehouse at up to three successive levels and then opens the screen that
 * needs those choices. Each level is fetched from the server with `getWarehouses`. When exactly
 * one warehouse comes back, `checkWarehouses` takes it and moves on by itself; otherwise the list
 * is shown. `onWarehouseSelected` handles a tap on the list in the same way. Picks are kept in the
 * static `Warehouse` slots 1 to 3. The `wareId` field tells the tap handler which level is
 * currently on screen. The "activity" extra of the launching intent decides which menu gives the
 * level flags and labels, and which screen opens at the end.
 */
package com.galvador.mdocdemo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.galvador.mdocdemo.Data.Menu;
import com.galvador.mdocdemo.Data.Order;
import com.galvador.mdocdemo.Data.Warehouse;

import app.network.ApiService;
import app.network.RetrofitFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Serves as its own `Filterable`, so the search box filters through one shared `WarehouseFilter`.
 * The list state lives in fields that the network callbacks, the adapter and the filter all read
 * and replace.
 */
public class WarehouseChooseActivity extends BaseActivity implements Filterable {

    /**
     * Log tag, also reached through `getTAG()` from inside the anonymous Retrofit callbacks.
     */
    public static final String TAG9 = WarehouseChooseActivity.class.getSimpleName();
    /**
     * Built once in `onCreate`; every warehouse request below goes through its `getWarehouses`
     * call together with the session from `BaseActivity`.
     */
    public ApiService api;

    /**
     * Created on first use in `getFilter`, then reused for every query.
     */
    public WarehouseFilter warehouseFilter;
    /**
     * Rebuilt on each `onResume` by `setupList`; the response callbacks and `publishResults` call
     * `notifyDataSetChanged` on it to redraw.
     */
    public ArrayAdapter<Warehouse> warehouseAdapter;
    /**
     * The list the screen shows. Responses and filter results replace this field with a new list
     * rather than changing its contents. The adapter reads the field on every call, so a
     * reassignment followed by `notifyDataSetChanged` is what updates the screen.
     */
    public ArrayList<Warehouse> displayedWarehouses = new ArrayList<>();

    /**
     * Full result of the last response. The filter always searches this list, so widening the
     * query after narrowing it brings entries back.
     */
    public ArrayList<Warehouse> allWarehouses = new ArrayList<>();

    public static String getTAG() {
        return TAG9;
    }

    public TextView titleView;
    public EditText searchEditText;
    public ListView warehouseListView;
    public ProgressBar progressBar;
    /**
     * Sizes of the last response per level, set only in the `checkWarehouses` callback.
     * `requestWarehouses` leaves them as they were, so after it they still hold 0 or an earlier
     * value.
     */
    public int warehouse1Count;
    public int warehouse2Count;
    public int warehouse3Count;

    /**
     * Base of the "mode" value sent to the server; the level number is appended, e.g. this path
     * plus ".2" for level 2.
     */
    public String menuPath = "";
    /**
     * These three are set together at the start of each `checkWarehouses` call. Its callback reads
     * them for the level label and for the screen to open when the chain ends without showing a
     * list.
     */
    public Menu selectedMenu = null;
    public Intent nextIntent = null;
    public String nextActivityName = null;
    /**
     * Level currently on screen, as the text "1", "2" or "3". `onWarehouseSelected` compares it
     * with `equals`, so it must be set before any tap. `onResume` or `checkWarehouses` does this.
     */
    public String wareId = null;

    //    wysyłane z onResume pozniej zeby przekazac zlecenie kosztowe
    public String zlecenieKosztowe = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_choose);

        // Retrofit client built from this context; it must exist before `onResume` issues the
        // first request.
        api = RetrofitFactory.createRetrofit(this)
                .create(ApiService.class);

        // `initViews` needs the layout set just above, and `setupSearch` needs the
        // `searchEditText` that `initViews` finds.
        initViews();
        setupSearch();
    }

    @Override
    public void onResume() {
        // Default title, replaced by a level label whenever a level applies. It stays only when
        // the toast below reports that no warehouses exist.
        titleView.setText("Wybierz magazyn");
        Intent intent = getIntent();
        // Used directly only in the order branch. The other branches overwrite it, either here or
        // inside `checkWarehouses`.
        wareId = intent.getStringExtra("ware");
//        zlecenie kosztowe nr zlecenia
        zlecenieKosztowe = intent.getStringExtra("zlecenie_kosztowe");

        Log.i(TAG9, "onResume: " + intent.getStringExtra("activity"));
        // The launching intent must carry an "activity" extra, since `equals` is called on it.
        // "order_search" and "order_search_sub" take the level from the "ware" extra.
        // "prod_search" takes the first enabled level of the order summary menu. Any other value
        // uses the main selected menu.
        if (intent.getStringExtra("activity").equals("order_search") || intent.getStringExtra("activity").equals("order_search_sub")) {
            menuPath = "MOB.MENU->Realizacja.Zam->Rodzaje->Magazyn";
            this.setTitle(Menu.getSelectedOrderSumMenu().getDescr_Long());
            // Level comes straight from the extra. The "selectedWare" extra is forwarded as
            // `selectedMag`, and `isMain` false makes `checkWarehouses` send the selected order's
            // GUID.
            if (wareId.equals("1")) {
                titleView.setText(Menu.getSelectedOrderSumMenu().getLabel_Mag_1());

                checkWarehouses(menuPath, 1, intent.getStringExtra("selectedWare"), false);
            } else if (wareId.equals("2")) {
                titleView.setText(Menu.getSelectedOrderSumMenu().getLabel_Mag_2());

                checkWarehouses(menuPath, 2, intent.getStringExtra("selectedWare"), false);
            } else if (wareId.equals("3")) {
                titleView.setText(Menu.getSelectedOrderSumMenu().getLabel_Mag_3());

                checkWarehouses(menuPath, 3, intent.getStringExtra("selectedWare"), false);
            } else {
                Toast.makeText(this, "Brak magazynów dla wybranego dokumentu", Toast.LENGTH_SHORT).show();
            }
        } else if (intent.getStringExtra("activity").equals("prod_search")) {
            // This branch uses `requestWarehouses`, which never picks a single warehouse by
            // itself. The user always chooses from the list here, and no `selectedMag` is sent.
            menuPath = "MOB.MENU->Realizacja.Zlec->Rodzaje->Magazyn";
            this.setTitle(Menu.getSelectedOrderSumMenu().getDescr_Long());
            // Precedence: level 1 if its flag is 1, level 2 only when the level 1 flag is 0 and
            // its own flag is 1, otherwise level 3 if enabled. Example: flags 0, 0, 1 give level
            // 3.
            if (Menu.getSelectedOrderSumMenu().getIs_Mag_1() == 1) {
                titleView.setText(Menu.getSelectedOrderSumMenu().getLabel_Mag_1());
                // Set here because `requestWarehouses` does not store the level, and the tap
                // handler reads it.
                wareId = "1";

                requestWarehouses(menuPath, 1, "");
            } else if (Menu.getSelectedOrderSumMenu().getIs_Mag_1() == 0 && Menu.getSelectedOrderSumMenu().getIs_Mag_2() == 1) {
                titleView.setText(Menu.getSelectedOrderSumMenu().getLabel_Mag_2());
                wareId = "2";

                requestWarehouses(menuPath, 2, "");
            } else if (Menu.getSelectedOrderSumMenu().getIs_Mag_3() == 1) {
                titleView.setText(Menu.getSelectedOrderSumMenu().getLabel_Mag_3());
                wareId = "3";

                requestWarehouses(menuPath, 3, "");
            } else {
                Toast.makeText(this, "Brak magazynów dla wybranego dokumentu", Toast.LENGTH_SHORT).show();
            }
        } else {
            menuPath = "MOB.MENU->Magazynowe->Rodzaje->Magazyn";
            this.setTitle(Menu.getSelectedMenu().getDescr_Long());

            // Same precedence, but checkWarehouses may pick single warehouses by itself and skip
            // ahead. checkWarehouses sets wareId to the level it requests.
            if (Menu.getSelectedMenu().getIs_Mag_1() == 1) {
                titleView.setText(Menu.getSelectedMenu().getLabel_Mag_1());
                checkWarehouses(menuPath, 1, intent.getStringExtra("selectedWare"), true);
            } else if (Menu.getSelectedMenu().getIs_Mag_1() == 0 && Menu.getSelectedMenu().getIs_Mag_2() == 1) {
                titleView.setText(Menu.getSelectedMenu().getLabel_Mag_2());
                checkWarehouses(menuPath, 2, intent.getStringExtra("selectedWare"), true);
            } else if (Menu.getSelectedMenu().getIs_Mag_3() == 1) {
                titleView.setText(Menu.getSelectedMenu().getLabel_Mag_3());
                checkWarehouses(menuPath, 3, intent.getStringExtra("selectedWare"), true);
            } else {
                Toast.makeText(this, "Brak magazynów dla wybranego dokumentu", Toast.LENGTH_SHORT).show();
            }
        }

        // Builds a fresh adapter over the current `displayedWarehouses` each time the screen
        // resumes; the response callbacks then update this adapter.
        setupList();

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Filter getFilter() {
        // Lazy creation keeps a single filter across all text changes.
        if (warehouseFilter == null) {
            warehouseFilter = new WarehouseFilter();
        }

        return warehouseFilter;
    }

    public void initViews() {
        titleView = findViewById(R.id.tvOpis);
        searchEditText = findViewById(R.id.warezSearch);
        warehouseListView = findViewById(R.id.warehouseList);
        progressBar = findViewById(R.id.loading);
    }

    public void setupList() {
        // Layout resource 0 is passed because `getView` below inflates `item_medium_tv` itself.
        warehouseAdapter = new ArrayAdapter<Warehouse>(this, 0, displayedWarehouses) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                // Counts the field, not the adapter's own backing list, so a newly assigned list
                // is picked up on the next `notifyDataSetChanged`.
                return displayedWarehouses.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Warehouse warehouse = displayedWarehouses.get(position);
                // A recycled row is reused; only a fresh one is inflated.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_medium_tv, null);
                }

                TextView tvMagazyn = convertView.findViewById(R.id.tvWarez);

                // `MessageFormat` with "{0}" writes the name as text; a null name shows as "null".
                tvMagazyn.setText(MessageFormat.format("{0}", warehouse.getNazwa()));

                // A warehouse already marked selected is drawn disabled.
                convertView.setEnabled(!warehouse.isSelected());

                return convertView;
            }
        };

        warehouseListView.setAdapter(warehouseAdapter);

        warehouseListView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Position `i` indexes `displayedWarehouses`, so while a search is active the tap maps
            // to the filtered entry.
            onWarehouseSelected(displayedWarehouses.get(i));
        });
    }

    /**
     * Stores the tapped warehouse in the static slot for the level shown, then either requests the
     * next level or opens the final screen. It uses the same three-way split on the "activity"
     * extra as `onResume`.
     */
    public void onWarehouseSelected(Warehouse warehouse) {


        Intent intent = getIntent();

        if (intent.getStringExtra("activity").equals("order_search") || intent.getStringExtra("activity").equals("order_search_sub")) {
            Menu menu = Menu.getSelectedOrderSumMenu();
            menuPath = "MOB.MENU->Realizacja.Zam->Rodzaje->Magazyn";
            this.setTitle(Menu.getSelectedOrderSumMenu().getDescr_Long());
            // Order branch: the next level is requested only when the current level's count was
            // exactly 1 and the next level's flag is 1. Otherwise `OrderActivity` opens with
            // "order_search", also when the extra was "order_search_sub".
            if (wareId.equals("1")) {
                Warehouse.setWarehouse1(warehouse);

                if (warehouse1Count == 1 && menu.getIs_Mag_2() == 1) {
                    // The picked warehouse's `Magazyn` goes out as `selectedMag`, so the next
                    // level is requested for that warehouse. `checkWarehouses` also moves `wareId`
                    // to 2.
                    checkWarehouses(menuPath, 2, String.valueOf(warehouse.getMagazyn()), false);
                } else if (warehouse1Count == 1 && menu.getIs_Mag_3() == 1) {
                    checkWarehouses(menuPath, 3, String.valueOf(warehouse.getMagazyn()), false);
                } else {
                    Intent orderActivityIntent = new Intent(this, OrderActivity.class);
                    orderActivityIntent.putExtra("activity", "order_search");
                    // The order number from the launching intent is passed on; it is null when
                    // that extra was absent.
                    orderActivityIntent.putExtra("zlecenie_kosztowe", zlecenieKosztowe);
                    startActivity(orderActivityIntent);
                }
            } else if (wareId.equals("2")) {
                Warehouse.setWarehouse2(warehouse);

                if (warehouse2Count == 1 && menu.getIs_Mag_3() == 1) {
                    checkWarehouses(menuPath, 3, String.valueOf(warehouse.getMagazyn()), false);
                } else {
                    Intent orderActivityIntent = new Intent(this, OrderActivity.class);
                    orderActivityIntent.putExtra("activity", "order_search");
                    orderActivityIntent.putExtra("zlecenie_kosztowe", zlecenieKosztowe);
                    startActivity(orderActivityIntent);
                }
            } else if (wareId.equals("3")) {
                Warehouse.setWarehouse3(warehouse);

                Intent orderActivityIntent = new Intent(this, OrderActivity.class);
                orderActivityIntent.putExtra("activity", "order_search");
                orderActivityIntent.putExtra("zlecenie_kosztowe", zlecenieKosztowe);
                startActivity(orderActivityIntent);
            } else {
                Toast.makeText(this, "Brak magazynów dla wybranego dokumentu", Toast.LENGTH_SHORT).show();
            }
        } else if (intent.getStringExtra("activity").equals("prod_search")) {
            // Same count rules as the order branch, but the final screen is `ProdOrderActivity`
            // with "prod_search". The next level is still requested with `isMain` false.
            Menu menu = Menu.getSelectedOrderSumMenu();
            menuPath = "MOB.MENU->Realizacja.Zlec->Rodzaje->Magazyn";
            this.setTitle(Menu.getSelectedOrderSumMenu().getDescr_Long());
            if (wareId.equals("1")) {

                Warehouse.setWarehouse1(warehouse);

                if (warehouse1Count == 1 && menu.getIs_Mag_2() == 1) {
                    // Set here as well as inside `checkWarehouses`, so the tap handler sees the
                    // new level in either case.
                    wareId = "2";
                    checkWarehouses(menuPath, 2, String.valueOf(warehouse.getMagazyn()), false);
                } else if (warehouse1Count == 1 && menu.getIs_Mag_3() == 1) {
                    wareId = "3";
                    checkWarehouses(menuPath, 3, String.valueOf(warehouse.getMagazyn()), false);
                } else {
                    Intent orderActivityIntent = new Intent(this, ProdOrderActivity.class);
                    orderActivityIntent.putExtra("activity", "prod_search");
                    orderActivityIntent.putExtra("zlecenie_kosztowe", zlecenieKosztowe);
                    startActivity(orderActivityIntent);
                }
            } else if (wareId.equals("2")) {
                Warehouse.setWarehouse2(warehouse);

                if (warehouse2Count == 1 && menu.getIs_Mag_3() == 1) {
                    wareId = "3";
                    checkWarehouses(menuPath, 3, String.valueOf(warehouse.getMagazyn()), false);
                } else {
                    Intent orderActivityIntent = new Intent(this, ProdOrderActivity.class);
                    orderActivityIntent.putExtra("activity", "prod_search");
                    orderActivityIntent.putExtra("zlecenie_kosztowe", zlecenieKosztowe);
                    startActivity(orderActivityIntent);
                }
            } else if (wareId.equals("3")) {
                Warehouse.setWarehouse3(warehouse);

                Intent orderActivityIntent = new Intent(this, ProdOrderActivity.class);
                orderActivityIntent.putExtra("activity", "prod_search");
                orderActivityIntent.putExtra("zlecenie_kosztowe", zlecenieKosztowe);
                startActivity(orderActivityIntent);
            } else {
                Toast.makeText(this, "Brak magazynów dla wybranego dokumentu", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Main branch: unlike the order branches, it moves on whenever the next level's flag
            // is 1, whatever the counts. Example: flags 1, 0, 1 and a pick at level 1 request
            // level 3, skipping level 2.
            Menu menu = Menu.getSelectedMenu();
            Log.i(TAG9, "ware: " + wareId);
            menuPath = "MOB.MENU->Magazynowe->Rodzaje->Magazyn";
            this.setTitle(menu.getDescr_Long());
            if (wareId.equals("1")) {
                Warehouse.setWarehouse1(warehouse);

                if (menu.getIs_Mag_2() == 1) {
                    wareId = "2";
                    checkWarehouses(menuPath, 2, String.valueOf(warehouse.getMagazyn()), true);
                } else if (menu.getIs_Mag_3() == 1) {
                    wareId = "3";
                    Log.i(TAG9, "checkWarehouses: 1 mag3 1");
                    checkWarehouses(menuPath, 3, String.valueOf(warehouse.getMagazyn()), true);
                } else {
                    Log.i(TAG9, "checkWarehouses: 1 else intent");
                    // The chain ends here and `AddingProduct` opens with "main" and the order
                    // number.
                    Intent addProductIntent = new Intent(this, AddingProduct.class);
                    addProductIntent.putExtra("activity", "main");
                    addProductIntent.putExtra("zlecenie_kosztowe", zlecenieKosztowe);
                    startActivity(addProductIntent);
                }
            } else if (wareId.equals("2")) {
                Log.i(TAG9, "checkWarehouses: 2");
                Warehouse.setWarehouse2(warehouse);

                if (menu.getIs_Mag_3() == 1) {
                    wareId = "3";
                    Log.i(TAG9, "checkWarehouses: 2 mag3 1");
                    checkWarehouses(menuPath, 3, String.valueOf(warehouse.getMagazyn()), true);
                } else {
                    Log.i(TAG9, "checkWarehouses: 2 intent");
                    Intent addProductIntent = new Intent(this, AddingProduct.class);
                    addProductIntent.putExtra("activity", "main");
                    addProductIntent.putExtra("zlecenie_kosztowe", zlecenieKosztowe);
                    startActivity(addProductIntent);
                }
            } else if (wareId.equals("3")) {
                Log.i(TAG9, "checkWarehouses: 3");
                // Level 3 is the last level, so this pick always opens `AddingProduct`.
                Warehouse.setWarehouse3(warehouse);
                Intent addProductIntent = new Intent(this, AddingProduct.class);
                addProductIntent.putExtra("activity", "main");
                addProductIntent.putExtra("zlecenie_kosztowe", zlecenieKosztowe);
                startActivity(addProductIntent);
            } else {
                Toast.makeText(this, "Brak magazynów dla wybranego dokumentu", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Fetches one level and lists it for the user. It never auto-picks, never updates the
     * per-level counts and never sets `wareId`, so callers set that themselves. The GUID is sent
     * empty.
     */
    public void requestWarehouses(String mode, int wareId, String selectedMag) {
        progressBar.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        // Example: the production path with level 2 sends its menu path followed by ".2".
        json.addProperty("mode", mode + "." + wareId);
        json.addProperty("ware", wareId);
        json.addProperty("guid", "");

        // Sends the main selected menu's `rodzaj`, unless that is 0. In that case the order
        // summary menu's value is used; e.g. 0 and 5 send 5.
        json.addProperty("rodzaj", (Menu.getSelectedMenu().getRodzaj() == 0 ? Menu.getSelectedOrderSumMenu() : Menu.getSelectedMenu()).getRodzaj());
        json.addProperty("selectedMag", selectedMag);
        json.addProperty("db", BaseActivity.getDb(this));
        json.addProperty("port", BaseActivity.getPort(this));

        api.getWarehouses(BaseActivity.getSession(this), json).enqueue(new Callback<ArrayList<Warehouse>>() {
            @Override
            public void onResponse(Call<ArrayList<Warehouse>> call, Response<ArrayList<Warehouse>> response) {
                Log.i(getTAG(), "onResponse: " + String.valueOf(response.body()));
                // A missing body is routed to `onFailure` with the HTTP status message, which
                // hides the spinner and shows a toast.
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                try {
                    // Error code 2 or 3 on the first entry closes the screen. An empty body makes
                    // `get(0)` throw, so it reaches the catch and shows an empty list.
                    if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                        Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                        finish();
                    }
                } catch (Exception e) {
                    // regular warehouse entries end up here and are shown in the list
                    displayedWarehouses = response.body();
                    // Both fields now refer to the same response list; the filter builds new lists
                    // for matches and does not change this one.
                    allWarehouses = response.body();
                    // After `clear` and `notifyDataSetChanged`, the list view redraws from the new
                    // `displayedWarehouses`.
                    warehouseAdapter.clear();
                    warehouseAdapter.notifyDataSetChanged();
                }

                // Runs after either path, including after `finish()`.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<Warehouse>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(WarehouseChooseActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches level `wareId` and, when exactly one warehouse comes back, stores it and calls
     * itself for the next enabled level. It continues until a level returns zero or several
     * entries, which are listed, or until no further level is enabled, which opens `nextIntent`.
     * `isMain` picks the main menu with `AddingProduct`, or the order summary menu with
     * `OrderActivity`.
     */
    public void checkWarehouses(String mode, int wareId, String selectedMag, boolean isMain) {
        // Stored before the request, so a tap on the list this call produces is handled as this
        // level.
        this.wareId = String.valueOf(wareId);

        if (isMain) {
            selectedMenu = Menu.getSelectedMenu();
            nextIntent = new Intent(this, AddingProduct.class);
            nextActivityName = "main";
        } else {
            selectedMenu = Menu.getSelectedOrderSumMenu();
            nextIntent = new Intent(this, OrderActivity.class);
            nextActivityName = "order_search";
        }

        progressBar.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        json.addProperty("mode", mode + "." + wareId);
        json.addProperty("ware", wareId);
        // For orders the selected order's GUID is sent, so `Order.getSelectedOrder()` must be set
        // before any non-main call.
        json.addProperty("guid", isMain ? "" : Order.getSelectedOrder().getGUID());
        json.addProperty("rodzaj", (isMain ? Menu.getSelectedMenu() : Menu.getSelectedOrderSumMenu()).getRodzaj());
        json.addProperty("selectedMag", selectedMag);
        json.addProperty("db", BaseActivity.getDb(this));
        json.addProperty("port", BaseActivity.getPort(this));


        api.getWarehouses(BaseActivity.getSession(this), json).enqueue(new Callback<ArrayList<Warehouse>>() {
            @Override
            public void onResponse(Call<ArrayList<Warehouse>> call, Response<ArrayList<Warehouse>> response) {
                Log.i(getTAG(), "onResponse: " + String.valueOf(response.body()));
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }

                // Hidden before the result is handled, because an auto-advance below starts a new
                // request that shows the spinner again.
                progressBar.setVisibility(View.GONE);

                try {
                    // Same session check as in `requestWarehouses`. An empty body throws on
                    // `get(0)` and reaches the catch with a count of 0.
                    if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                        Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                        finish();
                    }
                } catch (Exception e) {
                    // a single warehouse is chosen automatically, several are listed for the user
                    switch (wareId) {
                        case 1:
                            if (response.body() != null) {
                                // This count is what `onWarehouseSelected` later checks before it
                                // requests the next level.
                                warehouse1Count = response.body().size();
                            }
                            // No entry or several are listed. Otherwise entry 0 is taken as the
                            // only warehouse.
                            if (warehouse1Count != 1) {
                                displayedWarehouses = response.body();
                                allWarehouses = response.body();
                                progressBar.setVisibility(View.GONE);
                                warehouseAdapter.clear();
                                warehouseAdapter.notifyDataSetChanged();
                                titleView.setText(selectedMenu.getLabel_Mag_1());
                            } else {
                                // The single entry is stored as if the user had picked it, and its
                                // `Magazyn` becomes `selectedMag` for the next level.
                                Warehouse.setWarehouse1(response.body().get(0));

                                if (warehouse1Count == 1 && selectedMenu.getIs_Mag_2() == 1) {
                                    // Example: flags 1, 1, 0 and one warehouse at level 1 lead
                                    // here. Level 2 is then requested; if it returns four entries,
                                    // they are listed under the level 2 label.
                                    checkWarehouses(mode, 2, String.valueOf(response.body().get(0).getMagazyn()), isMain);
                                } else if (warehouse1Count == 1 && selectedMenu.getIs_Mag_3() == 1) {
                                    checkWarehouses(mode, 3, String.valueOf(response.body().get(0).getMagazyn()), isMain);
                                } else {
                                    // Same extras as a manual pick: the activity name chosen from
                                    // `isMain` and the order number.
                                    nextIntent.putExtra("activity", nextActivityName);
                                    nextIntent.putExtra("zlecenie_kosztowe", zlecenieKosztowe);
                                    startActivity(nextIntent);
                                    // This screen listed nothing, so back from the next one must
                                    // not land here, where resuming would pick and open it again.
                                    if (displayedWarehouses.isEmpty()) finish();
                                }
                            }
                            break;
                        // Level 2 can only move on to level 3.
                        case 2:
                            if (response.body() != null) {
                                warehouse2Count = response.body().size();
                            }
                            if (warehouse2Count != 1) {
                                displayedWarehouses = response.body();
                                allWarehouses = response.body();
                                progressBar.setVisibility(View.GONE);
                                warehouseAdapter.clear();
                                warehouseAdapter.notifyDataSetChanged();
                                titleView.setText(selectedMenu.getLabel_Mag_2());
                            } else {
                                Warehouse.setWarehouse2(response.body().get(0));

                                if (warehouse2Count == 1 && selectedMenu.getIs_Mag_3() == 1) {
                                    checkWarehouses(mode, 3, String.valueOf(response.body().get(0).getMagazyn()), isMain);
                                } else {
                                    nextIntent.putExtra("activity", nextActivityName);
                                    nextIntent.putExtra("zlecenie_kosztowe", zlecenieKosztowe);
                                    startActivity(nextIntent);
                                    if (displayedWarehouses.isEmpty()) finish();
                                }
                            }
                            break;
                        // Level 3 is the last level, so a single entry always leads to
                        // `nextIntent`.
                        case 3:
                            if (response.body() != null) {
                                warehouse3Count = response.body().size();
                            }
                            if (warehouse3Count != 1) {
                                displayedWarehouses = response.body();
                                allWarehouses = response.body();
                                progressBar.setVisibility(View.GONE);
                                warehouseAdapter.clear();
                                warehouseAdapter.notifyDataSetChanged();
                                titleView.setText(selectedMenu.getLabel_Mag_3());
                            } else {
                                Warehouse.setWarehouse3(response.body().get(0));

                                if (warehouse3Count == 1) {
                                    nextIntent.putExtra("activity", nextActivityName);
                                    nextIntent.putExtra("zlecenie_kosztowe", zlecenieKosztowe);
                                    startActivity(nextIntent);
                                    if (displayedWarehouses.isEmpty()) finish();
                                }
                            }
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Warehouse>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(WarehouseChooseActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Every edit reruns the filter over `allWarehouses` with the whole current text.
     */
    public void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // `Filter` runs `performFiltering` off the main thread and `publishResults` back
                // on it, so the list changes a moment after typing.
                getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Matches the query against the names in `allWarehouses` and swaps the result into
     * `displayedWarehouses`.
     */
    public class WarehouseFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query returns the `allWarehouses` list itself, which restores the
            // full list.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Warehouse> tempList = new ArrayList<Warehouse>();

                // search content in warehouse list
                for (Warehouse warez : allWarehouses) {
                    // Names are lowercased, trimmed and stripped of all whitespace before
                    // matching, and so is the query. Example: "Magazyn
                    // Główny" becomes "magazyngłówny", so the query "zyngł" matches it.
                    if (warez.getNazwa().toLowerCase().trim().replaceAll("\\s+", "").contains(constraint.toString().toLowerCase().trim().replaceAll("\\s+", ""))) {
                        tempList.add(warez);
                    }
                }

                // Matches keep their order from `allWarehouses`.
                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                filterResults.count = allWarehouses.size();
                filterResults.values = allWarehouses;
            }

            return filterResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The result list replaces the field without a copy; the adapter reads it on the next
            // redraw.
            displayedWarehouses = (ArrayList<Warehouse>) filterResults.values;
            warehouseAdapter.notifyDataSetChanged();
        }
    }
}
