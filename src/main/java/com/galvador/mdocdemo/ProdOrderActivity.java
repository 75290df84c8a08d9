/*
 * Reopens a selected document, or creates one for a selected order, then fills it by scanning
 * codes or picking products, each line add, quantity edit and removal going to the server through
 * ApiService. onCreate binds views, picks the document from the launching intent, builds adapters
 * and attaches listeners. Each reply that changes a line merges it into allPositions by GUID,
 * points positions back at allPositions and re-runs PositionFilter, whose result positionAdapter
 * sorts and shows. Camera, scan-field and quantity-field input all reach sendScan, and scanBusy
 * keeps the Enter-key listeners from starting a second scan while one is pending.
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

import com.google.gson.JsonObject;

import app.callback.ProdOrderCancelCallback;
import app.callback.ProdOrderCancelNavigateCallback;
import app.callback.ProdOrderScanCallback;
import app.callback.ProdOrderProductsCallback;
import app.callback.ProdOrderProductsInnerCallback;
import app.callback.ProdOrderSaveCallback;
import app.callback.ProdOrderSaveNavigateCallback;
import app.callback.ProdOrderScanNestedCallback;

import app.network.ApiService;
import app.network.ConfirmDialog;
import app.network.RetrofitFactory;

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
 * Implements Filterable so getFilter can hand out the one PositionFilter that the radio buttons
 * and every line-changing reply reuse to narrow positions.
 */
public class ProdOrderActivity extends BaseActivity implements Filterable {
    /**
     * Tag for Log calls, the simple class name; getLogTag returns it.
     */
    public static final String logTag = ProdOrderActivity.class.getSimpleName();
    public static String getLogTag() {
        return logTag;
    }
    /**
     * Rebound each time showEditQuantityDialog inflates a dialog; that dialog's Zapisz handler
     * reads its text, so only the latest dialog's field is reachable through it.
     */
    public EditText positionQuantityEdit;
    /**
     * Set only when the screen is opened from the order search; setupListeners uses it, when
     * present, for the info dialog text.
     */
    public Order order;
    /**
     * The document whose GUID every line, save and cancel request sends; handleIntent fills it for
     * the documents path and loadDocument fills it after a document is created.
     */
    public Document document;
    /**
     * dialogQuantityEdit and dialogItemEdit are rebound by showAddItemDialog each time the add
     * dialog opens; addPosition clears them after a reply when it was called with a dialog.
     */
    public EditText quantityEdit, scanEdit, dialogQuantityEdit, dialogItemEdit;
    /**
     * Each switch's state is sent as jednostkaZb, 1 when checked and 0 otherwise, and is switched
     * off again once that request is under way or answered, so it covers a single request.
     */
    public Switch groupSwitch, dialogGroupSwitch;
    /**
     * Formats numbers with at most two decimals and no trailing zeros, with half-even rounding by
     * default: 3.0 becomes "3" and 1.256 becomes "1.26".
     */
    DecimalFormat df = new DecimalFormat("##0.##");
    /**
     * positionAdapter shows the main list; dialogPositionAdapter is rebuilt for every pick-a-line
     * dialog opened when one product matches several lines.
     */
    public ArrayAdapter<Pozycja> positionAdapter, dialogPositionAdapter;
    /**
     * Backs the results list of the add-product dialog; it has no backing list of its own and is
     * cleared when the dialog opens, when it is closed with Zamknij and when the search text is
     * shorter than three characters.
     */
    public ArrayAdapter<Towar> towarAdapter;
    /**
     * Camera scanner tied to scannerView in bindViews; the preview starts when the view is shown,
     * and resources are released when the view is hidden, on pause and after each decode.
     */
    public CodeScanner scannerController;
    public CodeScannerView scannerView;
    public ProgressBar loadingBar, dialogLoadingBar;
    public ImageView infoImage;
    public RadioGroup radioGroup;
    public Button cancelButton, rememberButton, saveButton;
    public FloatingActionButton addButton, scanButton;
    public ListView foundItemsList, productList;
    /**
     * Created on the main thread when the activity is constructed, so posted runnables run there;
     * it carries only the delayed product search, and removeCallbacksAndMessages(null) drops every
     * pending one.
     */
    public Handler handler = new Handler();
    public ApiService apiService;

    /**
     * Set to true just before sendScan is called and back to false where a scan ends: a finished
     * add, a declined confirmation, a cancelled pick dialog or a failure.
     */
    public boolean scanBusy = false;
    /**
     * Decides whether back asks what to do with the document; handleIntent sets it for both launch
     * paths, line changes set it again, and only the two remember actions clear it.
     */
    public boolean hasChanges;

    public int selectedIndex;
    /**
     * Extra parameters for creating a document from an order; handleIntent appends each one as
     * "&name=value" and createRealizationDocument sends the whole string as params.
     */
    public String queryParams = "";
    public PositionFilter positionFilter;

    /**
     * allPositions holds every loaded line of the document; positions is what the list shows,
     * either that same list object or the latest filtered copy. Lines are merged into allPositions
     * and positions is pointed back at it before each refilter.
     */
    public List<Pozycja> positions = new ArrayList<>(), allPositions = new ArrayList<>();

    /**
     * Mirrors the radio group, true while filtrGotowe is checked. Replies that change lines re-run
     * the filter with "100" when true and "0" otherwise, so the chosen view survives edits.
     */
    public boolean filterReady = false;

    /**
     * Steps run in a fixed order: views must be bound before handleIntent, because it shows
     * loadingBar and starts requests. positionAdapter is built afterwards, which still works
     * because Retrofit delivers callbacks on the main thread, which is busy until onCreate
     * returns, so by the time publishResults runs the adapter exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prod_order);
        // Each screen builds its own ApiService from RetrofitFactory with this activity as
        // context.
        apiService = RetrofitFactory.createRetrofit(this).create(ApiService.class);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.redBtn))); // ustawia kolor paska tytułu
        bindViews();
        handleIntent();
        setupAdapters();
        setupListeners();
    }

    /**
     * Back works in layers: an open camera view is closed first and the screen stays; otherwise,
     * with unsaved changes, a three-way dialog decides the document's fate; only with no changes
     * does the activity finish normally.
     */
    @Override
    public void onBackPressed() {
        if (scannerView.getVisibility() == View.VISIBLE) {
            scannerView.setVisibility(View.GONE);
            scannerController.releaseResources();
        } else {
            if (hasChanges) {
                androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
                builderSingle.setCancelable(true);
                builderSingle.setTitle("Uwaga!");
                builderSingle.setMessage("Nastąpiły zmiany! \nCo zrobić ze zmianami?");
                // Anuluj cancels the document on the server; ProdOrderCancelCallback is given this
                // activity and handles the reply.
                builderSingle.setNegativeButton("Anuluj", (dialog, which) -> {
                    dialog.dismiss();
                    loadingBar.setVisibility(View.VISIBLE);
                    JsonObject json = new JsonObject();
                    json.addProperty("db", getDb(this));
                    json.addProperty("port", getPort(this));
                    json.addProperty("idnOper", document.getGUID());
                    json.addProperty("params", "");
                    apiService.cancelDoc(getSession(this), json).enqueue(new ProdOrderCancelCallback(this));
                });

                // Zapisz sends the same body to saveDoc instead, with ProdOrderSaveCallback
                // handling the reply.
                builderSingle.setPositiveButton("Zapisz", (dialog, which) -> {
                    dialog.dismiss();
                    loadingBar.setVisibility(View.VISIBLE);
                    JsonObject json = new JsonObject();
                    json.addProperty("db", getDb(this));
                    json.addProperty("port", getPort(this));
                    json.addProperty("idnOper", document.getGUID());
                    json.addProperty("params", "");
                    apiService.saveDoc(getSession(this), json).enqueue(new ProdOrderSaveCallback(this));
                });

                // Zapamiętaj sends no request: it clears hasChanges and returns to MainActivity,
                // leaving the document as it stands on the server.
                builderSingle.setNeutralButton("Zapamiętaj", (dialog, which) -> {
                    hasChanges = false;
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, every
                    // activity above it, this one included, is finished.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                });
                androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
                alertDialog.show();
            } else {
                if (scannerView.getVisibility() == View.VISIBLE) {
                    if (scannerController.isPreviewActive()) {
                        scannerController.setFlashEnabled(false);
                        scannerController.releaseResources();
                    }
                }
                // Reached only when there are no unsaved changes.
                super.onBackPressed();
            }
        }
    }

    /**
     * Releasing on every pause frees the camera while the screen is hidden; onResume restarts the
     * preview only if the scanner view was left visible.
     */
    @Override
    public void onPause() {
        scannerController.releaseResources();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scannerView.getVisibility() == View.VISIBLE) {
            scannerController.startPreview();
        }
    }

    /**
     * Request code 10 matches the camera request made by scanButton; only the first result is
     * checked because only the camera permission is asked for. On denial nothing happens and the
     * scanner view stays hidden.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scannerView.setVisibility(View.VISIBLE);
            scannerController.startPreview();
        }
    }

    /**
     * The toolbar's up arrow goes through the same back logic, so unsaved changes still prompt.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the fixed views of the layout; the views inside dialogs are looked up later, when
     * each dialog is inflated.
     */
    public void bindViews() {
        productList = findViewById(R.id.productList);
        radioGroup = findViewById(R.id.radioGroup);
        infoImage = findViewById(R.id.imgInfo);
        loadingBar = findViewById(R.id.loading);
        saveButton = findViewById(R.id.btnSave);
        rememberButton = findViewById(R.id.btnRemember);
        cancelButton = findViewById(R.id.btnCancel);
        addButton = findViewById(R.id.btnAdd);
        scanEdit = findViewById(R.id.editScan);
        quantityEdit = findViewById(R.id.iloscEdit);
        scanButton = findViewById(R.id.btnScan);
        scannerView = findViewById(R.id.scanner_view);
        groupSwitch = findViewById(R.id.switchGroup);

        // Must exist before setupListeners attaches its decode and error callbacks and before
        // onPause or onResume touch it.
        scannerController = new CodeScanner(this, scannerView); // do skanowania
        // Input starts in the quantity field; typing '#' there moves focus on to scanEdit through
        // the watcher set in setupListeners.
        quantityEdit.requestFocus();
    }

    /**
     * Chooses how the document is obtained from the "activity" extra: "documents" reopens the
     * selected document and loads its lines at once, while "prod_search" collects parameters and
     * asks the server to create a document for the selected order. Any other value reaches only
     * the common tail, which sets hasChanges and the title.
     */
    public void handleIntent() {
        Intent intent = getIntent();
        if (intent.getStringExtra("activity").equals("documents")) {
            document = Document.getSelectedDocument();
            loadPositions();
        } else if (intent.getStringExtra("activity").equals("prod_search")) {
            order = Order.getSelectedProdOrder();
            hasChanges = true;
            // Example: with getRodzaj returning 5 and getPodRodzaj 2, queryParams becomes
            // "&Rodzaj=5&Rodzaj_typ=2&AutoNum=1&Tymczasowa=0" before the optional parts below.
            queryParams += "&Rodzaj=" + Menu.getSelectedOrderSumMenu().getRodzaj();
            queryParams += "&Rodzaj_typ=" + Menu.getSelectedOrderSumMenu().getPodRodzaj();
            queryParams += "&AutoNum=" + "1" + "&Tymczasowa=" + "0";
            // Each flag equal to 1 adds one more parameter: the selected client's key, then up to
            // three warehouse values; flags with any other value add nothing.
            if (Menu.getSelectedOrderSumMenu().getMA_Kontrahenta() == 1) {
                queryParams += "&KontrGUID=" + Client.getSelectedClient().getResult_Key();
            }
            if (Menu.getSelectedOrderSumMenu().getIs_Mag_1() == 1) {
                queryParams += "&zmagazynu=" + Warehouse.getWarehouse1().getMagazyn();
            }
            if (Menu.getSelectedOrderSumMenu().getIs_Mag_2() == 1) {
                queryParams += "&domagazynu=" + Warehouse.getWarehouse2().getMagazyn();
            }
            if (Menu.getSelectedOrderSumMenu().getIs_Mag_3() == 1) {
                queryParams += "&MagazynWys=" + Warehouse.getWarehouse3().getMagazyn();
            }
            try {
                // The pattern parses with the English locale, whatever the device's. Date text in
                // another format fails to parse, and in that case the datawystaw parameter is
                // left out.
                SimpleDateFormat originalFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                Date date = originalFormat.parse(order.getData_Realizacji());
                // No locale or time zone is given here, so the device defaults apply; the parsed
                // instant is printed in the device's zone, which can move the day when the zone in
                // the text differs.
                SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = targetFormat.format(date);
                queryParams += "&datawystaw=" + formattedDate;
            } catch (ParseException e) {
                Log.i(getLogTag(), "getView: Błąd przy parsowaniu daty");
            }

            // Called last because it reads the finished queryParams.
            createRealizationDocument();
        }

        // Both launch paths end with hasChanges true, so leaving the screen asks what to do with
        // the document.
        hasChanges = true;
        // The title comes from the selected menu entry, not from the document.
        setTitle(Menu.getSelectedOrderSumMenu().getDescr_Long());
    }

    /**
     * Asks the server to build a document for order. Its Rodzaj_Realizacji must parse as an int:
     * 11 selects the RW mode, 13 the PW mode, and any other number sends no mode property at all.
     * On ERR 0 the reply's Status goes to loadDocument; otherwise the message is shown and the
     * user returns to MainActivity.
     */
    public void createRealizationDocument() {
        loadingBar.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", order.getGUID());
        if (Integer.parseInt(order.getRodzaj_Realizacji()) == 11) {
            json.addProperty("mode", "Realizacja.ZM.ZLEC.RW");
        } else if (Integer.parseInt(order.getRodzaj_Realizacji()) == 13) {
            json.addProperty("mode", "Realizacja.ZM.ZLEC.PW");
        }
        json.addProperty("params", queryParams);

        apiService.getDoc(getSession(this), json).enqueue(new Callback<List<Status>>() {
            @Override
            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                // A null body, as with an HTTP error, is handed to onFailure with the response's
                // message.
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                try {
                    // A success response reaches this check too. If the getter
                    // fails, the resulting exception is the route into the catch, where the normal
                    // result is handled.
                    if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                        // Error code 2 or 3 closes the screen and skips the normal result
                        // handling.
                        Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                        finish();
                    }
                } catch (Exception e) {
                    if (response.body() != null) {
                        Status status = response.body().get(0);
                        loadingBar.setVisibility(View.GONE);
                        // ERR 0 means the document was created; its Status carries the id
                        // loadDocument needs.
                        if (status.getERR() == 0) {
                            loadDocument(status);
                        } else {
                            Toast.makeText(ProdOrderActivity.this, status.getMSG(), Toast.LENGTH_SHORT).show();
                            loadingBar.setVisibility(View.GONE);
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Status>> call, Throwable t) {
                Toast.makeText(ProdOrderActivity.this, "Błąd przy tworzeniu lub pobieraniu dokumentu", Toast.LENGTH_SHORT).show();
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the document just created, using the Last_Id from the creation Status as its id. The
     * first element of the reply becomes document, and only then does loadPositions run, because
     * it sends document's GUID.
     */
    public void loadDocument(Status status) {
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", status.getLast_Id());
        json.addProperty("params", "");
        json.addProperty("mode", "");
        apiService.getDocPos(getSession(this), json).enqueue(new Callback<List<Document>>() {
            @Override
            public void onResponse(Call<List<Document>> call, Response<List<Document>> response) {
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                if (response.body() != null) {
                    Document doc = response.body().get(0);
                    document = doc;
                    Log.i(getLogTag(), "onResponse: " + doc.getGUID());
                    loadPositions();
                    loadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Document>> call, Throwable t) {
                Toast.makeText(ProdOrderActivity.this, "Błąd przy tworzeniu lub pobieraniu dokumentu", Toast.LENGTH_SHORT).show();
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds both adapters. positionAdapter is given resource id 0 because its getView inflates
     * item_small itself, and its getCount and getView read the positions field rather than the
     * list passed in, so assigning a new list to positions is enough for the list to follow after
     * a notify. towarAdapter starts empty.
     */
    public void setupAdapters() {

        // lista towarów do zestawiania
        positionAdapter = new ArrayAdapter<Pozycja>(this, 0, positions) {
            // Every notify first refreshes each line's Data from its LocalTime text in "yyyy-MM-dd
            // HH:mm:ss" form, then sorts positions newest first. A line whose text does not parse
            // keeps its previous Data. The sort is in place, so when positions and allPositions
            // are the same list both are reordered.
            @Override
            public void notifyDataSetChanged() {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (Pozycja p : positions) {
                    try {
                        p.setData(sdt1.parse(p.getLocalTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Example: lines with times 09:00:00 and 10:15:00 on the same day show 10:15:00
                // first, because o2 is compared with o1.
                Collections.sort(positions, new Comparator<Pozycja>() {
                    public int compare(Pozycja o1, Pozycja o2) {
                        return o2.getData().compareTo(o1.getData());
                    }
                });
                super.notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                // Counts the current positions field, so the list follows each reassignment made
                // by publishResults.
                return positions.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Pozycja towar = positions.get(position);

                View view = convertView;
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.item_small, null);
                }
                TextView tv = view.findViewById(R.id.tvNazwa);
                TextView tvIl = view.findViewById(R.id.tvIlosc);

                // Status_Poz below 100 shows the name in red, 100 or more in green; for example 50
                // is red and 100 green.
                if (towar.getStatus_Poz() < 100) {tv.setTextColor(Color.RED);
                } else {tv.setTextColor(Color.GREEN); }

                // Three lines of symbol, Lokalizacja1 and Ilosc_w_Mag; the side text is Ilosc_str.
                tv.setText(String.format("%s\n%s\n%s", towar.getTowrSymb(), towar.getLokalizacja1(), towar.getIlosc_w_Mag()));
                tvIl.setText(towar.getIlosc_str());

                return view;
            }
        };

        productList.setAdapter(positionAdapter);

        // towary w dialogu do dodania nowego towaru
        towarAdapter = new ArrayAdapter<Towar>(ProdOrderActivity.this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row of the add dialog shows only the Towar's getTowar text, in
                // item_selected.
                Towar towar = getItem(position);
                View view = convertView;
                if (view == null)
                    view = getLayoutInflater().inflate(R.layout.item_selected, null);
                TextView tv = view.findViewById(R.id.tvWarez);
                tv.setText(towar.getTowar());
                return view;
            }
        };
    }

    /**
     * Wires the screen's controls. Document-level buttons confirm before sending save or cancel,
     * list taps edit a line or offer options for it, three input paths feed scanning, and the
     * radio group picks which lines the filter keeps.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setupListeners() {

        infoImage.setOnClickListener(v -> {
            // Shows the order's long description when the screen came from an order, otherwise the
            // document's.
            new ConfirmDialog(this, true, "Szczegóły", order == null ? document.getDescr_Long() : order.getDescr_Long()).show();
        });

        addButton.setOnClickListener(v -> showAddItemDialog());

        // Unlike back, the save and cancel buttons ask in a dialog that cannot be dismissed by
        // tapping outside, and hand their replies to the Navigate callbacks.
        saveButton.setOnClickListener(v -> {
            androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
            builderSingle.setCancelable(false);
            builderSingle.setTitle("Uwaga!");
            builderSingle.setMessage("Czy jesteś pewien że chcesz zakończyć tworzenie dokumentu?");

            builderSingle.setNegativeButton("Nie! Cofnij", (dialog, which) -> dialog.dismiss());

            builderSingle.setPositiveButton("Tak", (dialog, which) -> {
                dialog.dismiss();
                loadingBar.setVisibility(View.VISIBLE);

                JsonObject json = new JsonObject();
                json.addProperty("db", getDb(this));
                json.addProperty("port", getPort(this));
                json.addProperty("idnOper", document.getGUID());
                json.addProperty("params", "");

                apiService.saveDoc(getSession(this), json).enqueue(new ProdOrderSaveNavigateCallback(this));
            });
            androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
            alertDialog.show();
        });

        // Same effect as Zapamiętaj in the back dialog: no request, hasChanges cleared, return to
        // MainActivity.
        rememberButton.setOnClickListener(view -> {
            hasChanges = false;
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });

        cancelButton.setOnClickListener(v -> {
            androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
            builderSingle.setCancelable(false);
            builderSingle.setTitle("Uwaga!");
            builderSingle.setMessage("Czy jesteś pewien że chcesz anulować dokument?");

            builderSingle.setNegativeButton("Nie! Cofnij", (dialog, which) -> dialog.dismiss());

            builderSingle.setPositiveButton("Tak", (dialog, which) -> {
                dialog.dismiss();
                loadingBar.setVisibility(View.VISIBLE);

                JsonObject json = new JsonObject();
                json.addProperty("db", getDb(this));
                json.addProperty("port", getPort(this));
                json.addProperty("idnOper", document.getGUID());
                json.addProperty("params", "");

                apiService.cancelDoc(getSession(this), json).enqueue(new ProdOrderCancelNavigateCallback(this));
            });
            androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
            alertDialog.show();
        });

        // position indexes the shown, possibly filtered, positions list, which is what the adapter
        // draws.
        productList.setOnItemClickListener((parent, view, position, id) -> showEditQuantityDialog(positions.get(position)));

        productList.setOnItemLongClickListener((parent, view, position, id) -> {
            showPositionOptions(positions.get(position));
            return true;
        });

        // The keyboard's Done action also submits, without checking scanBusy; returning false lets
        // the default Done handling go on.
        scanEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i(getLogTag(), "setListeners: IME ACTION DONE");
                scanFromInput();
            }
            return false;
        });

        // A key listener fires for both the press and the release of Enter. scanFromInput sets
        // scanBusy before sending, so the second event is ignored; returning true keeps Enter from
        // reaching the field.
        scanEdit.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && !scanBusy) {
                try {
                    scanFromInput();
                } catch (Exception e) {
                    Toast.makeText(this, "Wystąpił błąd", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            return false;
        });

        // Enter in the quantity field submits only when the text holds a '#': "3#ABC" sends code
        // "#ABC" with quantity 3. Other text is left alone, but Enter is still consumed.
        quantityEdit.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && !scanBusy) {
                try {
                    if (quantityEdit.getText().toString().contains("#")) {
                        processScanInput(quantityEdit.getText().toString());
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "Wystąpił błąd", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            return false;
        });

        quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the text ends in '#', every '#' is removed and focus moves to scanEdit:
                // typing "3#" leaves "3" here and puts the cursor in the scan field. The setText
                // call runs this watcher again, but the new text has no '#', so it stops there.
                if (s.toString().endsWith("#")) {
                    quantityEdit.setText(quantityEdit.getText().toString().replace("#", ""));
                    scanEdit.requestFocus();
                }
            }
        });

        // obsluga kodu kreskowego w ekranie
        scannerController.setDecodeCallback(result -> runOnUiThread(() -> {
            // Wrapped in runOnUiThread so every view change below runs on the main thread.
            loadingBar.setVisibility(View.VISIBLE);
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            v.vibrate(200);
            // With no quantity typed, the code is sent with quantity 1; with "2.5" typed, the
            // input becomes "2.5#CODE" and the quantity 2.5. The field is then cleared for the
            // next scan.
            if (quantityEdit.getText().toString().isEmpty()) {
                processScanInput("#" + result.getText());
            } else {
                processScanInput(quantityEdit.getText().toString() + "#" + result.getText());
                quantityEdit.setText("");
                quantityEdit.requestFocus();
            }
            // The camera is released and hidden after each decode, so every camera scan starts
            // again from scanButton.
            scannerController.releaseResources();
            scannerView.setVisibility(View.GONE);
        }));

        // On a scanner error the camera is closed and a toast shown.
        scannerController.setErrorCallback(error -> runOnUiThread(() -> {
            Toast.makeText(this, "Wystąpił błąd", Toast.LENGTH_LONG).show();
            scannerController.releaseResources();
            scannerView.setVisibility(View.GONE);
        }));

        // Toggles the camera view. From API 23 the camera permission is requested at runtime with
        // request code 10; when it is already granted, or on older versions, the preview starts at
        // once.
        scanButton.setOnClickListener(v -> {
            if (scannerView.getVisibility() == View.VISIBLE) {
                scannerController.releaseResources();
                scannerView.setVisibility(View.GONE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 10);
                    } else {
                        scannerView.setVisibility(View.VISIBLE);
                        scannerController.startPreview();
                    }
                } else {
                    scannerView.setVisibility(View.VISIBLE);
                    scannerController.startPreview();
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // filtrGotowe filters with "100" and filtrNiegotowe with "0"; PositionFilter
                // decides which statuses each keeps.
                if (checkedId == R.id.filtrGotowe) {
                    filterReady = true;
                    getFilter().filter("100");
                } else if (checkedId == R.id.filtrNiegotowe) {
                    filterReady = false;
                    getFilter().filter("0");
                }
            }
        });
    }

    /**
     * Submits the scan field with the quantity field's number. Nothing happens when scanEdit is
     * empty. The quantity must parse and be above 0, otherwise the quantity field is cleared and
     * refocused; an empty quantity fails to parse. A code without a leading '#' gets one, so "ABC"
     * is sent as "#ABC".
     */
    public void scanFromInput() {
        if (!scanEdit.getText().toString().isEmpty()) {
            try {
                double ilosc = Double.valueOf(quantityEdit.getText().toString());
                if (ilosc > 0) {
                    if (scanEdit.getText().toString().startsWith("#")) {
                        scanBusy = true;
                        String kod = scanEdit.getText().toString();
                        sendScan(kod, ilosc);
                    } else {
                        scanBusy = true;
                        String kod = "#" + scanEdit.getText().toString();
                        sendScan(kod, ilosc);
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
     * Splits "quantity#code" input. "#ABC" is sent with quantity 1, and "2#ABC" sends "#ABC" with
     * 2. "2#" leaves a one-character code, so nothing is sent and scanBusy is not touched. Text
     * without '#' is ignored, and a quantity that fails to parse or is 0 or less clears the
     * quantity field.
     */
    public void processScanInput(String code) {
        if (code.startsWith("#")) {
            double ilosc = 1;
            String kod = code;
            scanBusy = true;
            sendScan(kod, ilosc);
        } else if (code.contains("#")) {
            try {
                double ilosc = Double.valueOf(code.substring(0, code.indexOf("#")));
                if (ilosc > 0) {
                    // Taking the substring from the '#' keeps the '#' in the code, the same form
                    // scanFromInput sends.
                    String kod = code.substring(code.indexOf("#"));
                    Log.i(getLogTag(), "afterTextChanged: " + kod.length());
                    if (kod.length() > 1) {
                        scanBusy = true;
                        sendScan(kod, ilosc);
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
     * Narrows allPositions by Status_Poz. As with any Filter, performFiltering runs on a worker
     * thread and publishResults on the main thread.
     */
    public class PositionFilter extends Filter {

        /**
         * Constraint "0" keeps lines whose status is not 100, any other non-empty constraint keeps
         * lines whose status is not 0, and an empty or null one returns allPositions itself.
         * Example with statuses 0, 50 and 100: "0" keeps 0 and 50, "100" keeps 50 and 100.
         */
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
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
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // positions becomes the filter's new list, or allPositions itself for an empty
            // constraint; the adapter's notify override then sorts it.
            positions = (ArrayList<Pozycja>) filterResults.values;
            positionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused for every later call.
        if (positionFilter == null) {
            positionFilter = new ProdOrderActivity.PositionFilter();
        }
        return positionFilter;
    }

    /**
     * Opens a quantity editor for one line. The hint shows IloscDo minus Spakowano, so 10 and 4
     * give "Brakuje 6". Zapisz accepts any number of 0 or more, unlike the add paths that need
     * more than 0, and then calls editPosition.
     */
    public void showEditQuantityDialog(Pozycja pozycja) {
        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        @SuppressLint("InflateParams")
        View dialogView = getLayoutInflater().inflate(R.layout.edit_position_alert, null);
        builderSingle.setView(dialogView);

        positionQuantityEdit = dialogView.findViewById(R.id.dialogEditPositionQua);
        positionQuantityEdit.setHint("Brakuje " + (pozycja.getIloscDo() - pozycja.getSpakowano()));
        builderSingle.setTitle(pozycja.getTowrNazwa() + pozycja.getIlosc_str());

        builderSingle.setCancelable(false);
        builderSingle.setNegativeButton("Cofnij", (dialog, which) -> {
            dialog.dismiss();
        });
        builderSingle.setPositiveButton("Zapisz", (dialog, which) -> {
            try {
                double ilosc = Double.valueOf(positionQuantityEdit.getText().toString());
                if (ilosc >= 0) {
                    // The new quantity is written into this Pozycja first because editPosition
                    // sends pozycja.getIlosc().
                    pozycja.setIlosc(Double.valueOf(positionQuantityEdit.getText().toString()));
                    editPosition(pozycja, dialog);
                } else {
                    Toast.makeText(this, "Ilość nie może być mniejsza od 0!", Toast.LENGTH_SHORT).show();
                    positionQuantityEdit.setText("");
                }
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Błędny format ilości!", Toast.LENGTH_SHORT).show();
                positionQuantityEdit.setText("");
            }
        });
        androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
        // The soft keyboard is shown as soon as the dialog opens.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
    }

    /**
     * Long-press menu for one line. Choice 0 shows symbol, name and WartNet; choice 1 asks before
     * calling deletePosition; choice 2 opens BarcodeActivity with the line serialized to JSON by
     * Gson under "pozycja" and "prodOrderActivity" as the previous-activity extra.
     */
    public void showPositionOptions(Pozycja pozycja) {
        String[] options = {"Wyświetl szczegóły towaru", "Usuń pozycję z dokumentu", "Przypisz kod kreskowy"};
        AlertDialog.Builder optionsDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        optionsDialog.setItems(options, (dialogInterface, i) -> {
            androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
            switch (i) {
                case 0:
                    builderSingle.setCancelable(false).setTitle("Szczegóły")
                            .setMessage(pozycja.getTowrSymb() + " : " + pozycja.getTowrNazwa() + "\nWartość netto: " + pozycja.getWartNet())
                            .setNegativeButton("Zamknij", (dialog, which) -> dialog.dismiss()).show();
                    break;
                case 1:
                    builderSingle.setCancelable(false);
                    builderSingle.setTitle("Uwaga!");
                    builderSingle.setMessage("Czy jesteś pewien że chcesz usunąć pozycję z dokumentu ?");
                    builderSingle.setNegativeButton("Nie! Cofnij", (dialog, which) -> dialog.dismiss());
                    builderSingle.setPositiveButton("Tak", (dialog, which) -> {
                        deletePosition(pozycja, dialog);
                    });
                    androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
                    alertDialog.show();
                    break;
                case 2:
                    Intent intent = new Intent(this, BarcodeActivity.class);
                    intent.putExtra("barcodePrevActivity", "prodOrderActivity");
                    Gson gson = new Gson();
                    String jsonZamowienie = gson.toJson(pozycja);
                    intent.putExtra("pozycja", jsonZamowienie);
                    startActivity(intent);
                    break;
            }
        });
        optionsDialog.show();
    }

    /**
     * Opens the add-product dialog. The adapter is emptied first so results from an earlier dialog
     * do not show. The new dialog's views are stored in fields, and the dialog object is built
     * before setupAddItemListeners so the item click can pass it on to addTowarByGuid.
     */
    public void showAddItemDialog() {
        towarAdapter.clear();
        towarAdapter.notifyDataSetChanged();
        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        View dialogView = getLayoutInflater().inflate(R.layout.adding_alert, null);
        builderSingle.setView(dialogView);

        dialogQuantityEdit = dialogView.findViewById(R.id.editIlosc);
        dialogItemEdit = dialogView.findViewById(R.id.editTowar);
        foundItemsList = dialogView.findViewById(R.id.foundItems);
        dialogGroupSwitch = dialogView.findViewById(R.id.dialogSwitchGroup);
        dialogLoadingBar = dialogView.findViewById(R.id.alertLoading);

        builderSingle.setNegativeButton("Zamknij", (dialog, which) -> {
            towarAdapter.clear();
            towarAdapter.notifyDataSetChanged();
            dialog.dismiss();
        });

        androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();

        foundItemsList.setAdapter(towarAdapter);
        setupAddItemListeners(alertDialog);

        alertDialog.show();

    }

    /**
     * Debounces the product search: each key event and each text change drops any pending search,
     * and a new one is posted for 1000 ms later. When it runs, text longer than two characters is
     * sent as "name", so "abc" searches while "ab" only clears the results.
     */
    public void setupAddItemListeners(androidx.appcompat.app.AlertDialog alertDialog) {
        dialogItemEdit.setOnKeyListener((v, keyCode, event) -> {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                if (dialogItemEdit.getText().toString().length() > 2) {
                    dialogLoadingBar.setVisibility(View.VISIBLE);
                    JsonObject json = new JsonObject();
                    json.addProperty("db", getDb(this));
                    json.addProperty("port", getPort(this));
                    json.addProperty("name", dialogItemEdit.getText().toString());

                    // The key-listener path hands its reply to ProdOrderProductsCallback with the
                    // activity.
                    apiService.getTowar(getSession(this), json).enqueue(new ProdOrderProductsCallback(this));
                } else {
                    if (towarAdapter != null) {
                        towarAdapter.clear();
                        towarAdapter.notifyDataSetChanged();
                    }
                }
            }, 1000);
            return false;
        });

        dialogItemEdit.addTextChangedListener(new ProdOrderProductsOwner() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling here, before afterTextChanged posts again, leaves only the newest
                // search pending.
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                handler.postDelayed(() -> {
                    if (dialogItemEdit.getText().toString().length() > 2) {
                        dialogLoadingBar.setVisibility(View.VISIBLE);
                        JsonObject json = new JsonObject();
                        json.addProperty("db", getDb(ProdOrderActivity.this));
                        json.addProperty("port", getPort(ProdOrderActivity.this));
                        json.addProperty("name", dialogItemEdit.getText().toString());

                        // this is the watcher, a ProdOrderProductsOwner, whose activity field
                        // leads back to this screen.
                        apiService.getTowar(getSession(ProdOrderActivity.this), json).enqueue(new ProdOrderProductsInnerCallback(this));
                    } else {
                        if (towarAdapter != null) {
                            towarAdapter.clear();
                            towarAdapter.notifyDataSetChanged();
                        }
                    }
                }, 1000);
            }
        });

        // Picking a result adds that product by its TowrGUID with the typed quantity, which must
        // parse and be above 0.
        foundItemsList.setOnItemClickListener((parent, view, position, id) -> {
            try {
                double ilosc = Double.valueOf(dialogQuantityEdit.getText().toString());
                if (ilosc > 0) {
                    String kod = towarAdapter.getItem(position).getTowrGUID();
                        addTowarByGuid(kod, ilosc, alertDialog);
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

        // Keeps the keyboard open while the quantity field has focus.
        dialogQuantityEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        });

        // Focusing the name field shows a hint toast.
        dialogItemEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                Toast.makeText(this, "Wpisz nazwę towaru", Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Inserts a line from a check reply's Status, whose Oppo_GUID, IdnTowr and GUID_dostawy go
     * into the request. A non-null alertDialog means the call came from the add dialog, so its
     * fields are reset; null means a scan, so the main scan fields are reset and scanBusy cleared.
     * ERR 1 shows the server's message; any other value merges the returned line and refilters.
     */
    public void addPosition(Status st, Double ilosc, androidx.appcompat.app.AlertDialog alertDialog) {
        loadingBar.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", document.getGUID());
        json.addProperty("guidPoz", st.getOppo_GUID());
        json.addProperty("idnTowr", st.getIdnTowr());
        json.addProperty("ilosc", ilosc);
        json.addProperty("dostGuid", st.getGUID_dostawy());
        json.addProperty("jednostkaZb", 0);
        json.addProperty("params", "");

        // The same getDocumentPositions call serves editPosition and deletePosition with
        // WEB.MOB.DOC.P.EDIT and WEB.MOB.DOC.P.DELETE; the reply's first element is the line to
        // merge.
        apiService.getDocumentPositions(getSession(this), "WEB.MOB.DOC.P.INS", "select", json).enqueue(new Callback<List<Pozycja>>() {
            @Override
            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                loadingBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    Pozycja newPos = response.body().get(0);
                    if (newPos.getERR() == 1) {
                        if (alertDialog != null) {
                            dialogQuantityEdit.setText("");
                            dialogQuantityEdit.requestFocus();
                            dialogItemEdit.setText("");
                        } else {
                            quantityEdit.setText("");
                            scanEdit.setText("");
                            quantityEdit.requestFocus();
                            loadingBar.setVisibility(View.GONE);
                            scanBusy = false;
                        }
                        Toast.makeText(ProdOrderActivity.this, newPos.getMSG(), Toast.LENGTH_SHORT).show();
                    } else {
                        hasChanges = true;
                        Toast.makeText(ProdOrderActivity.this, "Pomyślnie dodano. Zeskanuj kolejny towar...", Toast.LENGTH_SHORT).show();
                        if (alertDialog != null) {
                            dialogQuantityEdit.setText("");
                            dialogQuantityEdit.requestFocus();
                            dialogItemEdit.setText("");
                        } else {
                            quantityEdit.setText("");
                            scanEdit.setText("");
                            quantityEdit.requestFocus();
                            loadingBar.setVisibility(View.GONE);
                            scanBusy = false;
                        }
                        // Merge by GUID: a GUID already in allPositions replaces that entry in
                        // place, a new one is appended. positions is pointed at allPositions so
                        // the list stays consistent until the filter publishes its copy.
                        int index = indexOfPosition(newPos);
                        if (index == -1) {
                            allPositions.add(newPos);
                        } else {
                            allPositions.set(index, newPos);
                        }
                        positions = allPositions;
                        // Refilters with the constraint that matches the checked radio button.
                        if (!filterReady) getFilter().filter("0");
                        else getFilter().filter("100");
                    }
                }
                // Runs after every response, so any reply, even one with a null body, releases
                // scanning.
                scanBusy = false;
            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                quantityEdit.setText("");
                scanEdit.setText("");
                quantityEdit.requestFocus();
                loadingBar.setVisibility(View.GONE);
                scanBusy = false;
                Toast.makeText(ProdOrderActivity.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the index of the first line whose GUID equals newPos's GUID, or -1 when none does;
     * indexOf is asked for the very object found.
     */
    public int indexOfPosition(Pozycja newPos) {
        for (Pozycja pos : allPositions) {
            if (pos.getGUID().equals(newPos.getGUID())) {
                return allPositions.indexOf(pos);
            }
        }
        return -1;
    }

    /**
     * Adds a product chosen in the add dialog. The typed quantity, dialogGroupSwitch as
     * jednostkaZb and an empty dostGuid go to checkIdntowr with "order". Its Ile_Poz picks the
     * next step: 0 asks for confirmation with the server's message, 1 adds at once, and more than
     * 1 opens a list of matching lines to pick from. The quantity then passed to addPosition is
     * the reply's Ilosc_Fakt, not the typed one.
     */
    public void addTowarByGuid(String idnTowr, Double ilosc, androidx.appcompat.app.AlertDialog alertDialog) {
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", document.getGUID());
        json.addProperty("idnTowr", idnTowr);
        json.addProperty("ilosc", ilosc);
        json.addProperty("dostGuid", "");
        json.addProperty("jednostkaZb", dialogGroupSwitch.isChecked() ? 1 : 0);
        json.addProperty("params", "");

        apiService.checkIdntowr(getSession(this),"order",json).enqueue(new ScanReply() {
            @Override
            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                // The group switch covers a single request, so it is turned off as soon as a reply
                // arrives.
                dialogGroupSwitch.setChecked(false);
                // An empty list is treated like a null body and handed to onFailure.
                if (response.body() == null || response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                if (response.body() != null) {
                    if (response.body().get(0).getERR() == 0) {
                        if (response.body().get(0).getIle_Poz() == 0) {
                            new ConfirmDialog(ProdOrderActivity.this, false, "Uwaga!", response.body().get(0).getMSG(),
                                    "Nie!", (dialog, which) -> {
                                scanBusy = false;
                                dialog.dismiss();
                            }, "Tak, dodaj!", (dialog, which) -> {
                                dialog.dismiss();
                                addPosition(response.body().get(0), Double.valueOf(response.body().get(0).getIlosc_Fakt()), alertDialog);
                            }).show();
                        } else if (response.body().get(0).getIle_Poz() == 1) {
                            addPosition(response.body().get(0), Double.valueOf(response.body().get(0).getIlosc_Fakt()), alertDialog);

                        } else if (response.body().get(0).getIle_Poz() > 1) {
                            JsonObject json = new JsonObject();
                            json.addProperty("db", getDb(ProdOrderActivity.this));
                            json.addProperty("port", getPort(ProdOrderActivity.this));
                            double iloscFakt = Double.valueOf(response.body().get(0).getIlosc_Fakt());
                            String dostGuid = response.body().get(0).getGUID_dostawy();
                            json.addProperty("idnOper", document.getGUID());
                            json.addProperty("idnTowr", response.body().get(0).getIdnTowr());

                            // this is the ScanReply, which ProdOrderScanOwner keeps as parent.
                            apiService.getPositionsForBarcode(getSession(ProdOrderActivity.this), json).enqueue(new ProdOrderScanOwner(this) {
                                @Override
                                public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                                    androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(ProdOrderActivity.this, R.style.CustomDialogTheme));
                                    View dialogView = getLayoutInflater().inflate(R.layout.list_dialog, null);
                                    builderSingle.setView(dialogView);
                                    builderSingle.setTitle("Wybierz pozycję");

                                    builderSingle.setNegativeButton("Anuluj", (dialog, which) -> {
                                        dialog.dismiss();
                                        scanBusy = false;
                                    });

                                    androidx.appcompat.app.AlertDialog alertListDialog = builderSingle.create();

                                    ListView lv = dialogView.findViewById(R.id.list);

                                    // A fresh adapter per dialog, using the main list's row layout
                                    // but without the status colour.
                                    dialogPositionAdapter = new ArrayAdapter<Pozycja>(ProdOrderActivity.this, 0) {
                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            Pozycja towar = getItem(position);

                                            View view = convertView;
                                            if (view == null) {
                                                view = getLayoutInflater().inflate(R.layout.item_small, null);
                                            }
                                            TextView tv = view.findViewById(R.id.tvNazwa);
                                            TextView tvIl = view.findViewById(R.id.tvIlosc);
                                            tv.setText(String.format("%s\n%s\n%s", towar.getTowrSymb(), towar.getLokalizacja1(), towar.getIlosc_w_Mag()));
                                            tvIl.setText(towar.getIlosc_str());
                                            return view;
                                        }
                                    };

                                    lv.setAdapter(dialogPositionAdapter);

                                    // The chosen line's GUID and IdnTowr are inserted with the
                                    // Ilosc_Fakt and GUID_dostawy kept from the check reply;
                                    // ProdOrderScanCallback is given this owner and the add
                                    // dialog.
                                    lv.setOnItemClickListener((parent, view, position, id) -> {
                                        JsonObject json = new JsonObject();
                                        json.addProperty("idnOper", document.getGUID());
                                        json.addProperty("guidPoz", dialogPositionAdapter.getItem(position).getGUID());
                                        json.addProperty("idnTowr", dialogPositionAdapter.getItem(position).getIdnTowr());
                                        json.addProperty("ilosc", iloscFakt);
                                        json.addProperty("dostGuid", dostGuid);
                                        json.addProperty("jednostkaZb", 0);
                                        json.addProperty("params", "");
                                        json.addProperty("db", getDb(ProdOrderActivity.this));
                                        json.addProperty("port", getPort(ProdOrderActivity.this));
                                        alertListDialog.dismiss();

                                        apiService.getDocumentPositions(getSession(ProdOrderActivity.this), "WEB.MOB.DOC.P.INS", "select", json).enqueue(new ProdOrderScanCallback(this, alertDialog));
                                    });

                                    // Filled after the click listener is set and just before show,
                                    // so the dialog opens with every line the reply returned.
                                    dialogPositionAdapter.clear();
                                    if (response.body() != null) {
                                        dialogPositionAdapter.addAll(response.body());
                                    }
                                    dialogPositionAdapter.notifyDataSetChanged();
                                    alertListDialog.show();
                                }

                                @Override
                                public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                                    scanBusy = false;
                                }
                            });
                        }
                    } else {
                        // A non-zero ERR shows the server's message and goes no further.
                        Toast.makeText(ProdOrderActivity.this, response.body().get(0).getMSG(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Status>> call, Throwable t) {
                dialogGroupSwitch.setChecked(false);
                    Toast.makeText(ProdOrderActivity.this, "Błąd, spróbuj ponownie!", Toast.LENGTH_SHORT).show();
                scanBusy = false;
            }
        });
    }

    /**
     * Resolves a code in two steps. orderScan with "Realizacja.ZM" sends the code; on ERR 0 the
     * same request object is extended with the reply's IdnTowr and GUID_dostawy, the quantity and
     * groupSwitch, and sent to checkIdntowr with "order". Its Ile_Poz then picks confirmation,
     * direct add or a pick list, as in addTowarByGuid but with no dialog, so addPosition resets
     * the main scan fields. A failure, or a non-zero ERR from the first step, resets those fields
     * and clears scanBusy.
     */
    @SuppressLint("DefaultLocale")
    public void sendScan(String idn, Double ilosc) {
        loadingBar.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", document.getGUID());
        json.addProperty("scan", idn);
        apiService.orderScan(getSession(this), "Realizacja.ZM", json).enqueue(new ScanReply() {
            @Override
            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                // An empty list is handled like a null body.
                if (response.body() == null || response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                if (response.body().get(0).getERR() == 0) {
                    // json is reused, so the second request also carries db, port, idnOper and
                    // scan from the first.
                    json.addProperty("idnTowr", response.body().get(0).getIdnTowr());
                    json.addProperty("ilosc", ilosc);
                    json.addProperty("dostGuid", response.body().get(0).getGUID_dostawy());
                    json.addProperty("jednostkaZb", groupSwitch.isChecked() ? 1 : 0);
                    // Turned off right after being read, so grouping covers this scan only.
                    groupSwitch.setChecked(false);
                    json.addProperty("params", "");

                    // PositionCheck is an inner class of ScanReply, so this anonymous instance is
                    // bound to the enclosing ScanReply, which its parent field holds.
                    apiService.checkIdntowr(getSession(ProdOrderActivity.this), "order", json).enqueue(new PositionCheck() {
                        @Override
                        public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                            if (response.body() == null || response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                            loadingBar.setVisibility(View.GONE);
                            if (response.body() != null) {
                                // Ile_Poz picks the next step as in addTowarByGuid; addPosition is
                                // given null, which marks a scan rather than the add dialog.
                                if (response.body().get(0).getIle_Poz() == 0) {
                                    new ConfirmDialog(ProdOrderActivity.this, false, "Uwaga!", response.body().get(0).getMSG(),
                                            "Nie!", (dialog, which) -> {
                                        scanBusy = false;
                                        dialog.dismiss();
                                    }, "Tak, dodaj!", (dialog, which) -> {
                                        dialog.dismiss();
                                        addPosition(response.body().get(0), Double.valueOf(response.body().get(0).getIlosc_Fakt()), null);
                                    }).show();
                                } else if (response.body().get(0).getIle_Poz() == 1) {
                                    addPosition(response.body().get(0), Double.valueOf(response.body().get(0).getIlosc_Fakt()), null);
                                } else if (response.body().get(0).getIle_Poz() > 1) {
                                    // Quantity and delivery are kept from the check reply for the
                                    // insert made after a pick.
                                    double iloscFakt = Double.valueOf(response.body().get(0).getIlosc_Fakt());
                                    String dostGuid = response.body().get(0).getGUID_dostawy();
                                    JsonObject json = new JsonObject();
                                    json.addProperty("db", getDb(ProdOrderActivity.this));
                                    json.addProperty("port", getPort(ProdOrderActivity.this));
                                    json.addProperty("idnOper", document.getGUID());
                                    json.addProperty("idnTowr", response.body().get(0).getIdnTowr());
                                    // The bar shows again while the matching lines load.
                                    loadingBar.setVisibility(View.VISIBLE);
                                    // this is the PositionCheck, which ProdOrderScanNestedOwner
                                    // keeps as grandparent.
                                    apiService.getPositionsForBarcode(getSession(ProdOrderActivity.this), json).enqueue(new ProdOrderScanNestedOwner(this) {
                                        @Override
                                        public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                                            androidx.appcompat.app.AlertDialog.Builder builderSingle;
                                            builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(ProdOrderActivity.this, R.style.CustomDialogTheme));
                                            androidx.appcompat.app.AlertDialog alertListDialog;
                                            View dialogView = getLayoutInflater().inflate(R.layout.list_dialog, null);
                                            builderSingle.setView(dialogView);

                                            builderSingle.setTitle("Wybierz pozycję");

                                            builderSingle.setNegativeButton("Anuluj", (dialog, which) -> {
                                                dialog.dismiss();
                                                scanBusy = false;
                                            });

                                            alertListDialog = builderSingle.create();

                                            ListView lv = (ListView) dialogView.findViewById(R.id.list);

                                            dialogPositionAdapter = new ArrayAdapter<Pozycja>(ProdOrderActivity.this, 0) {
                                                @Override
                                                public View getView(int position, View convertView, ViewGroup parent) {
                                                    Pozycja towar = getItem(position);

                                                    View view = convertView;
                                                    if (view == null) {
                                                        view = getLayoutInflater().inflate(R.layout.item_small, null);
                                                    }
                                                    TextView tv = view.findViewById(R.id.tvNazwa);
                                                    TextView tvIl = view.findViewById(R.id.tvIlosc);
                                                    tv.setText(String.format("%s\n%s\n%s", towar.getTowrSymb(), towar.getLokalizacja1(), towar.getIlosc_w_Mag()));
                                                    tvIl.setText(towar.getIlosc_str());
                                                    return view;
                                                }
                                            };

                                            // The bar hides once the list is ready; a pick shows
                                            // it again for the insert.
                                            loadingBar.setVisibility(View.GONE);

                                            lv.setAdapter(dialogPositionAdapter);

                                            lv.setOnItemClickListener((parent, view, position, id) -> {
                                                loadingBar.setVisibility(View.VISIBLE);
                                                JsonObject json = new JsonObject();
                                                json.addProperty("idnOper", document.getGUID());
                                                json.addProperty("guidPoz", dialogPositionAdapter.getItem(position).getGUID());
                                                json.addProperty("idnTowr", dialogPositionAdapter.getItem(position).getIdnTowr());
                                                json.addProperty("ilosc", iloscFakt);
                                                json.addProperty("dostGuid", dostGuid);
                                                json.addProperty("jednostkaZb", 0);
                                                json.addProperty("params", "");
                                                json.addProperty("db", getDb(ProdOrderActivity.this));
                                                json.addProperty("port", getPort(ProdOrderActivity.this));
                                                alertListDialog.dismiss();

                                                // ProdOrderScanNestedCallback is given this owner;
                                                // the body matches the dialog path's insert, with
                                                // quantity and delivery taken from the check reply.
                                                apiService.getDocumentPositions(getSession(ProdOrderActivity.this), "WEB.MOB.DOC.P.INS", "select", json).enqueue(new ProdOrderScanNestedCallback(this));
                                            });

                                            dialogPositionAdapter.clear();
                                            if (response.body() != null) {
                                                dialogPositionAdapter.addAll(response.body());
                                            }
                                            dialogPositionAdapter.notifyDataSetChanged();
                                            alertListDialog.show();
                                        }

                                        @Override
                                        public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                                            // A failure to load the pick list resets the scan
                                            // fields and releases scanBusy.
                                            quantityEdit.setText("");
                                            scanEdit.setText("");
                                            quantityEdit.requestFocus();
                                            loadingBar.setVisibility(View.GONE);
                                            scanBusy = false;
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Status>> call, Throwable t) {
                            quantityEdit.setText("");
                            scanEdit.setText("");
                            quantityEdit.requestFocus();
                            loadingBar.setVisibility(View.GONE);
                            scanBusy = false;
                        }
                    });
                } else {
                    // A non-zero ERR from orderScan ends the scan: the fields are reset, scanBusy
                    // cleared and the server's message shown.
                    quantityEdit.setText("");
                    scanEdit.setText("");
                    quantityEdit.requestFocus();
                    loadingBar.setVisibility(View.GONE);
                    scanBusy = false;
                    Toast.makeText(ProdOrderActivity.this, response.body().get(0).getMSG(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Status>> call, Throwable t) {
                // Cleared here too, because a failure before the first reply never reaches the
                // reset done after a successful first step.
                groupSwitch.setChecked(false);

                Toast.makeText(ProdOrderActivity.this, "Błąd, spróbuj ponownie!", Toast.LENGTH_SHORT).show();
                quantityEdit.setText("");
                scanEdit.setText("");
                quantityEdit.requestFocus();
                loadingBar.setVisibility(View.GONE);
                scanBusy = false;
            }
        });
    }

    /**
     * Sends the line's new quantity with an empty dostGuid and jednostkaZb 0. The returned line
     * replaces the entry with the same GUID, or is appended if none matches; the list is then
     * refiltered with the current radio choice and the dialog dismissed. A failure only shows a
     * toast.
     */
    public void editPosition(Pozycja pozycja, DialogInterface dialog) {
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", document.getGUID());
        json.addProperty("guidPoz", pozycja.getGUID());
        json.addProperty("idnTowr", pozycja.getIdnTowr());
        json.addProperty("ilosc", pozycja.getIlosc());
        json.addProperty("dostGuid", "");
        json.addProperty("jednostkaZb", 0);
        json.addProperty("params", "");

        apiService.getDocumentPositions(getSession(this), "WEB.MOB.DOC.P.EDIT", "select", json).enqueue(new Callback<List<Pozycja>>() {
            @Override
            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                if (response.body() != null) {
                    hasChanges = true;
                    Pozycja newPos = response.body().get(0);
                    int index = indexOfPosition(newPos);
                    if (index == -1) {
                        allPositions.add(newPos);
                        positions = allPositions;
                    } else {
                        allPositions.set(index, newPos);
                        positions = allPositions;
                    }
                    if (!filterReady) getFilter().filter("0");
                    else getFilter().filter("100");
                    Toast.makeText(ProdOrderActivity.this, "Pomyślnie zmodyfikowano ilość!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                Toast.makeText(ProdOrderActivity.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes a line on the server, sending only its GUID with the other fields empty. A non-empty
     * reply is merged like an edit, so a line the server still returns stays in the list; an empty
     * reply removes the local Pozycja from allPositions. Either way the list is refiltered.
     */
    public void deletePosition(Pozycja pozycja, DialogInterface dialog) {
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", document.getGUID());
        json.addProperty("guidPoz", pozycja.getGUID());
        json.addProperty("idnTowr", "");
        json.addProperty("ilosc", "");
        json.addProperty("dostGuid", "");
        json.addProperty("jednostkaZb", "");
        json.addProperty("params", "");

        apiService.getDocumentPositions(getSession(this), "WEB.MOB.DOC.P.DELETE", "select", json).enqueue(new Callback<List<Pozycja>>() {
            @Override
            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                if (response.body() != null) {
                    hasChanges = true;
                    Log.i(getLogTag(), "onResponse: " + response.body());
                    if (response.body().size() > 0) {
                        Pozycja newPos = response.body().get(0);
                        int index = indexOfPosition(newPos);
                        if (index == -1) {
                            allPositions.add(newPos);
                        } else {
                            allPositions.set(index, newPos);
                        }
                    } else {
                        // remove matches by equals, so it looks for the object the long press
                        // passed in.
                        allPositions.remove(pozycja);
                    }
                    positions = allPositions;
                    if (!filterReady) getFilter().filter("0");
                    else getFilter().filter("100");
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                Toast.makeText(ProdOrderActivity.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the lines of document by its GUID and first filters with "0", the same set
     * filtrNiegotowe shows. A failure only hides loadingBar and leaves both lists as they were.
     */
    public void loadPositions() {
        loadingBar.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));

        apiService.getDocPositions(getSession(this), document.getGUID(), json).enqueue(new Callback<List<Pozycja>>() {
            @Override
            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                // Both lists reference the same server list, so in-place changes to one show in
                // the other. A null body would leave both null, and the next filter call would then
                // throw.
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                positions = response.body();
                allPositions = response.body();
                getFilter().filter("0");
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /** The product search box's watcher, which hands its search reply to ProdOrderProductsInnerCallback. */
    public abstract class ProdOrderProductsOwner implements TextWatcher {
        /**
         * The enclosing screen, so a callback given only the watcher can still reach the activity.
         */
        public final ProdOrderActivity activity = ProdOrderActivity.this;
    }

    /** The reply to a scanned or added product, and its position check. */
    public abstract class ScanReply implements Callback<List<Status>> {
        /**
         * The enclosing screen, reachable from anything that holds a ScanReply.
         */
        public final ProdOrderActivity activity = ProdOrderActivity.this;

        /**
         * Nested so each PositionCheck is tied to the ScanReply that created it, as in the second
         * step of sendScan.
         */
        public abstract class PositionCheck implements Callback<List<Status>> {
            /**
             * The ScanReply that created this check.
             */
            public final ScanReply parent = ScanReply.this;
        }
    }

    /** The choice of positions after a product added from the dialog. */
    public abstract class ProdOrderScanOwner implements Callback<List<Pozycja>> {
        /**
         * The ScanReply whose reply led to this pick list.
         */
        public final ScanReply parent;

        public ProdOrderScanOwner(ScanReply parent) {
            this.parent = parent;
        }
    }

    /** The choice of positions after a scan. */
    public abstract class ProdOrderScanNestedOwner implements Callback<List<Pozycja>> {
        /**
         * The PositionCheck whose reply led to this pick list; through its parent field the
         * ScanReply is reachable too.
         */
        public final ScanReply.PositionCheck grandparent;

        public ProdOrderScanNestedOwner(ScanReply.PositionCheck grandparent) {
            this.grandparent = grandparent;
        }
    }
}
