/*
 * Lets the user find a production order by number, by typed or hardware-scanned text, by camera
 * barcode, or by picking an order category in a spinner, then list the results and open the next
 * screen for the chosen order. Every lookup goes through searchOrders, whose reply replaces both
 * allOrders and displayedOrders. The text filter narrows allOrders into displayedOrders, and the
 * list adapter reads that field. A picked order is confirmed in a dialog, and loadOrderMenus then
 * fetches its menu entries and chooses the next activity.
 */
package com.galvador.mdocdemo;

import android.Manifest;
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

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galvador.mdocdemo.Data.Menu;
import com.galvador.mdocdemo.Data.Order;

import app.network.ApiService;
import app.network.ConfirmDialog;
import app.network.RetrofitFactory;
import com.google.gson.JsonObject;

import retrofit2.Callback;
import retrofit2.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import com.budiyev.android.codescanner.CodeScanner;
import retrofit2.Call;

public class ProdOrderChooseActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, Filterable {
    /**
     * searchEditText filters the loaded list locally, while scanEditText starts a new server
     * search with the text as an order number.
     */
    public EditText searchEditText, scanEditText;
    public ArrayAdapter<Order> orderAdapter;
    public ProgressBar loadingBar;
    public ListView ordersListView;
    /**
     * Holds the rows the list shows. It is replaced, not edited, by both the search reply and the
     * filter, so the adapter has to read this field each time.
     */
    public ArrayList<Order> displayedOrders = new ArrayList<>();
    /**
     * Holds the full last search result. The filter always starts from this list, and an empty
     * filter text restores it.
     */
    public ArrayList<Order> allOrders = new ArrayList<>();
    public Spinner orderSpinner;
    public OrderFilter orderFilter;
    public CodeScanner barcodeScanner;
    public FloatingActionButton filtersButton, scanButton;
    public CodeScannerView scannerView;
    public static final String TAG7 = OrderSearchActivity.class.getSimpleName();
    public ApiService apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prod_order_choose);
        // The service is built before bindViews and setupSpinner, because selecting a spinner item
        // can start a search that uses it.
        apiService = RetrofitFactory.createRetrofit(this).create(ApiService.class);
        setTitle("Odszukaj zlecenie");

        bindViews();
        setListeners();
        setupSpinner();
    }

    @Override
    public void onBackPressed() {
        // While the camera view is open, Back only closes it and frees the camera. A second Back
        // leaves the activity.
        if (scannerView.getVisibility() == View.VISIBLE) {
            scannerView.setVisibility(View.GONE);
            barcodeScanner.releaseResources();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onPause() {
        // The camera is freed on every pause, and onResume restarts the preview only when the
        // scanner view was left visible.
        barcodeScanner.releaseResources();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (scannerView.getVisibility() == View.VISIBLE) {
            barcodeScanner.startPreview();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 10 matches the one used by the scan button's permission request. If
        // permission is denied, nothing happens and the scanner stays hidden.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scannerView.setVisibility(View.VISIBLE);
                barcodeScanner.startPreview();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Home button runs the same path as Back, so it also closes an open scanner
        // first.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    public final void bindViews() {
        scanEditText = findViewById(R.id.scanEdit);
        loadingBar = findViewById(R.id.loading);
        ordersListView = findViewById(R.id.listOrders);
        orderSpinner = findViewById(R.id.orderSpinner);
        searchEditText = findViewById(R.id.searchEdit);
        filtersButton = findViewById(R.id.fabFilters);
        // Hidden until a result has more than three orders, as set in searchOrders and
        // publishResults.
        filtersButton.hide();
        scanButton = findViewById(R.id.btnScan);
        scannerView = findViewById(R.id.scanner_view);
        barcodeScanner = new CodeScanner(this, findViewById(R.id.scanner_view));
    }

    public final void setListeners() {

        scanEditText.setOnKeyListener((v, keyCode, event) -> {
            try {
                // Both SYSRQ and Enter are treated as the end of input, and a single character is
                // ignored. A key that searched is consumed, so the field's Done does not search again.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_SYSRQ || keyCode == KeyEvent.KEYCODE_ENTER) &&
                        scanEditText.getText().toString().length() > 1) {
                    // Order numbers are searched with a leading '#'
                    if (scanEditText.getText().toString().startsWith("#"))
                        searchOrders(scanEditText.getText().toString());
                    else
                        searchOrders("#" + scanEditText.getText().toString());
                    return true;
                }
            } catch (Exception e) {
                Toast.makeText(ProdOrderChooseActivity.this, "Wystąpił błąd podczas sprawdzania nr zamówienia", Toast.LENGTH_SHORT).show();
            }
            return false;
        });

        // Unlike the key listener, this listener sends a search even for an empty field, which
        // becomes "#". Returning false leaves the field's default Done handling in place.
        scanEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i(TAG7, "setListeners: IME ACTION DONE");
                try {
                    if (scanEditText.getText().toString().startsWith("#"))
                        searchOrders(scanEditText.getText().toString());
                    else
                        searchOrders("#" + scanEditText.getText().toString());
                } catch (Exception e) {
                    Toast.makeText(ProdOrderChooseActivity.this, "Wystąpił błąd podczas sprawdzania nr zamówienia", Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        });


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing searchEditText after each search also lands here, and the empty text
                // republishes allOrders.
                getFilter().filter(s);

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // The decode callback does not run on the UI thread, so the search and the view changes
        // are posted to it. Any text already in scanEditText is joined in front, so "AB" plus a
        // scanned "123" gives "AB#123".
        barcodeScanner.setDecodeCallback(result -> runOnUiThread(() -> {
            if (scanEditText.getText().toString().isEmpty())
                searchOrders("#" + result.getText());
            else searchOrders(scanEditText.getText().toString() + "#" + result.getText());
            barcodeScanner.releaseResources();
            scannerView.setVisibility(View.GONE);
        }));
        barcodeScanner.setErrorCallback(error -> runOnUiThread(() -> {
            Toast.makeText(ProdOrderChooseActivity.this, "Wystąpił błąd", Toast.LENGTH_LONG).show();
            barcodeScanner.releaseResources();
            scannerView.setVisibility(View.GONE);
        }));
        scanButton.setOnClickListener(v -> {
            if (scannerView.getVisibility() == View.VISIBLE) {
                barcodeScanner.releaseResources();
                scannerView.setVisibility(View.GONE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The result arrives in onRequestPermissionsResult with code 10, and that
                    // method opens the scanner if access was granted.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 10);
                } else {
                    scannerView.setVisibility(View.VISIBLE);
                    barcodeScanner.startPreview();
                }
            } else {
                scannerView.setVisibility(View.VISIBLE);
                barcodeScanner.startPreview();
            }
        });
    }

    public void setupSpinner() {
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
                R.array.prodOrderSearchArray, android.R.layout.simple_spinner_item);

        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderSpinner.setAdapter(adapter2);
        orderSpinner.setOnItemSelectedListener(this);
        // Selecting item 1 after the listener is attached makes onItemSelected run
        // searchOrders("ZLEC.PW") as the first load of the screen.
        orderSpinner.setSelection(1);
    }

    public final void createOrderAdapter() {
        // The anonymous adapter reads the activity's displayedOrders field in getCount and
        // getView, not the list passed to the constructor. Reassigning the field and then calling
        // notifyDataSetChanged therefore switches the rows shown.
        orderAdapter = new ArrayAdapter<Order>(this, 0, displayedOrders) {

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return displayedOrders.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Order order = displayedOrders.get(position);

                if (convertView == null) {

                    // Rows are reused through convertView. A new row is inflated only when none is
                    // offered, and it is inflated with no parent.
                    convertView = getLayoutInflater().inflate(R.layout.item_tv_below, null);
                }

                TextView tvSmall, tvBig;
                tvSmall = convertView.findViewById(R.id.tvIlosc);
                tvBig = convertView.findViewById(R.id.tvNazwa);
                tvBig.setText(String.format("%s", order.getDescr_Short()));
                // SimpleDateFormat is not thread-safe and is created for each row; it uses the
                // English locale for the day and month names, so a due date in another language falls
                // back to the order number alone.
                DateFormat format1 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                Date date1;
                try {
                    date1 = format1.parse(order.getTerminRealizacji());
                    // A due date that parses is shown as dd-MM-yyyy after the order number, with
                    // two spaces between them.
                    DateFormat format2 = new SimpleDateFormat("dd-MM-yyyy");
                    String date2 = format2.format(date1);
                    tvSmall.setText(String.format("%s  %s", order.getNrzamw(), date2));
                } catch (ParseException e) {
                    tvSmall.setText(order.getNrzamw());
                }
                return convertView;
            }
        };

        ordersListView.setAdapter(orderAdapter);
        setOrderClickListener();
    }

    /**
     * The method argument is either a category code from the spinner or an order number starting
     * with "#". A reply with no body is handled as a failure and shows the message from the
     * response.
     */
    public final void searchOrders(String method) {
        loadingBar.setVisibility(View.VISIBLE);
        JsonObject params = new JsonObject();
        params.addProperty("db", getDb(this));
        params.addProperty("port", getPort(this));
        params.addProperty("method", method);

        apiService.getOrders(getSession(this), params).enqueue(new Callback<ArrayList<Order>>() {
            @Override
            public void onResponse(Call<ArrayList<Order>> call, Response<ArrayList<Order>> response) {
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                // Both fields point to the same reply list. They become separate lists only once a
                // non-empty filter builds a new list.
                displayedOrders = response.body();
                allOrders = response.body();

                // A new adapter is built only for a non-empty reply. An empty reply leaves the
                // previous adapter attached to the list.
                if (response.body().size() > 0)
                    createOrderAdapter();
                // A single match skips the list choice and asks for confirmation at once. Setting
                // the spinner to position 0 selects the entry whose handler does nothing, so no
                // new category search starts.
                if (response.body().size() == 1) {
                    showOrderConfirmDialog(response.body().get(0));
                    orderSpinner.setSelection(0);
                }

                if (response.body().size() > 3)
                    filtersButton.show();
                else filtersButton.hide();

                loadingBar.setVisibility(View.GONE);
                // Clearing the search field runs the text watcher with empty text, which resets
                // the filter to the full new result.
                searchEditText.setText("");
                scanEditText.setText("");

            }

            @Override
            public void onFailure(Call<ArrayList<Order>> call, Throwable throwable) {

                loadingBar.setVisibility(View.GONE);
                Toast.makeText(ProdOrderChooseActivity.this, "Wystąpił błąd podczas szukania zamówienia", Toast.LENGTH_SHORT).show();

            }
        });

    }

    public void setOrderClickListener() {
        ordersListView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes displayedOrders, the same list the adapter shows, so the
            // filtered list and the tapped order stay in step.
            showOrderConfirmDialog(displayedOrders.get(position));
        });
    }

    public final void showOrderConfirmDialog(Order order) {
        new ConfirmDialog(ProdOrderChooseActivity.this, true, order.getNrzamw(),
                order.getDescr_Long(),
                "Przejdź", (dialog, which) -> {
            // Confirming starts loading the order's menus. Cancelling clears the scan field and
            // gives it focus again for the next order number.
            dialog.cancel();
            dialog.dismiss();
            loadOrderMenus(order);
        }, "Anuluj", (dialog, which) -> {
            dialog.dismiss();
            scanEditText.setText("");
            scanEditText.requestFocus();
        }).show();

    }

    public final void loadOrderMenus(Order order) {
        // The order is stored before the request starts, so it stays set even when the menu
        // request fails.
        Order.setSelectedProdOrder(order);
        JsonObject params = new JsonObject();
        params.addProperty("guid", order.getGUID());
        params.addProperty("mode", "MOB.MENU->Realizacja.Zlec->Rodzaje");
        params.addProperty("db", getDb(this));
        params.addProperty("port", getPort(this));
        loadingBar.setVisibility(View.VISIBLE);
        apiService.getMenu(BaseActivity.getSession(ProdOrderChooseActivity.this), params).enqueue(new Callback<ArrayList<Menu>>() {
            @Override
            public void onResponse(Call<ArrayList<Menu>> call, Response<ArrayList<Menu>> response) {
                try {
                    // Error codes 2 or 3 close this activity, as the log line marks a missing or
                    // expired session. A null body makes this line throw, which leads to the toast
                    // in the catch block. An empty body also throws here, and then leads to the
                    // sub-menu screen because its size is not 1.
                    if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                        Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                        finish();
                    }
                } catch (Exception e) {
                    // The navigation depends on the exception thrown above: getErrorCode throws on
                    // the usual code 0, so a response without error codes 2 or 3 reaches this block.
                    if (response.body() != null) {
                        Menu.setOrderSubMenu(response.body());
                        // With exactly one menu entry, its flags choose the next screen. A
                        // warehouse flag of 1 wins over the client flag, and the plain order
                        // screen opens only when both flags are 0. Any other flag values open
                        // nothing.
                        if (response.body().size() == 1) {
                            Menu.setSelectedOrderSumMenu(response.body().get(0));
                            if (response.body().get(0).getMA_Magzyny() == 1) {
                                Intent intent = new Intent(ProdOrderChooseActivity.this, WarehouseChooseActivity.class);
                                intent.putExtra("activity", "prod_search");
                                intent.putExtra("ware", "1");
                                startActivity(intent);
                            } else if (response.body().get(0).getMA_Kontrahenta() == 1) {
                                Intent intent = new Intent(ProdOrderChooseActivity.this, ClientsSearchActivity.class);
                                intent.putExtra("activity", "prod_search");
                                startActivity(intent);

                            } else if (response.body().get(0).getMA_Magzyny() == 0 && response.body().get(0).getMA_Kontrahenta() == 0) {
                                Intent intent = new Intent(ProdOrderChooseActivity.this, ProdOrderActivity.class);
                                intent.putExtra("activity", "prod_search");
                                startActivity(intent);

                            }
                        } else {
                            // Several menu entries are listed first by OrdersSubMenuActivity,
                            // using the list stored in Menu.setOrderSubMenu.
                            Intent intent = new Intent(ProdOrderChooseActivity.this, OrdersSubMenuActivity.class);
                            intent.putExtra("activity", "prod_search");
                            startActivity(intent);
                        }
                    } else
                        Toast.makeText(ProdOrderChooseActivity.this, "Brak możliwości tworzenia dokumentów", Toast.LENGTH_SHORT).show();
                }
                loadingBar.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<ArrayList<Menu>> call, Throwable throwable) {
                Toast.makeText(ProdOrderChooseActivity.this, "Wystąpił błąd, spróbuj ponownie", Toast.LENGTH_SHORT).show();
                loadingBar.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the prodOrderSearchArray resource order. Position 0 sends no request,
        // which lets searchOrders move the spinner there without starting a search.
        switch (position) {
            case 0:
                break;

            case 1:
                searchOrders("ZLEC.PW");
                break;

            case 2:
                searchOrders("ZLEC.RW");
                break;

            default:
                // clear empties the list given to the adapter when it was built, then the list is
                // refreshed and the option is reported as unavailable.
                orderAdapter.clear();
                orderAdapter.notifyDataSetChanged();
                Toast.makeText(this, "Opcja niedostępna", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused, so the Filter base class can handle overlapping
        // requests as the user types.
        if (orderFilter == null) {
            orderFilter = new OrderFilter();
        }
        return orderFilter;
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
                            order.getTerminRealizacji().toLowerCase().trim().contains(constraint.toString().toLowerCase().trim())) {
                        tempList.add(order);
                    }
                }
                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                // No filter text returns allOrders itself, not a copy, so displayedOrders and
                // allOrders become the same list again.
                filterResults.count = allOrders.size();
                filterResults.values = allOrders;
            }

            return filterResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {


            if (filterResults.count > 3)
                filtersButton.show();
            else filtersButton.hide();

            // Runs on the UI thread. The adapter reads the field itself, so reassigning it and
            // then notifying is enough to update the list. With no adapter yet, only the field and
            // the button change.
            displayedOrders = (ArrayList<Order>) filterResults.values;
            if (orderAdapter != null)
                orderAdapter.notifyDataSetChanged();

        }
    }

}
