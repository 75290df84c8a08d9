/*
 * Lets the user find an order by typed or scanned number, or by picking a list type in the
 * spinner, then leads from the chosen order to the screen that handles it. Each search response
 * replaces both orders and allOrders and rebuilds the list adapter. The adapter reads the orders
 * field directly, so the text filter only has to swap that field for a subset of allOrders.
 * Picking an order stores it with Order.setSelectedOrder and fetches its menus. A single menu goes
 * through openOrderActivity, which opens client search or starts a chain of selectWarehouse calls
 * that may end in OrderActivity.
 */
package com.galvador.mdocdemo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galvador.mdocdemo.Data.Menu;
import com.galvador.mdocdemo.Data.Order;
import com.galvador.mdocdemo.Data.Warehouse;

import com.google.gson.JsonObject;
import app.network.ApiService;
import app.network.ConfirmDialog;
import app.network.RetrofitFactory;

import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import com.budiyev.android.codescanner.CodeScanner;
import retrofit2.Call;

public class OrderSearchActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, Filterable {

    public static final String TAG = OrderSearchActivity.class.getSimpleName();
    public ApiService api;

    public Spinner orderSpinner;
    public EditText scanEdit, searchEdit;
    public FloatingActionButton filtersFab;
    public FloatingActionButton scanButton;
    public ProgressBar loadingBar;
    public ListView ordersList;

    public ArrayAdapter<Order> orderAdapter;
    /**
     * orders is what the list shows and allOrders is what the text filter searches. A search
     * response sets both to the same list object, and publishResults later points orders at a
     * filtered copy.
     */
    public ArrayList<Order> orders = new ArrayList<>(), allOrders = new ArrayList<>();
    /**
     * Built lazily by getFilter, so one instance serves every text change.
     */
    public OrderFilter filter;


    public CodeScanner scanner;
    public CodeScannerView scannerView;

    /**
     * Size of the last warehouse list returned for warehouse 1, 2 or 3. selectWarehouse reads
     * these after setting them to decide between the chooser screen and moving on.
     */
    public int warehouse1Count;
    public int warehouse2Count;
    public int warehouse3Count;


    //lifecycle methods

    /**
     * LIFECYCLE , onCreate() sets the title, initialize api object, invokes methods which initialize view, implements listeners,
     * and initialize spinner
     *
     * @param savedInstanceState instance of previous saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views must be found before the adapter, the listeners and the spinner are set up,
        // because each of those steps uses the view fields. The spinner comes last because
        // selecting its default entry starts a search.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        setTitle("Odszukaj zamówienie");
        api = RetrofitFactory.createRetrofit(this).create(ApiService.class);
        initViews();
        setupOrderAdapter();
        setListeners();
        setupSpinner();

    }

    /**
     * Invoked when back is pressed, if the scanner is visible it hides it, else goes to super.onBackPressed
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open scanner and frees the camera, and only leaves the activity
        // when no scanner is shown.
        if (scannerView.getVisibility() == View.VISIBLE) {
            scannerView.setVisibility(View.GONE);
            scanner.releaseResources();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Paused camera when on pause
     */
    @Override
    public void onPause() {
        // The camera is freed whenever the activity pauses, even while the scanner is visible, and
        // onResume restarts the preview.
        scanner.releaseResources();
        super.onPause();
    }

    /**
     * Resume camera when on resume
     */
    @Override
    public void onResume() {
        super.onResume();
        // The preview is restarted only if the scanner was visible, so a hidden scanner never
        // holds the camera.
        if (scannerView.getVisibility() == View.VISIBLE) {
            scanner.startPreview();
        }
    }

    /**
     * Shows the scanner when the camera permission has been granted
     *
     * @param requestCode  Code of actual request
     * @param permissions  requested permissions
     * @param grantResults result of permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 10 is the request code that the scan button passes to requestPermissions. If the user
        // denies the camera, nothing is shown and the scanner stays hidden.
        if (requestCode == 10) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                scannerView.setVisibility(View.VISIBLE);
                scanner.startPreview();
            }
        }
    }

    /**
     * Click on toolbar arrow go back
     *
     * @param item select toolbar arrow
     * @return True when back onClick
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Initialize all views in this activity
     */
    public final void initViews() {
        scanEdit = findViewById(R.id.scanEdit);
        loadingBar = findViewById(R.id.loading);
        ordersList = findViewById(R.id.listOrders);
        orderSpinner = findViewById(R.id.orderSpinner);
        searchEdit = findViewById(R.id.searchEdit);
        filtersFab = findViewById(R.id.fabFilters);
        filtersFab.hide();
        scanButton = findViewById(R.id.btnScan);
        scannerView = findViewById(R.id.scanner_view);
        // The scanner is bound to the same view stored in scannerView. Showing and hiding that
        // view goes together with starting the preview and releasing resources.
        scanner = new CodeScanner(this, findViewById(R.id.scanner_view));
    }

    /**
     * Set listeners on widgets
     */
    public final void setListeners() {

        scanEdit.setOnKeyListener((v, keyCode, event) -> {
            try {
                if (event.getAction() == KeyEvent.ACTION_DOWN && ((keyCode == KeyEvent.KEYCODE_SYSRQ) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    // Key events with one character or less are ignored. The method sent always
                    // starts with "#", so a typed "123" becomes "#123" and "#123" stays as it is.
                    // A key that searched is consumed, so the EditText's Done does not search again.
                    if (scanEdit.getText().toString().length() > 1) {
                        if (scanEdit.getText().toString().startsWith("#"))
                            searchOrders(scanEdit.getText().toString());
                        else
                            searchOrders("#" + scanEdit.getText().toString());
                        return true;
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this, "Wystąpił błąd podczas sprawdzania nr zamówienia", Toast.LENGTH_SHORT).show();
            }
            return false;
        });

        // The Done action searches without the length check, so an empty field sends just "#". The
        // listener returns false, so the keyboard still handles the action itself.
        scanEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i(TAG, "setListeners: IME ACTION DONE");
                try {
                    if (scanEdit.getText().toString().startsWith("#"))
                        searchOrders(scanEdit.getText().toString());
                    else
                        searchOrders("#" + scanEdit.getText().toString());
                } catch (Exception e) {
                    Toast.makeText(this, "Wystąpił błąd podczas sprawdzania nr zamówienia", Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        });

        // Every edit in the search field refilters the current results. Clearing the field
        // restores the full allOrders list.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The decode result is posted to the UI thread so the views and the search can be touched
        // there. With an empty field the code is sent as "#" plus the scan. Otherwise it is
        // appended after the typed text, so a typed "A" and a scanned "123" send "A#123".
        scanner.setDecodeCallback(result -> runOnUiThread(() -> {
            if (scanEdit.getText().toString().isEmpty())
                searchOrders("#" + result.getText());
            else
                searchOrders(scanEdit.getText().toString() + "#" + result.getText());

            // The camera is freed and the scanner hidden after each decode, so every scan needs
            // another press of the button.
            scanner.releaseResources();
            scannerView.setVisibility(View.GONE);
        }));

        scanner.setErrorCallback(error -> runOnUiThread(() -> {
            Toast.makeText(this, "Wystąpił błąd", Toast.LENGTH_LONG).show();
            scanner.releaseResources();
            scannerView.setVisibility(View.GONE);
        }));

        // The button toggles the scanner. From Android 6.0 the camera permission is requested at
        // runtime when it has not been granted, and onRequestPermissionsResult shows the scanner
        // once it is.
        scanButton.setOnClickListener(v -> {
            if (scannerView.getVisibility() == View.VISIBLE) {
                scanner.releaseResources();
                scannerView.setVisibility(View.GONE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(android.Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 10);
                    } else {
                        scannerView.setVisibility(View.VISIBLE);
                        scanner.startPreview();
                    }
                } else {
                    scannerView.setVisibility(View.VISIBLE);
                    scanner.startPreview();
                }
            }
        });

    }

    /**
     * Entries come from a string-array resource, and onItemSelected maps their positions to search
     * methods.
     */
    public void setupSpinner() {

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.orderSearchArray, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderSpinner.setAdapter(adapter);
        orderSpinner.setOnItemSelectedListener(this);

        // Selecting position 1 makes the spinner call onItemSelected, which starts a search with
        // "OO" as soon as the screen opens.
        orderSpinner.setSelection(1);
    }

    /**
     * Creates the orders list adapter and attaches it to the list
     */
    public final void setupOrderAdapter() {
        // The adapter takes 0 as its layout resource and supplies its own getView. getCount and
        // getView read the orders field rather than the list passed in, so reassigning orders
        // changes what is drawn on the next notifyDataSetChanged.
        orderAdapter = new ArrayAdapter<Order>(this, 0, orders) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return orders.size();
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                Order order = orders.get(position);

                if (convertView == null) {
                    // Rows are inflated only when the list has no view to recycle. The text views
                    // are filled again for every position, so a reused row never keeps an old
                    // order's text.
                    convertView = getLayoutInflater().inflate(R.layout.item_tv_below, null);
                }

                TextView tvSmall = convertView.findViewById(R.id.tvIlosc);
                TextView tvBig = convertView.findViewById(R.id.tvNazwa);

                // The big line shows the short description. The small line shows the order number
                // and, when the due date parses, the date.
                tvBig.setText(String.format("%s", order.getDescr_Short()));
                // The due date is parsed with this pattern, in English names, and shown
                // as dd-MM-yyyy after the order number. If parsing fails, only the order number is
                // shown.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                try {
                    Date date = sdf.parse(order.getTerminRealizacji());
                    // The output format has no explicit locale, but it holds only digits, so a
                    // parsed value is shown as two-digit day, two-digit month and four-digit year
                    // joined by dashes.
                    SimpleDateFormat sdfOut = new SimpleDateFormat("dd-MM-yyyy");
                    String dateOut = sdfOut.format(date);

                    tvSmall.setText(String.format("%s  %s", order.getNrzamw(), dateOut));

                } catch (ParseException e) {
                    tvSmall.setText(order.getNrzamw());
                }

                return convertView;
            }
        };


        // A new adapter is set on every search response, and the click listener is attached again
        // with it.
        ordersList.setAdapter(orderAdapter);
        setupListClick();
    }

    /**
     * Search orders in backend
     *
     * @param method Parameter send in find orders
     */

    //regular search orders
    public final void searchOrders(String method) {

        // The loading bar stays visible until the response or the failure callback hides it.
        loadingBar.setVisibility(View.VISIBLE);

        // The request body carries the database and port from BaseActivity's stored settings and
        // the search method. The session goes separately as the first argument.
        JsonObject params1 = new JsonObject();
        params1.addProperty("db", getDb(this));
        params1.addProperty("port", getPort(this));
        params1.addProperty("method", method);

        api.getOrders(getSession(this), params1).enqueue(new Callback<ArrayList<Order>>() {
            @Override
            public void onResponse(Call<ArrayList<Order>> httpCall, Response<ArrayList<Order>> httpResponse) {
                // A response without a body is handled as a failure, so the loading bar is hidden
                // and the error toast shown.
                if (httpResponse.body() == null) { onFailure(httpCall, new Throwable(httpResponse.message())); return; }

                orders = httpResponse.body();
                // Both fields share one list here, so until a filter result replaces orders,
                // clearing the adapter also empties the list the filter searches.
                allOrders = httpResponse.body();
                reloadOrderAdapter(OrderSearchActivity.this);

                // A single match opens its confirmation dialog straight away. Resetting the
                // spinner to position 0 triggers no new search, because that case does nothing.
                if (httpResponse.body().size() == 1) {
                    confirmOrder(OrderSearchActivity.this, httpResponse.body().get(0));
                    orderSpinner.setSelection(0);
                }

                // The filters button appears only for more than three results, the same threshold
                // publishResults uses.
                if (httpResponse.body().size() > 3)
                    filtersFab.show();
                else
                    filtersFab.hide();

                loadingBar.setVisibility(View.GONE);
                // Clearing searchEdit fires its text watcher with an empty text, which refilters
                // to the full new allOrders.
                searchEdit.setText("");
                scanEdit.setText("");
            }

            @Override
            public void onFailure(Call<ArrayList<Order>> httpCall, Throwable throwable) {
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(OrderSearchActivity.this, "Wystąpił błąd podczas szukania zamówienia", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the confirmation dialog for a clicked order
     */

    public void setupListClick() {
        // The position indexes the orders field, so after filtering it picks from the filtered
        // list that the rows were drawn from.
        ordersList.setOnItemClickListener((adapterView, view, position, id) -> showOrderDialog(orders.get(position)));
    }

    /**
     * Show confirmation dialog
     *
     * @param order instance of opened order
     */
    public final void showOrderDialog(Order order) {
        // ConfirmDialog gets the order number and long description, with the label and listener
        // for each button. Confirming goes on to loadOrderMenus.
        new ConfirmDialog(this, true, order.getNrzamw(), order.getDescr_Long(), "Przejdź", (dialog, which) -> {
            dialog.cancel();
            dialog.dismiss();
            loadOrderMenus(order);
        }, "Anuluj", (dialog, which) -> {
            dialog.dismiss();
            //trigger scan
            scanEdit.setText("");
            scanEdit.requestFocus();
        }).show();
    }

    /**
     * @param order object of order
     */
    public final void loadOrderMenus(Order order) {
        // The order is stored before the request, because selectWarehouse later reads its GUID
        // from Order.getSelectedOrder() rather than from a parameter.
        Order.setSelectedOrder(order);
        JsonObject params = new JsonObject();
        params.addProperty("db", getDb(this));
        params.addProperty("port", getPort(this));
        params.addProperty("guid", order.getGUID());
        params.addProperty("mode", "MOB.MENU->Realizacja.Zam->Rodzaje");
        params.addProperty("db", getDb(this));
        params.addProperty("port", getPort(this));

        loadingBar.setVisibility(View.VISIBLE);

        api.getMenu(getSession(this), params).enqueue(new Callback<ArrayList<Menu>>() {
            @Override
            public void onResponse(Call<ArrayList<Menu>> httpCall, Response<ArrayList<Menu>> httpResponse) {

                // error code 2 or 3 means a missing or expired session; responses without a readable error code go to the catch block
                try {
                    // Menu handling runs only in the catch block, that is, when reading the first
                    // item or its error code throws. A null body throws and shows the toast below.
                    // An empty body throws, stores an empty submenu list and opens
                    // OrdersSubMenuActivity.
                    if (httpResponse.body().get(0).getErrorCode() == 2 || httpResponse.body().get(0).getErrorCode() == 3) {
                        Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                        finish();
                    }
                } catch (Exception e) {
                    if (httpResponse.body() != null) {
                        Menu.setOrderSubMenu(httpResponse.body());
                        // With exactly one menu it is taken as the chosen one and the user goes
                        // straight on. With any other count the submenu screen lets the user pick,
                        // and the "activity" extra tells it where the user came from.
                        if (httpResponse.body().size() == 1) {
                            Menu.setSelectedOrderSumMenu(httpResponse.body().get(0));
                            openOrderActivity();
                        } else {
                            Intent intent = new Intent(OrderSearchActivity.this, OrdersSubMenuActivity.class);
                            intent.putExtra("activity", "order_search");
                            startActivity(intent);
                        }
                    } else
                        Toast.makeText(OrderSearchActivity.this, "Brak możliwości tworzenia dokumentów", Toast.LENGTH_SHORT).show();
                }
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<Menu>> httpCall, Throwable throwable) {
                Toast.makeText(OrderSearchActivity.this, "Wystąpił błąd, spróbuj ponownie", Toast.LENGTH_SHORT).show();
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the single menu stored by loadOrderMenus and routes by its flags. When all four flags
     * sum to 0 there is nothing to choose and OrderActivity opens directly.
     */
    public void openOrderActivity() {

        Menu selectedMenu = Menu.getSelectedOrderSumMenu();

        if (selectedMenu.getIs_Mag_1() + selectedMenu.getIs_Mag_2() + selectedMenu.getIs_Mag_3() + selectedMenu.getIs_Kontrah() == 0) {
            Intent intent = new Intent(OrderSearchActivity.this, OrderActivity.class);
            intent.putExtra("activity", "order_search");
            startActivity(intent);
        } else {

            String incomingMode = "MOB.MENU->Realizacja.Zam->Rodzaje->Magazyn";

            // The flags are checked in a fixed order: client first, then warehouses 1, 2 and 3. A
            // menu with both the client flag and a warehouse flag set goes to client search only,
            // and only the first warehouse flag equal to 1 starts a chain.
            if (selectedMenu.getIs_Kontrah() == 1) {
                Intent intent = new Intent(OrderSearchActivity.this, ClientsSearchActivity.class);
                intent.putExtra("activity", "order_search");
                startActivity(intent);
            } else if (selectedMenu.getIs_Mag_1() == 1) {
                selectWarehouse(incomingMode, 1, "");
            } else if (selectedMenu.getIs_Mag_2() == 1) {
                selectWarehouse(incomingMode, 2, "");
            } else if (selectedMenu.getIs_Mag_3() == 1) {
                selectWarehouse(incomingMode, 3, "");
            }


        }
    }


    /**
     * Fetches the warehouses for slot wareID of the selected order. When exactly one comes back it
     * is stored, and the method calls itself for the next flagged slot. The chain stops at
     * OrderActivity or at WarehouseChooseActivity when a slot has several options. selectedMag
     * carries the warehouse number picked in the previous slot, and the first call passes an empty
     * string.
     */
    public void selectWarehouse(String incomingMode, int wareID, String selectedMag) {


        Menu selectedMenu = Menu.getSelectedOrderSumMenu();

        loadingBar.setVisibility(View.VISIBLE);

        JsonObject params1 = new JsonObject();

        params1.addProperty("db", BaseActivity.getDb(this));
        params1.addProperty("port", BaseActivity.getPort(this));
        // The slot number is appended to the mode, so slot 2 sends the incoming mode followed by
        // ".2".
        params1.addProperty("mode", incomingMode + "." + wareID);
        params1.addProperty("ware", wareID);
        params1.addProperty("guid", Order.getSelectedOrder().getGUID());

        // When the selected menu's rodzaj is 0, the value from the order's own submenu is sent
        // instead.
        if (Menu.getSelectedMenu().getRodzaj() == 0) {
            params1.addProperty("rodzaj", Menu.getSelectedOrderSumMenu().getRodzaj());
        } else
            params1.addProperty("rodzaj", Menu.getSelectedMenu().getRodzaj());

        params1.addProperty("selectedMag", selectedMag);


        api.getWarehouses(getSession(this), params1).enqueue(new Callback<ArrayList<Warehouse>>() {
            @Override
            public void onResponse(Call<ArrayList<Warehouse>> httpCall, Response<ArrayList<Warehouse>> httpResponse) {
                Log.i(TAG, "onResponse: " + httpResponse.body());
                // A missing body is handled as a failure. An empty list ends with a toast after
                // the loading bar is hidden, so get(0) below always has an item.
                if (httpResponse.body() == null) { onFailure(httpCall, new Throwable(httpResponse.message())); return; }
                loadingBar.setVisibility(View.GONE);
                if (httpResponse.body().isEmpty()) { Toast.makeText(OrderSearchActivity.this, "Brak magazynów dla wybranego dokumentu", Toast.LENGTH_SHORT).show(); return; }
                try {
                    // As in loadOrderMenus, the warehouse handling runs only when reading the
                    // first item's error code throws.
                    if (httpResponse.body().get(0).getErrorCode() == 2 || httpResponse.body().get(0).getErrorCode() == 3) {
                        Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                        finish();
                    }
                } catch (Exception e) {
                    // The count field is updated only when the response list is non-null, so a
                    // null response would keep an earlier count, but goes to onFailure first.
                    if (wareID == 1) {
                        if (httpResponse.body() != null) {
                            warehouse1Count = httpResponse.body().size();
                        }
                        // More than one warehouse opens the chooser with the slot number and the
                        // previously chosen warehouse as extras, and the chain continues from
                        // there.
                        if (warehouse1Count > 1) {
                            Intent intent = new Intent(OrderSearchActivity.this, WarehouseChooseActivity.class);
                            intent.putExtra("activity", "order_search");
                            intent.putExtra("ware", "1");
                            intent.putExtra("selectedWare", selectedMag);
                            startActivity(intent);
                        } else {
                            Warehouse.setWarehouse1(httpResponse.body().get(0));

                            // With one warehouse in slot 1, the next slot is 2 if flagged, then 3.
                            // Each passes this warehouse's number as selectedMag. If neither is
                            // flagged, the order screen opens.
                            if (warehouse1Count == 1 && selectedMenu.getIs_Mag_2() == 1) {
                                selectWarehouse(incomingMode, 2, String.valueOf(httpResponse.body().get(0).getMagazyn()));
                            } else if (warehouse1Count == 1 && selectedMenu.getIs_Mag_3() == 1) {
                                selectWarehouse(incomingMode, 3, String.valueOf(httpResponse.body().get(0).getMagazyn()));
                            } else {
                                Intent intent = new Intent(OrderSearchActivity.this, OrderActivity.class);
                                intent.putExtra("activity", "order_search");
                                startActivity(intent);
                            }
                        }

                    } else if (wareID == 2) {
                        if (httpResponse.body() != null) {
                            warehouse2Count = httpResponse.body().size();
                        }
                        if (warehouse2Count > 1) {
                            Intent intent = new Intent(OrderSearchActivity.this, WarehouseChooseActivity.class);
                            intent.putExtra("activity", "order_search");
                            intent.putExtra("ware", "2");
                            intent.putExtra("selectedWare", selectedMag);
                            startActivity(intent);
                        } else {
                            Warehouse.setWarehouse2(httpResponse.body().get(0));
                            // From slot 2 only slot 3 can follow. With exactly one warehouse the
                            // chain goes on to slot 3 when it is flagged and otherwise opens the
                            // order screen.
                            if (warehouse2Count == 1 && selectedMenu.getIs_Mag_3() == 1) {
                                selectWarehouse(incomingMode, 3, String.valueOf(httpResponse.body().get(0).getMagazyn()));
                            } else {
                                Intent intent = new Intent(OrderSearchActivity.this, OrderActivity.class);
                                intent.putExtra("activity", "order_search");
                                startActivity(intent);
                            }
                        }
                    } else if (wareID == 3) {
                        if (httpResponse.body() != null) {
                            warehouse3Count = httpResponse.body().size();
                        }
                        if (warehouse3Count > 1) {
                            Intent intent = new Intent(OrderSearchActivity.this, WarehouseChooseActivity.class);
                            intent.putExtra("activity", "order_search");
                            intent.putExtra("ware", "3");
                            intent.putExtra("selectedWare", selectedMag);
                            startActivity(intent);
                        } else {
                            Warehouse.setWarehouse3(httpResponse.body().get(0));
                            // Slot 3 is the last. With exactly one warehouse it is stored and the
                            // order screen opens.
                            if (warehouse3Count == 1) {
                                Intent intent = new Intent(OrderSearchActivity.this, OrderActivity.class);
                                intent.putExtra("activity", "order_search");
                                startActivity(intent);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Warehouse>> httpCall, Throwable throwable) {
                loadingBar.setVisibility(View.GONE);
                // The failure message is shown as it is, including the response message passed on
                // when the body was null.
                Toast.makeText(OrderSearchActivity.this, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Rebuilds the adapter over the current orders field, which also sets it on the list again and
     * reattaches the click listener.
     */
    public static void reloadOrderAdapter(OrderSearchActivity orderSearchActivity) {
        orderSearchActivity.setupOrderAdapter();
    }

    public static void confirmOrder(OrderSearchActivity orderSearchActivity, Order order) {
        orderSearchActivity.showOrderDialog(order);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions 1 and 2 run a backend search with a fixed method string, and position 0 leaves
        // the list as it is. Every other position empties the list and shows a toast.
        switch (position) {
            case 0:
                break;

            case 1:
                searchOrders("OO");
                break;

            case 2:
                searchOrders("DD");
                break;

            case 3:
                // clear() empties the list the adapter was built over. orderAdapter is only
                // made in onCreate and remade by each search response.
                orderAdapter.clear();
                orderAdapter.notifyDataSetChanged();
                Toast.makeText(this, "Opcja niedostępna", Toast.LENGTH_SHORT).show();
                break;

            default:
                // Positions beyond 3 get the same handling as position 3.
                orderAdapter.clear();
                orderAdapter.notifyDataSetChanged();
                Toast.makeText(this, "Opcja niedostępna", Toast.LENGTH_SHORT).show();
                break;

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    //orders context filter
    @Override
    public Filter getFilter() {
        // Created on first use. Later text changes reuse the same filter.
        if (filter == null) {
            filter = new OrderFilter();
        }
        return filter;
    }

    public class OrderFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();

            if (constraint != null && constraint.length() > 0) {
                ArrayList<Order> tempList = new ArrayList<>();

                for (Order order : allOrders) {
                    if (order.getDescr_Long().toLowerCase().trim().contains(constraint.toString().toLowerCase().trim()) ||
                            order.getNrzamw().toLowerCase().trim().contains(constraint.toString().toLowerCase().trim()) ||
                            order.getTerminRealizacji().toLowerCase().trim().contains(constraint.toString().toLowerCase().trim())
                    ) {
                        tempList.add(order);
                    }
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;

            } else {
                // An empty or null constraint returns allOrders itself, not a copy, so the list
                // shown and the source share one object again.
                filterResults.count = allOrders.size();
                filterResults.values = allOrders;
            }

            return filterResults;
        }


        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // The filters button follows the same rule as after a search: it shows only for more
            // than three matches.
            if (filterResults.count > 3)
                filtersFab.show();
            else
                filtersFab.hide();

            // Swapping the orders field is enough, because the adapter's getCount and getView read
            // it. The notify call then redraws the list with the new content.
            orders = (ArrayList<Order>) filterResults.values;
            orderAdapter.notifyDataSetChanged();

        }
    }

    public static String getTag() {
        return TAG;
    }

}
