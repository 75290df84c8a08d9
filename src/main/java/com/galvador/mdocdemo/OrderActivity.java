/*
 * Runs one document of warehouse positions. The document is either one already chosen or one the
 * server builds from a selected order, and its positions are then shown in a list sorted newest
 * first and filtered by status. Positions come in from a typed or camera-scanned code, or from a
 * product search dialog, and can be edited or deleted through dialogs. Each change goes to the
 * server through ApiService, and the returned position replaces or is appended to allPositions,
 * which is then filtered again into positions, the list the adapter draws. The document's GUID
 * must be set before any position request, and isBusy guards the scan path from sending the same
 * input twice. Save, cancel and remember each end the flow, either through a server request or by
 * going back to MainActivity.
 */
package com.galvador.mdocdemo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galvador.mdocdemo.Data.Client;
import com.galvador.mdocdemo.Data.Document;
import com.galvador.mdocdemo.Data.Menu;
import com.galvador.mdocdemo.Data.Order;
import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.Data.Towar;
import com.galvador.mdocdemo.Data.Warehouse;

import app.callback.OrderAddItemCallback;
import app.callback.OrderCancelCallback;
import app.callback.OrderCancelNavigateCallback;
import app.callback.OrderItemsCallback;
import app.callback.OrderItemsInnerCallback;
import app.callback.OrderSaveCallback;
import app.callback.OrderSaveNavigateCallback;
import app.callback.OrderScanItemCallback;
import app.network.ApiService;
import app.network.ConfirmDialog;
import app.network.RetrofitFactory;

import com.google.gson.JsonObject;

import retrofit2.Response;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import com.budiyev.android.codescanner.CodeScanner;
import com.google.gson.Gson;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements Filterable so that getFilter can hand out an OrderFilter, which narrows allPositions
 * into positions by status. A maintainer must keep the two lists distinct in mind: allPositions
 * holds everything the server returned for the document, while positions holds only what is
 * displayed and what list indexes refer to.
 */
public class OrderActivity extends BaseActivity implements Filterable {
    /**
     * Built once in onCreate from the Retrofit instance; every server request in the class goes
     * through it, so it must exist before processIntent starts any call.
     */
    public ApiService apiService;
    /**
     * The log tag used throughout; getTag returns this same value.
     */
    public static final String TAG5 = OrderActivity.class.getSimpleName();
    public ListView productList, foundItemsList;
    public FloatingActionButton addButton, scanButton;
    /**
     * The three dialog fields are assigned again each time their dialog is inflated. Callbacks
     * that read them therefore always reach the views of the most recently opened dialog.
     */
    public EditText scanEdit, quantityEdit, dialogProductEdit, dialogQuantityEdit, editPositionEdit;
    public ProgressBar progressBar, dialogProgressBar;
    public Button saveButton, rememberButton, cancelButton;

    /**
     * positionAdapter draws the main list. searchAdapter is replaced with a fresh adapter on every
     * reply that offers several candidate positions to choose from.
     */
    public ArrayAdapter<Pozycja> positionAdapter, searchAdapter;
    /**
     * Holds the product search results shown in the add dialog. It is cleared when that dialog
     * opens, when it closes and whenever the query is two characters or fewer.
     */
    public ArrayAdapter<Towar> productAdapter;

    /**
     * Set either from the selected document or from the reply in fetchDocument. Its GUID is sent
     * as idnOper in every position, save and cancel request, so those requests need it to be
     * non-null.
     */
    public Document document;
    /**
     * Only set when the activity was opened from an order search. The info icon checks it for null
     * to choose whose long description to show.
     */
    public Order order;
    /**
     * Built up in processIntent as a chain of "&key=value" pairs with no leading key and no URL
     * encoding. The server receives it as params in createDocument and fetchDocument.
     */
    public String filterQuery = "";
    /**
     * processIntent leaves hasChanges true on every path, so a back press offers the
     * save/cancel/remember dialog unless remember has cleared it. showReady records which status
     * filter is chosen, so that later refreshes reapply the same filter.
     */
    public boolean hasChanges, showReady;
    /**
     * Set just before a scan request starts and cleared on the reply and failure paths. The Enter
     * key listeners ignore input while it is true, so one code is not sent twice.
     */
    public boolean isBusy = false;
    public int counter;

    public RadioGroup filterGroup;
    public ImageView infoImage;

    public Switch groupSwitch, dialogGroupSwitch;

    /**
     * Created on the main thread; the add dialog uses it to debounce product searches.
     * removeCallbacksAndMessages(null) drops every pending runnable on it, not just the last one
     * posted.
     */
    public Handler handler = new Handler();

    public static String getTag() {
        return TAG5;
    }

    /**
     * Created lazily in getFilter and reused afterwards.
     */
    public OrderFilter filter;

    /**
     * The list the position adapter reads through getCount and getView. It is reassigned freely,
     * so code must always index through this field and never through a saved reference to the
     * list.
     */
    public List<Pozycja> positions = new ArrayList<>();
    /**
     * The full set of positions for the document. After loadPositions it is the very list the
     * server returned, and add, update and delete change it in place.
     */
    public List<Pozycja> allPositions = new ArrayList<>();
    //scanner
    public CodeScannerView scannerView;
    /**
     * Bound to scannerView in initViews. Its resources are released whenever the preview is hidden
     * and on every pause, so it only runs while the view is visible.
     */
    public CodeScanner scanner;

    public OrderActivity() {
        new DecimalFormat("##0.##");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the layout before any findViewById in initViews can succeed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        // The factory receives this activity as its context, and the ApiService built from it
        // serves the whole screen.
        apiService = RetrofitFactory.createRetrofit(this).create(ApiService.class);

        // Assumes the theme provides a support action bar; getSupportActionBar is dereferenced
        // directly.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.redBtn)));


        // The order of these calls matters. initViews must come first because processIntent shows
        // the progress bar, and setListeners needs the adapters and the scanner. Retrofit delivers
        // replies on the main thread only after onCreate returns, so replies that refresh
        // positionAdapter find it already built.
        initViews();
        processIntent();
        initAdapters();
        setListeners();

    }

    /**
     * Back handling has three cases. A visible scanner is closed first; otherwise, if hasChanges
     * is set, a three-way dialog is shown; otherwise the default back runs.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {

        // Closing the camera takes priority and leaves the activity open, so the first back press
        // only hides the preview.
        if (scannerView.getVisibility() == View.VISIBLE) {
            scannerView.setVisibility(View.GONE);
            scanner.releaseResources();
        } else if (hasChanges) {
            // The dialog is cancelable, so tapping outside it leaves everything as it was.
            androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.CustomDialogTheme));
            builderSingle.setCancelable(true);
            builderSingle.setTitle("Uwaga!");
            builderSingle.setMessage("Nastąpiły zmiany! \nCo zrobić ze zmianami?");

            // The Anuluj choice asks the server to cancel the document. OrderCancelCallback
            // receives the activity and handles the reply.
            builderSingle.setNegativeButton("Anuluj", (dialog, which) -> {
                dialog.dismiss();

                progressBar.setVisibility(View.VISIBLE);

                // The same four-field body of db, port, document GUID and an empty params is sent
                // for both cancel and save.
                JsonObject json = new JsonObject();
                json.addProperty("db", BaseActivity.getDb(this));
                json.addProperty("port", BaseActivity.getPort(this));
                json.addProperty("idnOper", document.getGUID());
                json.addProperty("params", "");

                apiService.cancelDoc(BaseActivity.getSession(this), json).enqueue(new OrderCancelCallback(this));
            });
            // The Zapisz choice saves the document on the server. Unlike the toolbar save button,
            // it uses OrderSaveCallback rather than the navigating variant.
            builderSingle.setPositiveButton("Zapisz", (dialog, which) -> {
                dialog.dismiss();

                progressBar.setVisibility(View.VISIBLE);

                JsonObject json = new JsonObject();
                json.addProperty("db", BaseActivity.getDb(this));
                json.addProperty("port", BaseActivity.getPort(this));
                json.addProperty("idnOper", document.getGUID());
                json.addProperty("params", "");

                apiService.saveDoc(BaseActivity.getSession(this), json).enqueue(new OrderSaveCallback(this));
            });
            // The Zapamiętaj choice sends nothing to the server. It clears the flag and returns to
            // MainActivity, where CLEAR_TOP removes the activities stacked above it.
            builderSingle.setNeutralButton("Zapamiętaj", (dialog, which) -> {
                hasChanges = false;
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            });

            androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
            alertDialog.show();

        } else {
            if (scannerView.getVisibility() == View.VISIBLE) {
                if(scanner.isPreviewActive()) {
                    scanner.setFlashEnabled(false);
                    scanner.releaseResources();
                }
            }
            // Reached only when there is no open scanner and no pending change.
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // Releases the camera whenever the activity leaves the foreground, even if the preview is
        // already hidden.
        scanner.releaseResources();
        super.onPause();
    }

    @Override
    public void onResume() {

        // The preview restarts only if the scanner was visible when the activity was paused, which
        // matches the release in onPause.
        super.onResume();
        if (scannerView.getVisibility() == View.VISIBLE) {
            scanner.startPreview();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 10 matches the camera request made by the scan button. Only the first
        // result is checked, because only one permission is asked for; on denial nothing happens
        // and the scanner stays hidden.
        if (requestCode == 10) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scannerView.setVisibility(View.VISIBLE);
                    scanner.startPreview();
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow goes through onBackPressed, so it gets the same
            // unsaved-changes prompt as the hardware back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //przypisanie wszystkich naszych widoków do pól klasy
    public void initViews() {
        // Binds the main screen's widgets to fields. The dialog widgets are bound later, when
        // their dialogs are inflated.
        productList = findViewById(R.id.productList);
        filterGroup = findViewById(R.id.radioGroup);
        infoImage = findViewById(R.id.imgInfo);
        progressBar = findViewById(R.id.loading);
        saveButton = findViewById(R.id.btnSave);
        rememberButton = findViewById(R.id.btnRemember);
        cancelButton = findViewById(R.id.btnCancel);
        addButton = findViewById(R.id.btnAdd);
        scanEdit = findViewById(R.id.editScan);
        quantityEdit = findViewById(R.id.iloscEdit);
        scanButton = findViewById(R.id.btnScan);
        scannerView = findViewById(R.id.scanner_view);
        groupSwitch = findViewById(R.id.switchGroup);

        // The scanner needs the view already found, so this must follow the findViewById calls.
        scanner = new CodeScanner(this, scannerView);

        // Starts with focus on the quantity field, because the expected entry order is the
        // quantity first and then the code.
        quantityEdit.requestFocus();

    }

    //obsluga intentu i ustawnie danych o zamowieniu /dokumencie
    public void processIntent() {
        // The "activity" extra must be present, because equals is called on it directly. It
        // chooses between opening an existing document and creating one from an order.
        Intent intent = getIntent();
        if (intent.getStringExtra("activity").equals("documents")) {
            // The existing-document path reads the static selection and loads its positions at
            // once, with no creation request.
            document = Document.getSelectedDocument();
            setTitle(document.getDescr_Short());
            loadPositions();
        } else if (intent.getStringExtra("activity").equals("order_search") ||
                intent.getStringExtra("activity").equals("order_search_sub")) {
            // The order path creates a document on the server, so filterQuery is assembled before
            // createDocument sends it.
            order = Order.getSelectedOrder();
            hasChanges = true;

            // For example, with Rodzaj "A" and PodRodzaj "B" and no flags set, the query becomes
            // "&Rodzaj=A&Rodzaj_typ=B&AutoNum=1&Tymczasowa=0". Each flag equal to 1 below appends
            // one more pair.
            filterQuery += "&Rodzaj=" + Menu.getSelectedOrderSumMenu().getRodzaj();
            filterQuery += "&Rodzaj_typ=" + Menu.getSelectedOrderSumMenu().getPodRodzaj();
            filterQuery += "&AutoNum=1&Tymczasowa=0";
            if (Menu.getSelectedOrderSumMenu().getIs_Kontrah() == 1) {
                // Requires a selected client whenever the menu's Is_Kontrah flag is 1.
                filterQuery += "&KontrGUID=" + Client.getSelectedClient().getResult_Key();
            }
            if (Menu.getSelectedOrderSumMenu().getIs_Mag_1() == 1) {
                filterQuery += "&zmagazynu=" + Warehouse.getWarehouse1().getMagazyn();
            }
            if (Menu.getSelectedOrderSumMenu().getIs_Mag_2() == 1) {
                filterQuery += "&domagazynu=" + Warehouse.getWarehouse2().getMagazyn();
            }
            if (Menu.getSelectedOrderSumMenu().getIs_Mag_3() == 1) {
                filterQuery += "&MagazynWys=" + Warehouse.getWarehouse3().getMagazyn();
            }
            // Reads the order's realisation date in the English "EEE, dd MMM yyyy HH:mm:ss z" form
            // and rewrites it as yyyy-MM-dd. If the text does not parse, the datawystaw pair is
            // left out and the failure is only logged.
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                Date date1 = formatter.parse(order.getData_Realizacji());
                // The output formatter uses the device's default time zone, so the day written out
                // is the parsed instant as seen in that zone.
                formatter = new SimpleDateFormat("yyyy-MM-dd");
                String date = formatter.format(date1);
                filterQuery += "&datawystaw=" + date;
            } catch (ParseException ex) {
                Log.i(TAG5, "getView: Błąd przy parsowaniu daty");
            }

            // The title comes from the menu selection, because the order path has no document yet
            // to take a title from.
            setTitle(Menu.getSelectedOrderSumMenu().getDescr_Long());

            createDocument();
        }

        // Set on both paths, and also when the extra matches neither of them.
        hasChanges = true;
    }

    //stworzenie / pobranie nowego dokumentu
    public void createDocument() {

        // Asks the server to create or fetch the document for the selected order. Only a
        // successful status leads on to fetchDocument, which then loads the positions.
        progressBar.setVisibility(View.VISIBLE);

        JsonObject json = new JsonObject();
        json.addProperty("db", BaseActivity.getDb(this));
        json.addProperty("port", BaseActivity.getPort(this));
        // The order's GUID goes in as idnOper together with a fixed mode string, and the query
        // built in processIntent travels as params.
        json.addProperty("idnOper", order.getGUID());
        json.addProperty("mode", "Realizacja.ZM.From.zmng");
        json.addProperty("params", filterQuery);

        apiService.getDoc(BaseActivity.getSession(this), json).enqueue(new Callback<List<Status>>() {
            @Override
            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                    // A missing body is treated as a network failure, which shows the toast and
                    // hides the progress bar.
                    if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                    try {
                        // Error code 2 or 3 closes this screen.
                        if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                            Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                            finish();
                        }
                    } catch (Exception e) {
                        // właściwa obsługa odpowiedzi odbywa się w bloku catch
                        if (response.body() != null) {

                            // An ERR of 0 passes the status on, so that its Last_Id can be used to
                            // fetch the document. Any other ERR shows the server's MSG and returns
                            // to MainActivity.
                            Status status = response.body().get(0);
                            progressBar.setVisibility(View.GONE);
                            if (status.getERR() == 0) {
                                fetchDocument(status);
                            } else {
                                Toast.makeText(OrderActivity.this, status.getMSG(), Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    }
            }

            @Override
            public void onFailure(Call<List<Status>> call, Throwable t) {
                Toast.makeText(OrderActivity.this, "Błąd przy tworzeniu lub pobieraniu dokumentu", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    //pobranie szczegółów dokumentu
    public void fetchDocument(Status status) {
        // Uses the Last_Id from the creation status as idnOper and sends the same filterQuery
        // again.
        JsonObject json = new JsonObject();
        json.addProperty("db", BaseActivity.getDb(this));
        json.addProperty("port", BaseActivity.getPort(this));
        json.addProperty("idnOper", status.getLast_Id());
        json.addProperty("mode", "");
        json.addProperty("params", filterQuery);

        apiService.getDocPos(BaseActivity.getSession(this), json).enqueue(new Callback<List<Document>>() {
            @Override
            public void onResponse(Call<List<Document>> call, Response<List<Document>> response) {
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                if (response.body() != null) {
                    // Only the first document in the reply is used. It replaces the field, so
                    // loadPositions then asks for that document's positions.
                    Document doc = response.body().get(0);
                    document = doc;
                    Log.i(getTag(), "onResponse: " + doc.getGUID());
                    loadPositions();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Document>> call, Throwable t) {
                Toast.makeText(OrderActivity.this, "Błąd przy tworzeniu lub pobieraniu dokumentu", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    //inicjalizacja adaptera
    public void initAdapters() {
        // The adapter is given the list positions holds at construction, but getCount and getView
        // read the field itself. That lets the filter swap in a new list without the adapter's own
        // copy getting in the way.
        positionAdapter = new ArrayAdapter<Pozycja>(this, 0, positions) {
            @Override
            public void notifyDataSetChanged() {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (Pozycja p : positions) {
                    try {
                        p.setData(format.parse(p.getLocalTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                Collections.sort(positions, new Comparator<Pozycja>() {
                    @Override
                    public int compare(Pozycja o1, Pozycja o2) {
                        // Comparing o2 with o1 orders dates from newest to oldest; for example, a
                        // position stamped 10:05 comes before one stamped 09:30.
                        return o2.getData().compareTo(o1.getData());
                    }
                });
                super.notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return positions.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Pozycja towar = positions.get(position);

                // Rows are reused when the list passes a convertView, and inflated only when it
                // does not.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_small, null);
                }
                TextView tv = convertView.findViewById(R.id.tvNazwa);
                TextView tvIl = convertView.findViewById(R.id.tvIlosc);
                // Status_Poz below 100 is drawn red and 100 or more green; for example, 50 shows
                // red and 100 shows green.
                if (towar.getStatus_Poz() < 100) {
                    tv.setTextColor(Color.RED);
                } else {
                    tv.setTextColor(Color.GREEN);
                }
                // The main text has three lines: symbol, first location and stock quantity. The
                // quantity string goes in the separate right-hand view.
                tv.setText(String.format("%s\n%s\n%s", towar.getTowrSymb(), towar.getLokalizacja1(), towar.getIlosc_w_Mag()));
                tvIl.setText(towar.getIlosc_str());
                return convertView;
            }
        };

        productList.setAdapter(positionAdapter);

        // Made with no backing list, so results are held in the ArrayAdapter's own storage through
        // clear and add, and getItem reads from there.
        productAdapter = new ArrayAdapter<Towar>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Towar towar = getItem(position);

                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_selected, null);
                }
                TextView tv = convertView.findViewById(R.id.tvWarez);

                tv.setText(towar.getTowar());
                return convertView;
            }
        };
    }

    //ustawienie wszystkich listenerów
    public void setListeners() {

        // Shows the order's long description when the activity came from an order, and otherwise
        // the document's.
        infoImage.setOnClickListener(v -> new ConfirmDialog(this, true, "Szczegóły", order == null ? document.getDescr_Long() : order.getDescr_Long()).show());

        addButton.setOnClickListener(v -> showAddProductDialog());

        // Asks for confirmation, then saves the document through OrderSaveNavigateCallback. The
        // dialog cannot be dismissed by tapping outside, so one of the two buttons must be chosen.
        saveButton.setOnClickListener(v -> {
            androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.CustomDialogTheme));
            builderSingle.setCancelable(false);
            builderSingle.setTitle("Uwaga!");
            builderSingle.setMessage("Czy jesteś pewien że chcesz zakończyć tworzenie dokumentu?");

            builderSingle.setNegativeButton("Nie! Cofnij", (dialog, which) -> {
                dialog.dismiss();
            });
            builderSingle.setPositiveButton("Tak", (dialog, which) -> {

                dialog.dismiss();

                progressBar.setVisibility(View.VISIBLE);

                JsonObject json = new JsonObject();
                json.addProperty("db", BaseActivity.getDb(this));
                json.addProperty("port", BaseActivity.getPort(this));
                json.addProperty("idnOper", document.getGUID());
                json.addProperty("params", "");

                apiService.saveDoc(BaseActivity.getSession(this), json).enqueue(new OrderSaveNavigateCallback(this));

            });

            androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
            alertDialog.show();
        });
        // Does the same as the Zapamiętaj choice in the back dialog: it clears the flag and
        // returns to MainActivity without any request.
        rememberButton.setOnClickListener(view -> {
            hasChanges = false;
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
        // Asks for confirmation, then cancels the document on the server through
        // OrderCancelNavigateCallback.
        cancelButton.setOnClickListener(v -> {
            androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.CustomDialogTheme));
            builderSingle.setCancelable(false);
            builderSingle.setTitle("Uwaga!");
            builderSingle.setMessage("Czy jesteś pewien że chcesz anulować dokument?");

            builderSingle.setNegativeButton("Nie! Cofnij", (dialog, which) -> {
                dialog.dismiss();
            });
            builderSingle.setPositiveButton("Tak", (dialog, which) -> {


                dialog.dismiss();

                progressBar.setVisibility(View.VISIBLE);

                JsonObject json = new JsonObject();
                json.addProperty("db", BaseActivity.getDb(this));
                json.addProperty("port", BaseActivity.getPort(this));
                json.addProperty("idnOper", document.getGUID());
                json.addProperty("params", "");

                apiService.cancelDoc(BaseActivity.getSession(this), json).enqueue(new OrderCancelNavigateCallback(this));

            });

            androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
            alertDialog.show();
        });

        // The click position indexes positions, which is the list the adapter draws, so it always
        // matches the row tapped.
        productList.setOnItemClickListener((parent, view, position, id) -> {
            showEditQuantityDialog(positions.get(position));
        });

        // Returning true consumes the long press, so the ordinary click handler does not also
        // fire.
        productList.setOnItemLongClickListener((parent, view, position, id) -> {
            showPositionOptions(positions.get(position));
            return true;
        });

        // The keyboard's Done action submits the code. Returning false lets the editor go on with
        // its default handling of the action.
        scanEdit.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i(TAG5, "setListeners: IME ACTION DONE");

                submitScannedCode();

            }
            return false;
        });

        // setting input listener to scanEdit
        scanEdit.setOnKeyListener((v, keyCode, event) -> {

            // A key listener sees both the down and the up event for Enter. Once submitScannedCode
            // accepts the input it sets isBusy, so the second event is ignored and the code is not
            // sent twice.
            if (keyCode == KeyEvent.KEYCODE_ENTER && !isBusy) {
                try {

                    submitScannedCode();

                } catch (Exception e) {
                    Toast.makeText(this, "Wystąpił błąd", Toast.LENGTH_SHORT).show();
                }
                // Enter is consumed even when nothing was sent, so it never reaches the field as a
                // new line.
                return true;
            }
            return false;
        });

        // setting input listener to quantityEdit
        quantityEdit.setOnKeyListener((v, keyCode, event) -> {

            if (keyCode == KeyEvent.KEYCODE_ENTER && !isBusy) {
                try {

                    // Only input holding a '#' counts as a combined "quantity#code" entry, such as
                    // "3#12345". Plain numbers stay in the field, waiting for a code.
                    if (quantityEdit.getText().toString().contains("#")) {
                        handleScanInput(quantityEdit.getText().toString());

                    }

                } catch (Exception e) {
                    Toast.makeText(this, "Wystąpił błąd", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            return false;
        });

        // Typing '#' at the end of the quantity moves the user on to the code field.
        quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, "5#" becomes "5" and focus jumps to scanEdit. The setText call
                // fires this watcher again, but the new text no longer ends with '#', so it does
                // not repeat.
                if (s.toString().endsWith("#")) {
                    quantityEdit.setText(quantityEdit.getText().toString().replace("#", ""));
                    scanEdit.requestFocus();
                }
            }
        });


        // Callbacks
        scanner.setDecodeCallback(result -> runOnUiThread(() -> {

            progressBar.setVisibility(View.VISIBLE);

            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrate for 200 milliseconds
            v.vibrate(200);

            //trzeba sprawdzic czy pole ilości jest puste, jeśli tak
            //wpisujemy tylko kod bez ilości
            if (quantityEdit.getText().toString().isEmpty()) {
                handleScanInput("#" + result.getText());
            }
            //jeśli nie to pobieramy to co jest w polu ilości( ONLYNUMBERS) i dodajemy ilość do kodu kreskowego
            else {
                handleScanInput(quantityEdit.getText().toString() + "#" + result.getText());
                quantityEdit.setText("");
                quantityEdit.requestFocus();
            }

            // The camera is released after each decode, so each opening of the scanner reads one
            // code.
            scanner.releaseResources();
            scannerView.setVisibility(View.GONE);
        }));
        // Any scanner error closes the preview and frees the camera before the user can retry.
        scanner.setErrorCallback(error -> runOnUiThread(() -> {
            Toast.makeText(this, "Wystąpił błąd", Toast.LENGTH_LONG).show();
            scanner.releaseResources();
            scannerView.setVisibility(View.GONE);
        }));

        // The scan button toggles the preview: a second press hides it and releases the camera.
        scanButton.setOnClickListener(v -> {
            if (scannerView.getVisibility() == View.VISIBLE) {
                scanner.releaseResources();
                scannerView.setVisibility(View.GONE);
            } else {
                // Below Android 6 the camera permission is granted at install, so the preview
                // starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The grant arrives in onRequestPermissionsResult under the same code 10,
                        // and the preview starts there.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 10);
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

        // The ready choice filters with "100" and the not-ready choice with "0". showReady keeps
        // the choice so that add, edit and delete can reapply it later.
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.filtrGotowe) {
                    showReady = true;
                    getFilter().filter("100");
                } else if (checkedId == R.id.filtrNiegotowe) {
                    showReady = false;
                    getFilter().filter("0");
                }
            }
        });

    }

    //pobieranie kodu z pola scanEdit, sprawdzenie ilości i przekazanie do obsługi scannowania
    public void submitScannedCode() {
        if (!scanEdit.getText().toString().isEmpty()) {
            try {
                // An empty or non-numeric quantity throws NumberFormatException and lands in the
                // catch below. Double.valueOf accepts "2.5" but not "2,5".
                Double iloscEdit = Double.valueOf(quantityEdit.getText().toString());
                if (iloscEdit > 0) {
                    if (scanEdit.getText().toString().startsWith("#")) {
                        isBusy = true;

                        String kod = scanEdit.getText().toString();

                        processScan(kod, iloscEdit);
                    } else {
                        isBusy = true;
                        String kod = "#" + scanEdit.getText().toString();
                        processScan(kod, iloscEdit);
                    }
                } else {
                    Toast.makeText(this, "Ilość musi być większa od 0!", Toast.LENGTH_SHORT).show();
                    quantityEdit.setText("");
                    quantityEdit.requestFocus();
                }
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Błędny format ilości!", Toast.LENGTH_SHORT).show();
                quantityEdit.setText("");
                quantityEdit.requestFocus();
            }
        }
    }

    /**
     * Splits "quantity#code" input. "#abc" gives quantity 1.0 and "3#abc" gives 3.0 with code
     * "#abc"; "0#abc" is refused with a toast, and "x#abc" fails to parse.
     */
    public void handleScanInput(String input) {
        if (input.startsWith("#")) {
            Double ilosc = 1.0;
            isBusy = true;
            String kod = input;
            processScan(kod, ilosc);
        } else if (input.contains("#")) {
            try {
                Double iloscEdit = Double.valueOf(input.substring(0, input.indexOf("#")));
                if (iloscEdit > 0.0) {
                    // The substring starts at the '#', so the code keeps the same "#..." form that
                    // submitScannedCode produces.
                    String kod = input.substring(input.indexOf("#"));
                    Log.i(TAG5, "afterTextChanged: " + kod.length());
                    // A bare "3#" gives the code "#", with length 1, and is dropped silently;
                    // isBusy stays as it was.
                    if (kod.length() > 1) {
                        isBusy = true;
                        processScan(kod, iloscEdit);
                    }
                } else {
                    Toast.makeText(this, "Ilość musi być większa od 0!", Toast.LENGTH_SHORT).show();
                    quantityEdit.setText("");
                    quantityEdit.requestFocus();
                }

            } catch (NumberFormatException e) {
                Toast.makeText(this, "Błędny format ilości!", Toast.LENGTH_SHORT).show();
                quantityEdit.setText("");
                quantityEdit.requestFocus();
            }
        }
    }

    //wyświetlenie dialogu edycji ilości
    public void showEditQuantityDialog(Pozycja pozycja) {
        // Shows an edit box whose hint is the amount still missing, IloscDo minus Spakowano; for
        // example, 10 and 4 give "Brakuje 6" in whatever numeric form those values print.
        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        View dialogView = this.getLayoutInflater().inflate(R.layout.edit_position_alert, null);
        builderSingle.setView(dialogView);
        editPositionEdit = dialogView.findViewById(R.id.dialogEditPositionQua);
        editPositionEdit.setHint("Brakuje " + (pozycja.getIloscDo() - pozycja.getSpakowano()));

        // The title joins the product name and quantity text with no separator between them.
        builderSingle.setTitle(pozycja.getTowrNazwa() + pozycja.getIlosc_str());
        builderSingle.setCancelable(false);
        builderSingle.setNegativeButton("Cofnij", (dialog, which) -> {
            dialog.dismiss();
        });
        builderSingle.setPositiveButton("Zapisz", (dialog, which) -> {
            try {
                Double iloscEdit = Double.valueOf(editPositionEdit.getText().toString());
                // Zero is accepted here, unlike the add paths, which require more than zero.
                if (iloscEdit >= 0) {

                    // The position object shared with allPositions is changed in place before the
                    // request. On success the server's copy replaces it.
                    pozycja.setIlosc(Double.valueOf(editPositionEdit.getText().toString()));
                    updateQuantity(pozycja, dialog);
                } else {
                    Toast.makeText(this, "Ilość nie może być mniejsza od 0!", Toast.LENGTH_SHORT).show();
                    editPositionEdit.setText("");
                }

            } catch (NumberFormatException e) {
                Toast.makeText(this, "Błędny format ilości!", Toast.LENGTH_SHORT).show();
                editPositionEdit.setText("");
            }
        });

        androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
        // Forces the soft keyboard open as soon as the dialog appears, ready for a number.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        alertDialog.show();
    }

    //pokazanie meu z opcjami edycji poszczególnej pozycji
    public void showPositionOptions(Pozycja pozycja) {
        // The switch below relies on this order: index 0 shows details, 1 deletes and 2 assigns a
        // barcode.
        String[] options = {"Wyświetl szczegóły towaru", "Usuń pozycję z dokumentu", "Przypisz kod kreskowy"};

        // The outer option list uses the platform AlertDialog; each choice then builds an androidx
        // dialog of its own.
        AlertDialog.Builder optionsDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        optionsDialog.setItems(options, (dialogInterface, index) -> {
            androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.CustomDialogTheme));

            switch (index) {
                case 0:
                    // Details show the symbol and name with the net value, read from the object
                    // the list already holds, with no request.
                    builderSingle.setCancelable(false).setTitle("Szczegóły")
                            .setMessage(pozycja.getTowrSymb() + " : " + pozycja.getTowrNazwa() + "\nWartość netto: "
                                    + pozycja.getWartNet())
                            .setNegativeButton("Zamknij", (dialog, which) -> dialog.dismiss())
                            .show();
                    break;

                case 1:
                    builderSingle.setCancelable(false);
                    builderSingle.setTitle("Uwaga!");
                    builderSingle.setMessage("Czy jesteś pewien że chcesz usunąć pozycję z dokumentu ?");
                    builderSingle.setNegativeButton("Nie! Cofnij", (dialog, which) -> {
                        dialog.dismiss();
                    });
                    // Deletion runs only after a second confirmation. deletePosition closes this
                    // dialog on success.
                    builderSingle.setPositiveButton("Tak", (dialog, which) -> {
                        deletePosition(pozycja, dialog);
                    });
                    androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
                    alertDialog.show();

                    break;

                case 2:
                    // Passes the whole position to BarcodeActivity as Gson JSON under "pozycja",
                    // together with a tag naming this screen as the caller.
                    Intent intent = new Intent(this, BarcodeActivity.class);
                    intent.putExtra("barcodePrevActivity", "orderActivity");
                    Gson gson = new Gson();
                    String jsonZamowienie = gson.toJson(pozycja);
                    intent.putExtra("pozycja", jsonZamowienie);
                    startActivity(intent);

                    break;
            }
        });
        optionsDialog.show();

    }

    //pokazanie dialogu dodawania pozycji
    public void showAddProductDialog() {
        // Clears results left over from an earlier search, so the dialog always opens empty.
        productAdapter.clear();
        productAdapter.notifyDataSetChanged();
        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        // Each opening inflates a new view and rebinds the dialog fields. Listeners set below and
        // later replies therefore act on this dialog's widgets.
        View dialogView = this.getLayoutInflater().inflate(R.layout.adding_alert, null);
        builderSingle.setView(dialogView);
        dialogQuantityEdit = dialogView.findViewById(R.id.editIlosc);
        dialogProductEdit = dialogView.findViewById(R.id.editTowar);
        foundItemsList = dialogView.findViewById(R.id.foundItems);
        dialogGroupSwitch = dialogView.findViewById(R.id.dialogSwitchGroup);
        dialogProgressBar = dialogView.findViewById(R.id.alertLoading);

        // Closing the dialog also clears the results, so they are not kept in memory.
        builderSingle.setNegativeButton("Zamknij", (dialog, which) -> {
            productAdapter.clear();
            productAdapter.notifyDataSetChanged();
            dialog.dismiss();
        });

        androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();

        foundItemsList.setAdapter(productAdapter);

        // The listeners are attached before show, using the created dialog so that later steps can
        // change its window.
        setAddDialogListeners(alertDialog);

        alertDialog.show();
    }

    //ustawienie listenerów dla dialogu dodawania pozycji
    public void setAddDialogListeners(androidx.appcompat.app.AlertDialog alertDialog) {
        // Two routes schedule a search after one second of quiet: this key listener and the text
        // watcher below. Both share the handler, so a new keystroke cancels the pending search.
        // Only a query of three or more characters is sent; for example, "ab" clears the results
        // and "abc" searches.
        dialogProductEdit.setOnKeyListener((v, keyCode, event) -> {

            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                if (dialogProductEdit.getText().toString().length() > 2) {
                    dialogProgressBar.setVisibility(View.VISIBLE);

                    JsonObject json = new JsonObject();
                    json.addProperty("db", BaseActivity.getDb(this));
                    json.addProperty("port", BaseActivity.getPort(this));
                    json.addProperty("name", dialogProductEdit.getText().toString());

                    apiService.getTowar(BaseActivity.getSession(this), json).enqueue(new OrderItemsCallback(this));
                } else {
                    if (productAdapter != null) {
                        productAdapter.clear();
                        productAdapter.notifyDataSetChanged();
                    }
                }
            }, 1000);

            // Returning false lets the key still reach the field, so typing is not blocked.
            return false;
        });
        // Inside the lambda below, "this" is the ItemsLoader instance itself, so
        // OrderItemsInnerCallback receives the watcher, which reaches the activity through its
        // field.
        dialogProductEdit.addTextChangedListener(new ItemsLoader() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling here, before afterTextChanged posts again, means only the last edit
                // in a burst starts a search.
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                handler.postDelayed(() -> {
                    if (dialogProductEdit.getText().toString().length() > 2) {
                        dialogProgressBar.setVisibility(View.VISIBLE);

                        JsonObject json = new JsonObject();
                        json.addProperty("db", BaseActivity.getDb(OrderActivity.this));
                        json.addProperty("port", BaseActivity.getPort(OrderActivity.this));
                        json.addProperty("name", dialogProductEdit.getText().toString());

                        apiService.getTowar(BaseActivity.getSession(OrderActivity.this), json).enqueue(new OrderItemsInnerCallback(this));

                    } else {
                        if (productAdapter != null) {
                            productAdapter.clear();
                            productAdapter.notifyDataSetChanged();
                        }
                    }
                }, 1000);
            }
        });

        // A tap on a result needs a quantity greater than zero in the dialog. The product's
        // TowrGUID is then passed to addProduct as idnTowr, together with that quantity and this
        // dialog.
        foundItemsList.setOnItemClickListener((parent, view, position, id) -> {
            try {
                Double iloscEdit = Double.valueOf(dialogQuantityEdit.getText().toString());
                if (iloscEdit > 0) {
                    String kod = productAdapter.getItem(position).getTowrGUID();

                    addProduct(kod, iloscEdit, alertDialog);

                } else {
                    Toast.makeText(this, "Ilość musi być większa od 0!", Toast.LENGTH_SHORT).show();
                    dialogQuantityEdit.setText("");
                    dialogQuantityEdit.requestFocus();
                }
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Błędny format ilości!", Toast.LENGTH_SHORT).show();
                dialogQuantityEdit.setText("");
                dialogQuantityEdit.requestFocus();
            }
        });

        // Keeps the keyboard visible whenever the quantity box gains focus in the dialog.
        dialogQuantityEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        dialogProductEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                Toast.makeText(this, "Wpisz nazwę towaru", Toast.LENGTH_LONG).show();
            }
        });
    }

    //dodanie pozycji do zestawienia
    public void addPosition(Status status, Double ilosc, androidx.appcompat.app.AlertDialog alertDialog) {
        // Sends the insert for a position the server has already checked. The status supplies
        // Oppo_GUID, IdnTowr and GUID_dostawy, and jednostkaZb is always 0 here. A null
        // alertDialog marks the scan path, and a dialog marks the search path; that choice decides
        // which inputs are reset.
        progressBar.setVisibility(View.VISIBLE);

        JsonObject json = new JsonObject();
        json.addProperty("db", BaseActivity.getDb(this));
        json.addProperty("port", BaseActivity.getPort(this));
        json.addProperty("idnOper", document.getGUID());
        json.addProperty("guidPoz", status.getOppo_GUID());
        json.addProperty("idnTowr", status.getIdnTowr());
        json.addProperty("ilosc", ilosc);
        json.addProperty("dostGuid", status.getGUID_dostawy());
        json.addProperty("jednostkaZb", 0);
        json.addProperty("params", "");

        // The same endpoint serves insert, edit and delete, and only the procedure name passed
        // here differs.
        apiService.getDocumentPositions(BaseActivity.getSession(this), "WEB.MOB.DOC.P.INS", "select", json).enqueue(new Callback<List<Pozycja>>() {
            @Override
            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                progressBar.setVisibility(View.GONE);
                // A null or empty reply changes nothing in the lists, but isBusy is still cleared
                // at the end.
                if (response.body() != null && !response.body().isEmpty()) {
                    Pozycja newPos = response.body().get(0);


                    // ERR 1 means the server refused the insert. The inputs of whichever path
                    // started it are reset, and the server's MSG is shown.
                    if (newPos.getERR() == 1) {
                        if (alertDialog != null) {
                            dialogQuantityEdit.setText("");
                            dialogQuantityEdit.requestFocus();
                            dialogProductEdit.setText("");
                        } else {
                            quantityEdit.setText("");
                            scanEdit.setText("");
                            quantityEdit.requestFocus();
                            progressBar.setVisibility(View.GONE);
                            isBusy = false;
                        }
                        Toast.makeText(OrderActivity.this, newPos.getMSG(), Toast.LENGTH_SHORT).show();
                    } else {
                        hasChanges = true;
                        Toast.makeText(OrderActivity.this, "Pomyślnie dodano. Zeskanuj kolejny towar...", Toast.LENGTH_SHORT).show();
                        if (alertDialog != null) {
                            dialogQuantityEdit.setText("");
                            dialogQuantityEdit.requestFocus();
                            dialogProductEdit.setText("");
                        } else {
                            quantityEdit.setText("");
                            scanEdit.setText("");
                            quantityEdit.requestFocus();
                            progressBar.setVisibility(View.GONE);
                            isBusy = false;
                        }
                        //czy dokument juz zawiera tą pozycję
                        int index = indexOfPosition(newPos);

                        if (index == -1) {
                            allPositions.add(newPos);
                        } else {
                            allPositions.set(index, newPos);
                        }
                        // Points positions at the full list and then filters again with the
                        // current mode. publishResults then replaces positions with the filtered,
                        // sorted list.
                        positions = allPositions;
                        if (!showReady) {
                            getFilter().filter("0");
                        } else {
                            getFilter().filter("100");
                        }
                    }
                }
                // Cleared on every reply, so a refused or empty insert does not leave the scan
                // path locked.
                isBusy = false;

            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {

                quantityEdit.setText("");
                scanEdit.setText("");
                quantityEdit.requestFocus();
                progressBar.setVisibility(View.GONE);
                isBusy = false;
                Toast.makeText(OrderActivity.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //czy zestawienie zawiera nową pozycję
    public int indexOfPosition(Pozycja newPos) {
        // A linear search by GUID that returns the index of the first match, or -1 when there is
        // none. Every GUID in allPositions must be non-null, because equals is called on it.
        for (Pozycja pos : allPositions) {
            if (pos.getGUID().equals(newPos.getGUID())) {
                return allPositions.indexOf(pos);
            }
        }
        return -1;
    }

    //utworzenie nowej pozycji
    public void addProduct(String idnTowr, Double ilosc, androidx.appcompat.app.AlertDialog alertDialog) {
        JsonObject json = new JsonObject();
        json.addProperty("db", BaseActivity.getDb(this));
        json.addProperty("port", BaseActivity.getPort(this));
        json.addProperty("idnOper", document.getGUID());
        json.addProperty("idnTowr", idnTowr);
        json.addProperty("ilosc", ilosc);
        json.addProperty("dostGuid", "");

        json.addProperty("jednostkaZb", dialogGroupSwitch.isChecked() ? 1 : 0);
        json.addProperty("params", "");

        apiService.checkIdntowr(BaseActivity.getSession(this), "order", json).enqueue(new PositionAdder() {
            @Override
            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                // The switch is reset on every reply and failure, so grouping applies to one
                // addition only.
                dialogGroupSwitch.setChecked(false);
                // A null or empty body is routed to onFailure, which shows a toast and clears
                // isBusy.
                if (response.body() == null || response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                if (response.body() != null) {

                    if (response.body().get(0).getERR() == 0) {

                        if (response.body().get(0).getIle_Poz() == 0) {
                            // The server's MSG explains why there is no matching position.
                            // Refusing only clears isBusy; accepting goes on to the insert.
                            new ConfirmDialog(OrderActivity.this, false, "Uwaga!", response.body().get(0).getMSG(), "Nie!", (dialog, which) -> {
                                isBusy = false;
                                dialog.dismiss();
                            }, "Tak, dodaj!", (dialog, which) -> {
                                dialog.dismiss();
                                // The quantity inserted is the server's Ilosc_Fakt rather than the
                                // typed value, which was sent only with the check request.
                                addPosition(response.body().get(0), Double.valueOf(response.body().get(0).getIlosc_Fakt()), alertDialog);
                            }).show();
                        } else if (response.body().get(0).getIle_Poz() == 1) {
                            addPosition(response.body().get(0), Double.valueOf(response.body().get(0).getIlosc_Fakt()), alertDialog);
                        } else if (response.body().get(0).getIle_Poz() > 1) {
                            JsonObject json = new JsonObject();
                            json.addProperty("db", BaseActivity.getDb(OrderActivity.this));
                            json.addProperty("port", BaseActivity.getPort(OrderActivity.this));
                            // These values are captured for the lambda below, which sends them
                            // with whichever position the user picks.
                            double ilosc_Fakt = Double.valueOf(response.body().get(0).getIlosc_Fakt());
                            String dostGuid = response.body().get(0).getGUID_dostawy();
                            json.addProperty("idnOper", document.getGUID());
                            json.addProperty("idnTowr", response.body().get(0).getIdnTowr());

                            apiService.getPositionsForBarcode(BaseActivity.getSession(OrderActivity.this), json).enqueue(new ScanHandler() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                                    androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(
                                            new ContextThemeWrapper(OrderActivity.this, R.style.CustomDialogTheme));
                                    View dialogView = getLayoutInflater().inflate(R.layout.list_dialog, null);
                                    builderSingle.setView(dialogView);
                                    builderSingle.setTitle("Wybierz pozycję");
                                    builderSingle.setNegativeButton("Anuluj", (dialog, which) -> {
                                        dialog.dismiss();
                                        isBusy = false;
                                    });
                                    androidx.appcompat.app.AlertDialog alertListDialog = builderSingle.create();

                                    ListView lv = dialogView.findViewById(R.id.list);
                                    // A fresh adapter is built for each candidate list; its rows
                                    // look like the main list's but without status colours.
                                    searchAdapter = new ArrayAdapter<Pozycja>(OrderActivity.this, 0) {
                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            Pozycja towar = getItem(position);

                                            if (convertView == null) {
                                                convertView = getLayoutInflater().inflate(R.layout.item_small, null);
                                            }
                                            TextView tv = convertView.findViewById(R.id.tvNazwa);
                                            TextView tvIl = convertView.findViewById(R.id.tvIlosc);
                                            tv.setText(String.format("%s\n%s\n%s", towar.getTowrSymb(), towar.getLokalizacja1(), towar.getIlosc_w_Mag()));

                                            tvIl.setText(towar.getIlosc_str());
                                            return convertView;
                                        }
                                    };

                                    lv.setAdapter(searchAdapter);

                                    // Picking a candidate closes the list and inserts into that
                                    // position's GUID. Inside this lambda "this" is the
                                    // ScanHandler, which OrderAddItemCallback receives along with
                                    // the add dialog.
                                    lv.setOnItemClickListener((parent, view, position, id) -> {

                                        JsonObject json = new JsonObject();
                                        json.addProperty("idnOper", document.getGUID());
                                        json.addProperty("guidPoz", searchAdapter.getItem(position).getGUID());
                                        json.addProperty("idnTowr", searchAdapter.getItem(position).getIdnTowr());
                                        json.addProperty("ilosc", ilosc_Fakt);
                                        json.addProperty("dostGuid", dostGuid);
                                        json.addProperty("jednostkaZb", 0);
                                        json.addProperty("params", "");

                                        json.addProperty("db", BaseActivity.getDb(OrderActivity.this));
                                        json.addProperty("port", BaseActivity.getPort(OrderActivity.this));

                                        alertListDialog.dismiss();

                                        apiService.getDocumentPositions(BaseActivity.getSession(OrderActivity.this), "WEB.MOB.DOC.P.INS", "select", json).enqueue(new OrderAddItemCallback(this, alertDialog));


                                    });

                                    // Fills the adapter from the reply before showing the list. A
                                    // null body gives an empty list that only Anuluj can close.
                                    searchAdapter.clear();
                                    if (response.body() != null) {
                                        searchAdapter.addAll(response.body());
                                    }
                                    searchAdapter.notifyDataSetChanged();

                                    alertListDialog.show();


                                }

                                @Override
                                public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                                    // A failed candidate lookup only clears isBusy; no message is
                                    // shown.
                                    isBusy = false;
                                }
                            });

                        }
                    } else {
                        // A non-zero ERR shows the server's MSG and leaves isBusy as it was.
                        Toast.makeText(OrderActivity.this, response.body().get(0).getMSG(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<List<Status>> call, Throwable t) {
                dialogGroupSwitch.setChecked(false);
                Toast.makeText(OrderActivity.this, "Błąd, spróbuj ponownie!", Toast.LENGTH_SHORT).show();
                isBusy = false;
            }
        });
    }

    //pobieranie kodów z listy i wybieranie pozycji z listy pozycji o podanym kodzie
    public void processScan(String idn, Double ilosc) {
        // Handles a scanned code in two steps. orderScan resolves the code into a product and
        // delivery, and checkIdntowr then decides how the product fits the document. The outcome
        // follows the same Ile_Poz rules as addProduct, but passes no dialog, so the scan inputs
        // are what gets reset.
        progressBar.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        json.addProperty("db", BaseActivity.getDb(this));
        json.addProperty("port", BaseActivity.getPort(this));
        json.addProperty("idnOper", document.getGUID());
        // The code arrives with its leading '#', as handleScanInput and submitScannedCode both
        // ensure.
        json.addProperty("scan", idn);

        apiService.orderScan(BaseActivity.getSession(this), "Realizacja.ZM", json).enqueue(new ScanListener() {
            @Override
            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                if (response.body() == null || response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                if (response.body().get(0).getERR() == 0) {
                    // The same JsonObject from the scan request is extended, so the check request
                    // also carries db, port, idnOper and the scan field.
                    json.addProperty("idnTowr", response.body().get(0).getIdnTowr());
                    json.addProperty("ilosc", ilosc);
                    json.addProperty("dostGuid", response.body().get(0).getGUID_dostawy());
                    // Grouping is read from the main switch and reset straight away, so each scan
                    // decides it anew.
                    json.addProperty("jednostkaZb", groupSwitch.isChecked() ? 1 : 0);
                    groupSwitch.setChecked(false);
                    json.addProperty("params", "");

                    apiService.checkIdntowr(BaseActivity.getSession(OrderActivity.this), "order", json).enqueue(new AddHandler() {
                        @Override
                        public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                            if (response.body() == null || response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                            progressBar.setVisibility(View.GONE);
                            if (response.body() != null) {
                                // Ile_Poz 0 means no matching position; a refusal resets the scan
                                // fields and clears isBusy.
                                if (response.body().get(0).getIle_Poz() == 0) {

                                    new ConfirmDialog(OrderActivity.this, false, "Uwaga!", response.body().get(0).getMSG(), "Nie!", (dialog, which) -> {
                                        quantityEdit.setText("");
                                        scanEdit.setText("");
                                        quantityEdit.requestFocus();

                                        progressBar.setVisibility(View.GONE);
                                        isBusy = false;
                                        dialog.dismiss();
                                    }, "Tak, dodaj!", (dialog, which) -> {
                                        dialog.dismiss();
                                        addPosition(response.body().get(0), Double.valueOf(response.body().get(0).getIlosc_Fakt()), null);
                                    }).show();

                                } else if (response.body().get(0).getIle_Poz() == 1) {
                                    // Exactly one matching position goes straight to the insert
                                    // with the server's Ilosc_Fakt.
                                    addPosition(response.body().get(0), Double.valueOf(response.body().get(0).getIlosc_Fakt()), null);
                                } else if (response.body().get(0).getIle_Poz() > 1) {
                                    double ilosc_Fakt = Double.valueOf(response.body().get(0).getIlosc_Fakt());
                                    String dostGuid = response.body().get(0).getGUID_dostawy();
                                    JsonObject json = new JsonObject();
                                    json.addProperty("db", BaseActivity.getDb(OrderActivity.this));
                                    json.addProperty("port", BaseActivity.getPort(OrderActivity.this));
                                    json.addProperty("idnOper", document.getGUID());
                                    json.addProperty("idnTowr", response.body().get(0).getIdnTowr());
                                    // The progress bar is shown again while the candidate
                                    // positions load, and hidden once the list is ready.
                                    progressBar.setVisibility(View.VISIBLE);

                                    apiService.getPositionsForBarcode(BaseActivity.getSession(OrderActivity.this),
                                            json).enqueue(new AddResult() {
                                        @SuppressLint("SetTextI18n")
                                        @Override
                                        public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                                            androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(
                                                    OrderActivity.this, R.style.CustomDialogTheme));
                                            View dialogView = getLayoutInflater().inflate(R.layout.list_dialog, null);
                                            builderSingle.setView(dialogView);
                                            builderSingle.setTitle("Wybierz pozycję");
                                            builderSingle.setNegativeButton("Anuluj", (dialog, which) -> {
                                                dialog.dismiss();
                                                isBusy = false;
                                            });
                                            androidx.appcompat.app.AlertDialog alertListDialog = builderSingle.create();

                                            ListView lv = dialogView.findViewById(R.id.list);
                                            searchAdapter = new ArrayAdapter<Pozycja>(OrderActivity.this, 0) {

                                                @Override
                                                public View getView(int position, View convertView, ViewGroup parent) {
                                                    Pozycja towar = getItem(position);

                                                    if (convertView == null) {
                                                        convertView = getLayoutInflater().inflate(R.layout.item_small, null);
                                                    }
                                                    TextView tv = convertView.findViewById(R.id.tvNazwa);
                                                    TextView tvIl = convertView.findViewById(R.id.tvIlosc);
                                                    tv.setText(String.format("%s\n%s\n%s", towar.getTowrSymb(), towar.getLokalizacja1(), towar.getIlosc_w_Mag()));

                                                    tvIl.setText(towar.getIlosc_str());
                                                    return convertView;
                                                }
                                            };
                                            progressBar.setVisibility(View.GONE);
                                            lv.setAdapter(searchAdapter);

                                            // Picking a candidate inserts into it with the
                                            // captured quantity and delivery GUID. Inside the
                                            // lambda "this" is the AddResult instance, which is
                                            // what OrderScanItemCallback receives.
                                            lv.setOnItemClickListener((parent, view, position, id) -> {
                                                progressBar.setVisibility(View.VISIBLE);
                                                JsonObject json = new JsonObject();
                                                json.addProperty("idnOper", document.getGUID());
                                                json.addProperty("guidPoz", searchAdapter.getItem(position).getGUID());
                                                json.addProperty("idnTowr", searchAdapter.getItem(position).getIdnTowr());
                                                json.addProperty("ilosc", ilosc_Fakt);
                                                json.addProperty("dostGuid", dostGuid);
                                                json.addProperty("jednostkaZb", 0);
                                                json.addProperty("params", "");

                                                json.addProperty("db", BaseActivity.getDb(OrderActivity.this));
                                                json.addProperty("port", BaseActivity.getPort(OrderActivity.this));

                                                alertListDialog.dismiss();

                                                apiService.getDocumentPositions(BaseActivity.getSession(OrderActivity.this), "WEB.MOB.DOC.P.INS", "select", json).enqueue(new OrderScanItemCallback(this));

                                            });

                                            searchAdapter.clear();
                                            if (response.body() != null) {
                                                searchAdapter.addAll(response.body());
                                            }
                                            searchAdapter.notifyDataSetChanged();

                                            alertListDialog.show();
                                        }

                                        // A failed lookup resets the scan fields quietly and frees
                                        // the scan path.
                                        @Override
                                        public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                                            quantityEdit.setText("");
                                            scanEdit.setText("");
                                            quantityEdit.requestFocus();
                                            progressBar.setVisibility(View.GONE);

                                            isBusy = false;
                                        }
                                    });

                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Status>> call, Throwable t) {
                            Toast.makeText(OrderActivity.this, "Błąd, spróbuj ponownie!", Toast.LENGTH_SHORT).show();
                            quantityEdit.setText("");
                            scanEdit.setText("");
                            quantityEdit.requestFocus();
                            progressBar.setVisibility(View.GONE);
                            isBusy = false;

                        }
                    });
                } else {
                    // A non-zero ERR from the scan lookup resets the inputs, frees the path and
                    // shows the server's MSG.
                    quantityEdit.setText("");
                    scanEdit.setText("");
                    quantityEdit.requestFocus();
                    progressBar.setVisibility(View.GONE);
                    isBusy = false;

                    Toast.makeText(OrderActivity.this, response.body().get(0).getMSG(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Status>> call, Throwable t) {
                // The group switch is also reset on failure, so a failed scan does not carry
                // grouping over to the next one.
                groupSwitch.setChecked(false);

                Toast.makeText(OrderActivity.this, "Błąd, spróbuj ponownie!", Toast.LENGTH_SHORT).show();
                quantityEdit.setText("");
                scanEdit.setText("");
                quantityEdit.requestFocus();
                progressBar.setVisibility(View.GONE);
                isBusy = false;
            }
        });
    }

    //update ilości w zestawieniu
    @SuppressLint("SetTextI18n")
    public void updateQuantity(Pozycja pozycja, DialogInterface dialog) {
        // Sends the edited quantity for one position with an empty delivery GUID and jednostkaZb
        // 0. A null body does nothing and shows no message.
        JsonObject json = new JsonObject();
        json.addProperty("db", BaseActivity.getDb(this));
        json.addProperty("port", BaseActivity.getPort(this));
        json.addProperty("idnOper", document.getGUID());
        json.addProperty("guidPoz", pozycja.getGUID());
        json.addProperty("idnTowr", pozycja.getIdnTowr());
        json.addProperty("ilosc", pozycja.getIlosc());
        json.addProperty("dostGuid", "");
        json.addProperty("jednostkaZb", 0);
        json.addProperty("params", "");

        apiService.getDocumentPositions(BaseActivity.getSession(this), "WEB.MOB.DOC.P.EDIT", "select", json).enqueue(new Callback<List<Pozycja>>() {
            @Override
            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                if (response.body() != null) {
                    hasChanges = true;

                    // The first returned position is merged by GUID, as in addPosition, and the
                    // list is filtered again with the current mode.
                    Pozycja newPos = response.body().get(0);

                    //czy dokument juz zawiera tą pozycję
                    int index = indexOfPosition(newPos);

                    if (index == -1) {
                        allPositions.add(newPos);
                    } else {
                        allPositions.set(index, newPos);
                    }
                    positions = allPositions;
                    if (!showReady) {
                        getFilter().filter("0");

                    } else {
                        getFilter().filter("100");
                    }
                    Toast.makeText(OrderActivity.this, "Pomyślnie zmodyfikowano ilość!", Toast.LENGTH_SHORT).show();

                    // The edit dialog is closed only from here, after a successful reply.
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                Toast.makeText(OrderActivity.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //usunięcie pozycji ze zestawienia
    public void deletePosition(Pozycja pozycja, DialogInterface dialog) {
        // Only the document and position GUIDs carry values; the other fields are sent as empty
        // strings.
        JsonObject json = new JsonObject();
        json.addProperty("db", BaseActivity.getDb(this));
        json.addProperty("port", BaseActivity.getPort(this));
        json.addProperty("idnOper", document.getGUID());
        json.addProperty("guidPoz", pozycja.getGUID());
        json.addProperty("idnTowr", "");
        json.addProperty("ilosc", "");
        json.addProperty("dostGuid", "");
        json.addProperty("jednostkaZb", "");
        json.addProperty("params", "");

        apiService.getDocumentPositions(BaseActivity.getSession(this), "WEB.MOB.DOC.P.DELETE", "select", json).enqueue(new Callback<List<Pozycja>>() {
            @Override
            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                if (response.body() != null) {
                    hasChanges = true;

                    Log.i(getTag(), "onResponse: " + response.body());
                    // A non-empty reply is merged like an update. An empty reply removes the local
                    // object: pozycja came from positions, whose elements are the same objects
                    // held in allPositions, so remove finds it.
                    if (response.body().size() > 0) {
                        Pozycja newPos = response.body().get(0);

                        //czy dokument juz zawiera tą pozycję
                        int index = indexOfPosition(newPos);

                        if (index == -1) {
                            allPositions.add(newPos);
                        } else {
                            allPositions.set(index, newPos);
                        }
                    } else {
                        allPositions.remove(pozycja);
                    }
                    positions = allPositions;
                    if (!showReady) {
                        getFilter().filter("0");
                    } else {
                        getFilter().filter("100");
                    }
                    // The options dialog is closed only after a non-null reply.
                    dialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                Toast.makeText(OrderActivity.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //pobranie pozycji dla zestawienia
    public void loadPositions() {
        // Fetches every position of the current document, with its GUID in the request and db and
        // port in the body.
        progressBar.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        json.addProperty("db", BaseActivity.getDb(this));
        json.addProperty("port", BaseActivity.getPort(this));

        apiService.getDocPositions(BaseActivity.getSession(this), document.getGUID(), json).enqueue(new Callback<List<Pozycja>>() {
            @Override
            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                // Both fields point at the same reply list until the filter below gives positions
                // a list of its own.
                positions = response.body();
                allPositions = response.body();
                // Applies the "0" filter.
                getFilter().filter("0");

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                // A failure only hides the progress bar, leaving the previous list on screen.
                progressBar.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public Filter getFilter() {
        // One filter instance serves the whole activity.
        if (filter == null) {
            filter = new OrderFilter();
        }
        return filter;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread. The
     * filtering step therefore only reads allPositions and builds a new list.
     */
    public class OrderFilter extends Filter {
        @Override
        public Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            // With "0", positions whose Status_Poz is not 100 are kept; with any other text, those
            // not equal to 0 are kept. For statuses 0, 50 and 100, "0" keeps 0 and 50 while "100"
            // keeps 50 and 100, so 50 appears in both.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Pozycja> tempList = new ArrayList<>();

                for (Pozycja pozycja : allPositions) {
                    if (constraint.toString().equals("0")) {
                        if (pozycja.getStatus_Poz() != 100) {
                            tempList.add(pozycja);
                        }
                    } else {
                        if (pozycja.getStatus_Poz() != 0) {
                            tempList.add(pozycja);
                        }
                    }
                }
                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                filterResults.count = allPositions.size();
                filterResults.values = allPositions;
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            // Swaps in the filtered list; the adapter's overridden notifyDataSetChanged then dates
            // and sorts it before redrawing.
            positions = (ArrayList<Pozycja>) filterResults.values;
            positionAdapter.notifyDataSetChanged();
        }
    }

    /** The product search box's watcher, which hands its search reply to OrderItemsInnerCallback. */
    public abstract class ItemsLoader implements TextWatcher {
        /**
         * Lets whatever receives this watcher reach the enclosing activity directly.
         */
        public final OrderActivity activity = OrderActivity.this;
    }

    /** The reply to a product added from the dialog, and its choice of positions. */
    public abstract class PositionAdder implements Callback<List<Status>> {
        /**
         * Gives callbacks created for the addProduct check a direct reference to the activity.
         */
        public final OrderActivity activity = OrderActivity.this;

        /**
         * Nested in PositionAdder, so each candidate-list callback made inside addProduct's reply
         * is bound to the check reply that created it.
         */
        public abstract class ScanHandler implements Callback<List<Pozycja>> {
            /**
             * Exposes that enclosing check callback to whoever receives this handler.
             */
            public final PositionAdder loader = PositionAdder.this;
        }
    }

    /** The reply to a scan, its position check and its choice of positions. */
    public abstract class ScanListener implements Callback<List<Status>> {
        /**
         * Gives the callbacks created for processScan a direct reference to the activity.
         */
        public final OrderActivity activity = OrderActivity.this;

        /**
         * The check step of a scan is nested in the scan reply that started it, mirroring the
         * order of the two requests.
         */
        public abstract class AddHandler implements Callback<List<Status>> {
            /**
             * Exposes the scan reply this check belongs to.
             */
            public final ScanListener loader = ScanListener.this;

            /**
             * The third step, the candidate-position reply, is nested inside the check step that
             * asked for it.
             */
            public abstract class AddResult implements Callback<List<Pozycja>> {
                /**
                 * Exposes the check step, so the chain from candidate list back to scan can be
                 * followed field by field.
                 */
                public final AddHandler handler = AddHandler.this;
            }
        }
    }
}
