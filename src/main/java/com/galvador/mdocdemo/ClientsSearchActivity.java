/*
 * Lets the user type a client name, searches the server for matching clients once typing pauses
 * for a second, and lists the results. Tapping a client stores it as the selected client and
 * routes on the "activity" extra this screen was started with. For prod_search it opens
 * ProdOrderActivity. Otherwise it walks warehouse levels 1 to 3 enabled on the chosen menu and
 * asks the server for each level's warehouses: a level with one warehouse is stored and the next
 * enabled level is requested, while a level with several hands off to WarehouseChooseActivity. The
 * fields menu, targetIntent and targetActivity are set before each warehouse request and read back
 * in its callback.
 */
package com.galvador.mdocdemo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Client;
import com.galvador.mdocdemo.Data.Menu;
import com.galvador.mdocdemo.Data.Order;
import com.galvador.mdocdemo.Data.Warehouse;

import app.network.ApiService;
import app.network.RetrofitFactory;

import com.google.gson.JsonObject;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import retrofit2.Call;

public class ClientsSearchActivity extends BaseActivity {

    /**
     * Tag read through getLogTag from inside the Retrofit callbacks.
     */
    public static final String TAG3 = ClientsSearchActivity.class.getSimpleName();
    /**
     * Shared by the key listener and the text watcher; clearing all of its messages cancels any
     * search still waiting to run.
     */
    public Handler handler = new Handler();
    public ArrayAdapter<Client> clientAdapter;
    public Menu menu = null;
    /**
     * Size of the latest reply for warehouse levels 1, 2 and 3; a count above 1 sends the user to
     * the chooser screen for that level.
     */
    public int warehouse1Count, warehouse2Count, warehouse3Count;
    /**
     * Screen to open once warehouse selection is done, set at the start of each loadWarehouses
     * call from isMain and reused by the nested calls for later levels.
     */
    public Intent targetIntent = null;
    /**
     * Value passed as the "activity" extra to both the chooser screen and the final target screen:
     * "main" or "order_search".
     */
    public String targetActivity = null;

    public static String getLogTag() {
        return TAG3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clients_search);

        // Inicjalizacja serwisu API
        apiService = RetrofitFactory.createRetrofit(this).create(ApiService.class);
        setTitle("Wybierz kontrahenta");

        // Inicjalizacja widoków
        initViews();
        // setupListeners uses clientNameEdit and clientListView, so initViews must run first or
        // the listener setup would hit null views.
        setupListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button behaves like Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initViews() {
        clientListView = findViewById(R.id.clientList);
        clientNameEdit = findViewById(R.id.editClientName);
        loadingBar = findViewById(R.id.loading);
    }

    public void setupListeners() {
        // Obsługa klawiatury
        clientNameEdit.setOnKeyListener((v, keyCode, event) -> {
            // A key event and a text change both restart the same one-second timer, so a search
            // runs only after typing has paused for a second.
            handler.removeCallbacksAndMessages(null);  // Usuwanie poprzednich opóźnień
            handler.postDelayed(() -> {
                // Needs at least two characters: "a" starts no search, "ab" does.
                if (clientNameEdit.getText().toString().length() > 1) {
                    searchClients(clientNameEdit.getText().toString(), clientNameEdit.getText().length());
                }
            }, 1000);  // 1000 ms = 1 sekunda opóźnienia
            return false;  // Zwróć false, aby nie blokować innych zdarzeń
        });

        // Obsługa wpisywania tekstu, z opóźnieniem
        clientNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Usunięcie wszystkich wcześniejszych opóźnień
                handler.removeCallbacksAndMessages(null);
            }

            // onTextChanged has just cleared any pending search, so only the search posted for the
            // latest edit survives the delay.
            @Override
            public void afterTextChanged(Editable s) {
                // Uruchomienie opóźnienia po zakończeniu wpisywania
                handler.postDelayed(() -> {
                    if (clientNameEdit.getText().toString().length() > 1) {
                        searchClients(clientNameEdit.getText().toString(), clientNameEdit.getText().length());
                    }
                }, 1000);  // 1000 ms = 1 sekunda opóźnienia
            }
        });

        // The position indexes clients, which each search reply replaces, so it matches the rows
        // the adapter is showing.
        clientListView.setOnItemClickListener((parent, view, position, id) -> onClientSelected(clients.get(position)));
    }

    /**
     * Sends db, port and the typed name with the session to getClients. A length below 2 instead
     * empties the current results and refreshes the adapter, if one has been built.
     */
    public void searchClients(String name, int length) {
        if (length > 1) {
            loadingBar.setVisibility(View.VISIBLE);
            JsonObject json = new JsonObject();
            json.addProperty("db", getDb(this));
            json.addProperty("port", getPort(this));
            json.addProperty("name", name);
            apiService.getClients(getSession(this),json).enqueue(new Callback<List<Client>>() {
                @Override
                public void onResponse(Call<List<Client>> call, Response<List<Client>> response) {
                    Log.i(getLogTag(), "onResponse: " + response.body());
                    try {
                        // Error code 2 or 3 on the first returned entry means the session is
                        // missing or has expired, and the screen closes.
                        if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                            Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                            finish();
                        }
                    } catch (Exception e) {
                        if (response.body() != null) {
                            clients = response.body();
                            showClients(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<Client>> call, Throwable t) {
                    // Only the spinner is hidden on failure; the earlier results stay on screen.
                    loadingBar.setVisibility(View.GONE);
                }
            });
        } else {
            if (clients.size() > 0 && clientAdapter != null) {
                // showClients builds the adapter over the same list object stored in clients, so
                // clearing it empties the adapter's data too.
                clients.clear();
                clientAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Routes on the "activity" extra: order_search and order_search_sub use the order-summary
     * menu, prod_search opens the production order screen, and any other value uses the main menu.
     */
    public void onClientSelected(Client item) {
        Client.setSelectedClient(item);
        Intent mainIntnet = getIntent();
        if (mainIntnet.getStringExtra("activity").equals("order_search") || mainIntnet.getStringExtra("activity").equals("order_search_sub")) {
            proceedAfterSelection(false);
        } else if (mainIntnet.getStringExtra("activity").equals("prod_search")) {
            openProdOrder();
        } else {
            proceedAfterSelection(true);
        }
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Starts the warehouse chain at the lowest enabled level, checking 1, then 2, then 3. With no
     * level enabled, the target screen opens at once with its "activity" extra.
     */
    public void proceedAfterSelection(boolean isMain) {
        if (isMain) {
            Menu menu = Menu.getSelectedMenu();
            String mode = "MOB.MENU->Magazynowe->Rodzaje->Magazyn";
            if (menu.getIs_Mag_1() == 1) {
                loadWarehouses(mode, 1, "", true);
            } else if (menu.getIs_Mag_2() == 1) {
                loadWarehouses(mode, 2, "", true);
            } else if (menu.getIs_Mag_3() == 1) {
                loadWarehouses(mode, 3, "", true);
            } else {
                Intent intent = new Intent(this, AddingProduct.class);
                intent.putExtra("activity", "main");
                startActivity(intent);
            }
        } else {
            Menu menu = Menu.getSelectedOrderSumMenu();
            String mode = "MOB.MENU->Realizacja.Zam->Rodzaje->Magazyn";
            if (menu.getIs_Mag_1() == 1) {
                loadWarehouses(mode, 1, "", false);
            } else if (menu.getIs_Mag_2() == 1) {
                loadWarehouses(mode, 2, "", false);
            } else if (menu.getIs_Mag_3() == 1) {
                loadWarehouses(mode, 3, "", false);
            } else {
                Intent intent = new Intent(this, OrderActivity.class);
                intent.putExtra("activity", "order_search");
                startActivity(intent);
            }
        }
    }

    /**
     * Requests the warehouses for one level and carries on in the callback. selectedMag holds the
     * warehouse number picked at the previous level and is empty for the first. isMain picks the
     * menu, the target screen, its "activity" extra and whether an order GUID is sent.
     */
    public void loadWarehouses(String mode, int ware, String selectedMag, boolean isMain) {
        if (isMain) {
            menu = Menu.getSelectedMenu();
            targetIntent = new Intent(this, AddingProduct.class);
            targetActivity = "main";
        } else {
            menu = Menu.getSelectedOrderSumMenu();
            targetIntent = new Intent(this, OrderActivity.class);
            targetActivity = "order_search";
        }
        loadingBar.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        // The level is appended to the mode; for example, level 2 on the main branch sends
        // "MOB.MENU->Magazynowe->Rodzaje->Magazyn.2".
        json.addProperty("mode", mode + "." + ware);
        json.addProperty("ware", ware);
        // On the order-summary branch a selected order must exist, because its GUID is read here.
        json.addProperty("guid", isMain ? "" : Order.getSelectedOrder().getGUID());
        json.addProperty("rodzaj", isMain ? Menu.getSelectedMenu().getRodzaj() : Menu.getSelectedOrderSumMenu().getRodzaj());
        json.addProperty("selectedMag", selectedMag);

        apiService.getWarehouses(getSession(this),json).enqueue(new Callback<ArrayList<Warehouse>>() {
            @Override
            public void onResponse(Call<ArrayList<Warehouse>> call, Response<ArrayList<Warehouse>> response) {
                Log.i(getLogTag(), "onResponse: " + response.body());
                // A null body goes through onFailure with the response message, which hides the
                // spinner and shows a toast.
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                loadingBar.setVisibility(View.GONE);
                try {
                    // Error code 2 or 3 on the first entry means no session or an expired one, and
                    // the screen closes.
                    if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                        Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                        finish();
                    }
                } catch (Exception e) {
                    // An empty reply also lands here, because get(0) throws on it. It is reported
                    // with a toast and no further level is requested.
                    if (response.body().isEmpty()) {
                        Toast.makeText(ClientsSearchActivity.this, "Brak magazynów dla wybranego dokumentu", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // ware is the level that was just requested, so each case stores its own count
                    // and warehouse.
                    switch (ware) {
                        case 1:
                            // A null body went to onFailure and an empty list was reported above,
                            // so the get(0) below has an entry to read.
                            if (response.body() != null) warehouse1Count = response.body().size();
                            // With several warehouses the chooser screen takes over, receiving the
                            // level as a string and the warehouse picked at the previous level.
                            if (warehouse1Count > 1) {
                                Intent intent = new Intent(ClientsSearchActivity.this, WarehouseChooseActivity.class);
                                intent.putExtra("activity", targetActivity);
                                intent.putExtra("ware", "1");
                                intent.putExtra("selectedWare", selectedMag);
                                startActivity(intent);
                            } else {
                                // A single warehouse is stored as level 1, and the next enabled
                                // level is requested with its number as selectedMag. Level 2 wins
                                // over 3. For example, warehouse 5 with only level 3 enabled calls
                                // loadWarehouses(mode, 3, "5", isMain).
                                Warehouse.setWarehouse1(response.body().get(0));
                                if (warehouse1Count == 1 && menu.getIs_Mag_2() == 1) {
                                    loadWarehouses(mode, 2, String.valueOf(response.body().get(0).getMagazyn()), isMain);
                                } else if (warehouse1Count == 1 && menu.getIs_Mag_3() == 1) {
                                    loadWarehouses(mode, 3, String.valueOf(response.body().get(0).getMagazyn()), isMain);
                                } else {
                                    // No later level is enabled, so selection ends and the target
                                    // screen opens.
                                    targetIntent.putExtra("activity", targetActivity);
                                    startActivity(targetIntent);
                                }
                            }
                            break;
                        case 2:
                            // Level 2 works like level 1, but only level 3 can follow it.
                            if (response.body() != null) warehouse2Count = response.body().size();
                            if (warehouse2Count > 1) {
                                Intent intent = new Intent(ClientsSearchActivity.this, WarehouseChooseActivity.class);
                                intent.putExtra("activity", targetActivity);
                                intent.putExtra("ware", "2");
                                intent.putExtra("selectedWare", selectedMag);
                                startActivity(intent);
                            } else {
                                Warehouse.setWarehouse2(response.body().get(0));
                                if (warehouse2Count == 1 && menu.getIs_Mag_3() == 1) {
                                    loadWarehouses(mode, 3, String.valueOf(response.body().get(0).getMagazyn()), isMain);
                                } else {
                                    targetIntent.putExtra("activity", targetActivity);
                                    startActivity(targetIntent);
                                }
                            }
                            break;
                        case 3:
                            if (response.body() != null) warehouse3Count = response.body().size();
                            if (warehouse3Count > 1) {
                                Intent intent = new Intent(ClientsSearchActivity.this, WarehouseChooseActivity.class);
                                intent.putExtra("activity", targetActivity);
                                intent.putExtra("ware", "3");
                                intent.putExtra("selectedWare", selectedMag);
                                startActivity(intent);
                            } else {
                                Warehouse.setWarehouse3(response.body().get(0));
                                // For level 3, only a count of exactly 1 opens the target screen: a
                                // count of 0 never gets here, as an empty list is reported above.
                                if (warehouse3Count == 1) {
                                    targetIntent.putExtra("activity", targetActivity);
                                    startActivity(targetIntent);
                                }
                            }

                            break;
                    }
                }

            }

            @Override
            public void onFailure(Call<ArrayList<Warehouse>> call, Throwable t) {
                // The message comes from the Throwable, which is the response message when a null
                // body was passed in.
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(ClientsSearchActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the production order screen with "prod_search" as its "activity" extra.
     */
    public void openProdOrder() {
        Intent intentProdOrder = new Intent(ClientsSearchActivity.this, ProdOrderActivity.class);
        intentProdOrder.putExtra("activity", "prod_search");
        startActivity(intentProdOrder);
    }

    /**
     * Builds a new adapter over list on each reply and swaps it into the ListView. Each row shows
     * the client's LK_Text in item_medium_tv, reusing a recycled row view when one is given.
     */
    public void showClients(final List<Client> list) {
        clientAdapter = new ArrayAdapter<Client>(this, 0, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Client item = list.get(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_medium_tv, null);
                }
                TextView tv = convertView.findViewById(R.id.tvWarez);
                tv.setText(item.getLK_Text());
                return convertView;
            }
        };
        // The spinner shown by searchClients is hidden here on success, once the list is ready.
        loadingBar.setVisibility(View.GONE);
        clientListView.setAdapter(clientAdapter);
    }

    public ProgressBar loadingBar;
    public ListView clientListView;
    public EditText clientNameEdit;
    public ApiService apiService;
    /**
     * Holds the latest search reply; it starts empty so the size check in searchClients works
     * before any search has run.
     */
    public List<Client> clients = new ArrayList<>();
}
