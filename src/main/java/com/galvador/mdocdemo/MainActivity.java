/*
 * Presents a two-level menu: a fixed main list picked by the owner value, and a warehouse-document
 * submenu fetched from the server when the first main entry is tapped. Picking a submenu entry
 * walks a chain set by that entry's flags: straight to AddingProduct when none are set, otherwise
 * an optional cost-order dialog, then either a client search or one to three warehouse requests.
 * Each warehouse request either opens a chooser or stores the single warehouse and moves on to the
 * next flagged level. Choices reach later screens through static setters on Menu, ZlecenieKosztowe
 * and Warehouse and through the selectedZlecenieGuid intent extra, while isMainMenu tells clicks
 * and the back key which list is showing.
 */
package com.galvador.mdocdemo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Menu;
import com.galvador.mdocdemo.Data.Warehouse;
import com.galvador.mdocdemo.Data.ZlecenieKosztowe;

import app.callback.LoginCallback;
import app.network.ApiService;
import app.network.ConfirmDialog;
import app.network.RetrofitFactory;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import retrofit2.Call;

/**
 * Implements Filterable so that getFilter can serve the search field of the cost-order dialog.
 */
public class MainActivity extends BaseActivity implements Filterable {


    /*INITIALIZE VARIABLES*/
    public static final String TAG4 = MainActivity.class.getSimpleName();
    /**
     * Replaced by a new adapter on every showMenuItems call.
     */
    public ArrayAdapter<Menu> menuAdapter;
    public ArrayAdapter<ZlecenieKosztowe> zlecenieAdapter;
    /**
     * Only subMenuItems gets an initial list; mainMenuItems is assigned in onCreate, and
     * subMenuItems is replaced by each server reply in loadWarehouseTypes.
     */
    public ArrayList<Menu> mainMenuItems, subMenuItems = new ArrayList<>();
    public ProgressBar progressBar;
    public ApiService apiService;
    /**
     * zlecenieList is what the dialog rows read and is swapped for filter results; allZlecenia
     * keeps the full reply, so every search starts from the whole list.
     */
    public List<ZlecenieKosztowe> zlecenieList = new ArrayList<>();
    public List<ZlecenieKosztowe> allZlecenia = new ArrayList<>();
    /**
     * Size of the last reply for each warehouse level; loadWarehouses sets each one before reading
     * it.
     */
    public int warehouse1Count, warehouse2Count, warehouse3Count;
    public ListView menuList;
    /**
     * Only selectedZlecenieGuid starts as ""; owner is set in onCreate. The empty GUID is what
     * gets passed on when no cost order was picked.
     */
    public String owner, selectedZlecenieGuid = "";
    /**
     * True while the main list is shown; it decides how a row click is read and whether back
     * returns to the main list or asks to log out.
     */
    public boolean isMainMenu = true;
    /**
     * Created on first use in getFilter and reused afterwards.
     */
    public ZlecenieFilter searchFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getIntent();
        owner = BaseActivity.getOwner2(this);
        Log.i("OWNER", owner);
        // "MARINE" gets four entries with no orders or production orders, and any other owner gets
        // six; "Magazyn" sits at position 0 in both, which setupItemClicks relies on.
        switch (owner) {
            case "MARINE": {
                // The symbols ZAM, TOW, INW, DOK and ZLE used here match the cases in
                // openMenuItem, and the colour strings must be ones Color.parseColor accepts,
                // since showMenuItems parses them.
                mainMenuItems = new ArrayList<Menu>() {{
                    add(new Menu("Magazyn", "#A44D3A", "white", "", true, "MAG"));
                    add(new Menu("Inwentaryzacja", "#333330", "white", "", true, "INW"));
                    add(new Menu("Towary", "#375980", "white", "", true, "TOW"));
                    add(new Menu("Dokumenty", "gray", "white", "", true, "DOK"));
                }};

                break;
            }
            default: {
                mainMenuItems = new ArrayList<Menu>() {{
                    add(new Menu("Magazyn", "#A44D3A", "white", "", true, "MAG"));
                    add(new Menu("Zamówienia", "#A47B4E", "white", "", true, "ZAM"));
                    add(new Menu("Zlecenia produkcyjne", "#909152", "white", "", true, "ZLE"));
                    add(new Menu("Inwentaryzacja", "#333330", "white", "", true, "INW"));
                    add(new Menu("Towary", "#375980", "white", "", true, "TOW"));
                    add(new Menu("Dokumenty", "gray", "white", "", true, "DOK"));
                }};

                break;
            }
        }


        // apiService must exist before any request below, and initViews must run before
        // showMenuItems and setupItemClicks, which both use menuList.
        apiService = RetrofitFactory.createRetrofit(this).create(ApiService.class);
        initViews();
        /*Load menu items*/
        showMenuItems(mainMenuItems);

        /*Trigger item clicks*/
        setupItemClicks();
    }

    @Override
    public void onBackPressed() {
        // On the submenu, back returns to the main list instead of leaving the screen.
        if (!isMainMenu) {
            isMainMenu = true;
            showMenuItems(mainMenuItems);
        } else {
            //* SHOW ALERT */
            ConfirmDialog dialog = new ConfirmDialog(this, false, "Uwaga!", "Czy chcesz się wylogować ?",
                    "Nie!", (dialog1, which) -> dialog1.dismiss(),
                    "Tak, wyloguj!", (dialog12, which) -> {
                // Logout sends the stored database and port along with the session; LoginCallback
                // receives the reply together with the dialog.
                JsonObject params = new JsonObject();
                params.addProperty("db", BaseActivity.getDb(MainActivity.this));
                params.addProperty("port", BaseActivity.getPort(MainActivity.this));
                apiService.logout(BaseActivity.getSession(this), params).enqueue(new LoginCallback(this, dialog12));
            });
            dialog.show();
        }
    }


    /** The server ended the session: the main screen closes and the user is back at login. */
    public static void onLoginSuccess(MainActivity activity) {
        activity.finish();
    }

    /** The logout request failed: the user stays logged in and is told so. */
    public static void onLoginFailure(MainActivity activity) {
        Toast.makeText(activity, "Nie udało się wylogować, spróbuj ponownie", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow goes through onBackPressed, so it also leaves the submenu or asks
        // to log out.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /*INIT ALL VIEWS FROM LAYOUT*/
    public void initViews() {
        menuList = findViewById(R.id.mainMenu);
        progressBar = findViewById(R.id.loading);
    }

    /*SHOW MENU ELEMENTS - HELPER METHOD*/
    public void showMenuItems(final ArrayList<Menu> items) {
        // List equals compares elements in order, so the main title shows for the main list and
        // any other list gets the warehouse title.
        setTitle(items.equals(mainMenuItems) ? "Menu główne" : "Menu magazyn");
        // Resource id 0 is passed because getView inflates its own row layout.
        menuAdapter = new ArrayAdapter<Menu>(this, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Menu item = items.get(position);
                if (convertView == null) {
                    // A recycled row is reused, and a new one is inflated only when none is given.
                    convertView = getLayoutInflater().inflate(R.layout.item_one_tv, null);
                }
                TextView tv = convertView.findViewById(R.id.tvWarez);
                TextView tvSmall = convertView.findViewById(R.id.tvWarezSmall);
                RelativeLayout layoutMenu = convertView.findViewById(R.id.layoutMenu);
                // The cast requires the row background to be a GradientDrawable; mutate gives this
                // row its own copy, so recolouring it does not tint the other rows sharing the
                // drawable.
                GradientDrawable bgShape = (GradientDrawable) layoutMenu.getBackground().mutate();
                // Color.parseColor throws on a string it cannot parse, so every colour in the
                // list, including ones from the server, must be valid.
                bgShape.setColor(Color.parseColor(item.getColor_BG()));
                tv.setTextColor(Color.parseColor(item.getColor_FG()));
                tv.setText(item.getDescr_Short());
                tvSmall.setText(item.getDescr_Long());
                tvSmall.setTextColor(Color.parseColor(item.getColor_FG()));
                return convertView;
            }
        };
        menuList.setAdapter(menuAdapter);

    }

    /*MENU ON ITEM CLICK HANDLER*/
    public void setupItemClicks() {
        menuList.setOnItemClickListener((parent, view, position, id) -> {

            // On the main list, position 0 fetches the warehouse submenu over the network and
            // every other position opens its screen at once.
            if (isMainMenu) {
                if (position == 0) {
                    loadWarehouseTypes();
                } else {
                    /*OPEN SELECTED ITEM*/
                    openMenuItem(mainMenuItems.get(position));
                }
            } else {
                /*CHOOSE TYPE AND OPEN NEXT*/
                Menu.setSelectedMenu(subMenuItems.get(position));
                // A new document starts without the cost order chosen for an earlier one.
                ZlecenieKosztowe.setSelectedZlecenieKosztowe(null);
                selectedZlecenieGuid = "";
                /*CHOOSE ACTIVITY*/
                proceedWithSelectedMenu();
            }

        });

    }

    /**
     * Fetches the document types for the warehouse submenu; the reply replaces subMenuItems and
     * flips isMainMenu to false.
     */
    public void loadWarehouseTypes() {
        JsonObject params2 = new JsonObject();
        params2.addProperty("guid", "");
        params2.addProperty("mode", "MOB.MENU->Magazynowe->Rodzaje");
        params2.addProperty("db", BaseActivity.getDb(MainActivity.this));
        params2.addProperty("port", BaseActivity.getPort(MainActivity.this));
        progressBar.setVisibility(View.VISIBLE);
        apiService.getMenu(BaseActivity.getSession(this), params2).enqueue(new Callback<ArrayList<Menu>>() {
            @Override
            public void onResponse(Call<ArrayList<Menu>> call, Response<ArrayList<Menu>> response) {
                try {
                    // Error codes 2 and 3 close the screen. The submenu is shown only from the
                    // catch branch, so it is reached when reading the first element throws: a null
                    // body leads to the toast and the main list, and an empty list shows an empty
                    // submenu. A first element whose code reads without throwing and is neither 2
                    // nor 3 leaves the screen unchanged.
                    if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                        Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                        finish();
                    }
                } catch (Exception e) {
                    Log.i("getZamowienia", "Wszystko ok, brak DBINFO");
                    //* SHOW MENU */
                    if (response.body() != null) {
                        subMenuItems = response.body();
                        showMenuItems(subMenuItems);
                        isMainMenu = false;
                    } else {
                        Toast.makeText(MainActivity.this, "Brak możliwości tworzenia dokumentów", Toast.LENGTH_SHORT).show();
                        showMenuItems(mainMenuItems);
                        isMainMenu = true;
                    }
                }
                // The spinner is hidden on every response path, including after finish.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<Menu>> call, Throwable t) {
                // On a network failure the user is put back on the main list.
                Toast.makeText(MainActivity.this, "Wystąpił błąd, spróbuj ponownie", Toast.LENGTH_SHORT).show();
                showMenuItems(mainMenuItems);
                isMainMenu = true;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stores the chosen entry, then starts the screen for its symbol; "MAG" has no case because
     * position 0 goes to loadWarehouseTypes instead, and any unknown symbol opens nothing.
     */
    public void openMenuItem(Menu startMenuItem) {
        Menu.setSelectedMenu(startMenuItem);
        int menuIndex = mainMenuItems.indexOf(startMenuItem) + 100;
        Intent intent;
        switch (startMenuItem.getSymb()) {
            case "ZAM":
                intent = new Intent(this, OrderSearchActivity.class);
                startActivity(intent);

                break;
            case "TOW":
                intent = new Intent(this, TowarInfoActivity.class);
                startActivity(intent);
                break;
            case "INW":
                intent = new Intent(this, InventChooseActivity.class);
                startActivity(intent);

                break;
            case "DOK":
                intent = new Intent(this, DocumentsActivity.class);
                startActivity(intent);

                break;
            case "ZLE":
                intent = new Intent(this, ProdOrderChooseActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * Adds the four flags to decide whether any warehouse or client step is needed. For example,
     * flags 0,0,0,0 give 0 and go straight to AddingProduct, while 1,0,0,0 give 1 and go on to the
     * cost-order check.
     */
    public void proceedWithSelectedMenu() {

        Menu menu = Menu.getSelectedMenu();
        int mag1 = menu.getIs_Mag_1(),
                mag2 = menu.getIs_Mag_2(),
                mag3 = menu.getIs_Mag_3(),
                mag4 = menu.getIs_Kontrah();
        int sum = mag1 + mag2 + mag3 + mag4;
        if (sum == 0) {
            Intent intent = new Intent(MainActivity.this, AddingProduct.class);
            intent.putExtra("activity", "main");
            startActivity(intent);
        } else {
            /*GET ZLECENIA KOSZTOWE*/
            if (menu.getCzyZleceniaKosztowe() == 0) {
                // With the cost-order flag at 0 the dialog is skipped; otherwise the list is
                // loaded, and picking an item or pressing the skip button later calls
                // openNextScreen.
                openNextScreen();
            } else {
                loadZlecenia();
            }
        }
    }

    /**
     * Starts only the first flagged step, checked in this order: client, level 1, level 2, level
     * 3. Later warehouse levels are chained inside loadWarehouses. If no flag equals 1, nothing
     * happens.
     */
    public void openNextScreen() {
        Menu menu = Menu.getSelectedMenu();
        String mode = "MOB.MENU->Magazynowe->Rodzaje->Magazyn";
        if (menu.getIs_Kontrah() == 1) {
            Intent intent = new Intent(MainActivity.this, ClientsSearchActivity.class);
            intent.putExtra("activity", "main");
            // Holds "" when no cost order was picked.
            intent.putExtra("zlecenie_kosztowe", selectedZlecenieGuid);
            startActivity(intent);
        } else if (menu.getIs_Mag_1() == 1) {
            loadWarehouses(mode, 1, "");
        } else if (menu.getIs_Mag_2() == 1) {
            loadWarehouses(mode, 2, "");
        } else if (menu.getIs_Mag_3() == 1) {
            loadWarehouses(mode, 3, "");
        }
    }

    /**
     * Fetches the cost orders for the selected entry's rodzaj; the reply fills both lists and
     * opens the dialog.
     */
    public void loadZlecenia() {
        progressBar.setVisibility(View.VISIBLE);
        JsonObject params = new JsonObject();
        params.addProperty("guid", "");
        params.addProperty("rodzaj", Menu.getSelectedMenu().getRodzaj());
        params.addProperty("db", BaseActivity.getDb(MainActivity.this));
        params.addProperty("port", BaseActivity.getPort(MainActivity.this));
        params.addProperty("params", "");
        apiService.getCostOrders(BaseActivity.getSession(this), params).enqueue(new Callback<List<ZlecenieKosztowe>>() {
            @Override
            public void onResponse(Call<List<ZlecenieKosztowe>> call, Response<List<ZlecenieKosztowe>> response) {
                Log.i(TAG4, "onResponse: " + response.body());
                // A null body goes to onFailure with the HTTP message, which also hides the
                // spinner and shows the toast.
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                progressBar.setVisibility(View.GONE);
                try {
                    // As in loadWarehouseTypes, the dialog opens only from the catch branch; an
                    // empty reply throws on get(0) and opens a dialog with no rows.
                    if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                        Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                        finish();
                    }
                } catch (Exception e) {
                    /*Z ZLECENIAMI*/
                    zlecenieList = response.body();
                    // Both fields point at the same list object. The filter never changes it, and
                    // only ever assigns a different list to zlecenieList.
                    allZlecenia = response.body();
                    showZlecenieDialog();
                }

            }

            @Override
            public void onFailure(Call<List<ZlecenieKosztowe>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Builds a search dialog over the cost orders; clicking or long-clicking a row stores the
     * choice and continues, and the negative button continues without one.
     */
    public void showZlecenieDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.CustomDialogTheme));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.zlecenia_kosztowe_alert, null);
        builderSingle.setView(view);
        EditText searchField = view.findViewById(R.id.findZlecenie);
        ListView recyclerView = view.findViewById(R.id.zlecenieItems);
        // getCount and getView read the zlecenieList field rather than the list passed here, so
        // after publishResults assigns a new list, notifyDataSetChanged shows it.
        zlecenieAdapter = new ArrayAdapter<ZlecenieKosztowe>(MainActivity.this, 0, zlecenieList) {
            @Override
            public void notifyDataSetChanged() {
                Log.i("NOTIFY", "NOTIFY");
                Log.i("NOTIFY: ", String.valueOf(zlecenieList.size()));
                Log.i("NOTIFY T: ", String.valueOf(allZlecenia.size()));
                super.notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return zlecenieList.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ZlecenieKosztowe item = zlecenieList.get(position);

                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_tv_below, null);
                }
                TextView tv1 = convertView.findViewById(R.id.tvNazwa);
                TextView tv2 = convertView.findViewById(R.id.tvIlosc);
                tv1.setText(item.getNr_zlecenia());
                tv2.setText(item.getOpis());
                return convertView;
            }
        };
        recyclerView.setAdapter(zlecenieAdapter);
        // A long click does the same as a plain click: it shows the description, stores the order
        // statically, keeps its GUID for the intent extras and continues.
        recyclerView.setOnItemLongClickListener((parent, view1, position, id) -> {
            Toast.makeText(MainActivity.this, zlecenieList.get(position).getOpis(), Toast.LENGTH_LONG).show();
            ZlecenieKosztowe.setSelectedZlecenieKosztowe(zlecenieList.get(position));
            selectedZlecenieGuid = zlecenieList.get(position).getGUID();
            openNextScreen();
            return true;
        });
        recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(MainActivity.this, zlecenieList.get(position).getOpis(), Toast.LENGTH_LONG).show();
                ZlecenieKosztowe.setSelectedZlecenieKosztowe(zlecenieList.get(position));
                selectedZlecenieGuid = zlecenieList.get(position).getGUID();
                openNextScreen();
            }
        });
        // Lets the user go on without a cost order.
        builderSingle.setNegativeButton("Bez zlecenia kosztowego", (dialog, which) -> {
            ZlecenieKosztowe.setSelectedZlecenieKosztowe(null);
            selectedZlecenieGuid = "";
            dialog.dismiss();
            openNextScreen();
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Uses the activity's filter, which always searches allZlecenia; Filter runs
                // performFiltering off the main thread and publishResults back on it.
                getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        AlertDialog alertDialog = builderSingle.create();
        // Not cancelable, so back or a tap outside does not close it; the user must pick a row or
        // press the skip button.
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Zlecenie kosztowe do " + Menu.getSelectedMenu().getDescr_Short());
        // Opens the keyboard at once for the search field.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
    }

    /**
     * ogolny is the base mode, wareID the level 1 to 3, and selectedMag the warehouse picked at
     * the level before. For example, base mode plus level 2 sends mode
     * "MOB.MENU->Magazynowe->Rodzaje->Magazyn.2".
     */
    public void loadWarehouses(String ogolny, final int wareID, final String selectedMag) {
        final Menu menu = Menu.getSelectedMenu();
        progressBar.setVisibility(View.VISIBLE);
        JsonObject params3 = new JsonObject();
        params3.addProperty("mode", ogolny + "." + wareID);
        params3.addProperty("ware", wareID);
        params3.addProperty("guid", "");
        params3.addProperty("rodzaj", Menu.getSelectedMenu().getRodzaj());
        // Is "" on the first request from openNextScreen; chained calls pass the previous level's
        // getMagazyn value as text.
        params3.addProperty("selectedMag", selectedMag);
        params3.addProperty("db", BaseActivity.getDb(MainActivity.this));
        params3.addProperty("port", BaseActivity.getPort(MainActivity.this));

        apiService.getWarehouses(BaseActivity.getSession(this), params3).enqueue(new Callback<ArrayList<Warehouse>>() {
            @Override
            public void onResponse(Call<ArrayList<Warehouse>> call, Response<ArrayList<Warehouse>> response) {
                Log.i(TAG4, "onResponse: " + response.body());
                // A null body is sent to onFailure, so the count checks below always see a list.
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                progressBar.setVisibility(View.GONE);

                try {
                    // Warehouses are handled only in the catch branch; an empty list throws on
                    // get(0) and reaches the isEmpty check below.
                    if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                        Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                        finish();
                    }
                } catch (Exception e) {
                    /*Z MAGAZYNAMI*/
                    final int warezID = wareID;
                    // The spinner is already hidden, so returning here just leaves the user on the
                    // submenu.
                    if (response.body().isEmpty()) {
                        Toast.makeText(MainActivity.this, "Brak magazynów dla wybranego dokumentu", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    switch (warezID) {
                        case 1:
                            // A null body went to onFailure above, so the count is always this reply's.
                            if (response.body() != null) {
                                warehouse1Count = response.body().size();
                            }
                            // More than one warehouse hands the choice to WarehouseChooseActivity.
                            // Exactly one is stored and the chain goes on to the next flagged
                            // level, with its id sent as selectedMag. An empty list is reported
                            // above and reaches no get(0).
                            if (warehouse1Count > 1) {
                                /* JEST >1, WYBIERZ */
                                Intent intent = new Intent(MainActivity.this, WarehouseChooseActivity.class);
                                intent.putExtra("activity", "main");
                                intent.putExtra("ware", String.valueOf(warezID));
                                intent.putExtra("selectedWare", selectedMag);
                                intent.putExtra("zlecenie_kosztowe", selectedZlecenieGuid);
                                startActivity(intent);
                            } else {
                                /*TYLKO 1, PRZYPISZ I CZESC DALEJ*/
                                Warehouse.setWarehouse1(response.body().get(0));

                                /* CZY SĄ KOLEJNE MAG ? */
                                if (warehouse1Count == 1 && menu.getIs_Mag_2() == 1) {
                                    loadWarehouses(ogolny, 2, String.valueOf(response.body().get(0).getMagazyn()));
                                } else if (warehouse1Count == 1 && menu.getIs_Mag_3() == 1) {
                                    // Level 2 is skipped when not flagged. For example, flags
                                    // mag1=1, mag2=0, mag3=1 with one level-1 warehouse go
                                    // straight to a level-3 request.
                                    loadWarehouses(ogolny, 3, String.valueOf(response.body().get(0).getMagazyn()));
                                } else {
                                /* JUZ CHODZ DALEJ*/
                                    Intent intent = new Intent(MainActivity.this, AddingProduct.class);
                                    intent.putExtra("activity", "main");
                                    intent.putExtra("zlecenie_kosztowe", selectedZlecenieGuid);
                                    startActivity(intent);
                                }

                            }

                            break;

                        // Same rules as level 1, with level 3 as the only further level to chain
                        // to.
                        case 2:
                            if (response.body() != null) {
                                warehouse2Count = response.body().size();
                            }
                            if (warehouse2Count > 1) {
                                /* JEST >1, WYBIERZ */
                                Intent intent = new Intent(MainActivity.this, WarehouseChooseActivity.class);
                                intent.putExtra("activity", "main");
                                intent.putExtra("ware", String.valueOf(warezID));
                                intent.putExtra("selectedWare", selectedMag);
                                intent.putExtra("zlecenie_kosztowe", selectedZlecenieGuid);
                                startActivity(intent);
                            } else {
                                /*TYLKO 1, PRZYPISZ I CZESC DALEJ*/
                                Warehouse.setWarehouse2(response.body().get(0));

                                /* CZY SĄ KOLEJNE MAG ? */
                                if (warehouse2Count == 1 && menu.getIs_Mag_3() == 1) {
                                    loadWarehouses(ogolny, 3, String.valueOf(response.body().get(0).getMagazyn()));
                                } else {
                                /* JUZ CHODZ DALEJ*/
                                    Intent intent = new Intent(MainActivity.this, AddingProduct.class);
                                    intent.putExtra("activity", "main");
                                    intent.putExtra("zlecenie_kosztowe", selectedZlecenieGuid);
                                    startActivity(intent);
                                }

                            }
                            break;

                        // The last level: a single warehouse is stored and no further request is
                        // made.
                        case 3:
                            if (response.body() != null) {
                                warehouse3Count = response.body().size();
                            }
                            if (warehouse3Count > 1) {
                                /* JEST >1, WYBIERZ */
                                Intent intent = new Intent(MainActivity.this, WarehouseChooseActivity.class);
                                intent.putExtra("activity", "main");
                                intent.putExtra("ware", String.valueOf(warezID));
                                intent.putExtra("selectedWare", selectedMag);
                                intent.putExtra("zlecenie_kosztowe", selectedZlecenieGuid);
                                startActivity(intent);
                            } else {
                                /*TYLKO 1, PRZYPISZ I CZESC DALEJ*/
                                Warehouse.setWarehouse3(response.body().get(0));
                                // For level 3 only a count of exactly 1 goes on; a count of 0 or
                                // less never gets here, as an empty list is reported above.
                                if (warehouse3Count == 1) {
                                /* JUZ CHODZ DALEJ*/
                                    Intent intent = new Intent(MainActivity.this, AddingProduct.class);
                                    intent.putExtra("activity", "main");
                                    intent.putExtra("zlecenie_kosztowe", selectedZlecenieGuid);
                                    startActivity(intent);
                                }

                            }
                            break;
                    }

                }
            }

            @Override
            public void onFailure(Call<ArrayList<Warehouse>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public Filter getFilter() {
        if (searchFilter == null) {
            searchFilter = new ZlecenieFilter();
        }
        return searchFilter;
    }

    /**
     * Matches a query as a lower-case substring of either the order number or the description.
     */
    public class ZlecenieFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filteredResults = new FilterResults();
            //*IF CONSTRAINTS ISNT NULL***//*
            if (constraint != null && constraint.length() > 0) {
                ArrayList<ZlecenieKosztowe> filtredArray = new ArrayList<>();
                for (ZlecenieKosztowe item : allZlecenia) {
                    // The query is lower-cased and trimmed, so "AB " matches the number "zl-ab1"
                    // after it is lower-cased too.
                    String query = constraint.toString().toLowerCase().trim();
                    String zleceniePart = item.getNr_zlecenia().toLowerCase().trim(),
                            opis = item.getOpis().toLowerCase().trim();
                    //* WARUNKI, JAK COS ZAWIERA TO ADD*/
                    if (zleceniePart.contains(query)
                            || opis.contains(query)) {
                        Log.i("FILTER", "ZNALAZLEM " + item.getOpis());

                        filtredArray.add(item);
                    }
                }
                //* RESULTS UDOSTEPNIAJA LISTE I COUNT */
                filteredResults.count = filtredArray.size();
                filteredResults.values = filtredArray;
            } else {
                // An empty or null query returns the full list object itself, which restores every
                // row.
                filteredResults.count = allZlecenia.size(); //ORYGINALNA LISTA
                filteredResults.values = allZlecenia;
            }
            return filteredResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            //* POKAZ TE WYNIKI Z FILTRA *//*
            zlecenieList = (ArrayList<ZlecenieKosztowe>) filterResults.values;
            zlecenieAdapter.notifyDataSetChanged();
        }

    }

}
