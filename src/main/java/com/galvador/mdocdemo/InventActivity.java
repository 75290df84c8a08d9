/*
 * Runs an inventory-count screen. It loads a document's positions, lets the user add counted
 * quantities by typed or camera-scanned codes or through a name-search dialog, edit, open, close
 * or reset positions, and save the document. Each request goes through the Retrofit ApiService
 * with a JsonObject carrying db and port plus the session. Server-returned positions are merged
 * into orderTempPositions by GUID through findPos, then PositionFilter rebuilds orderPositions
 * according to filterGotowe. Code entry runs parseValues or checkEdit, then addPositionFromLayout,
 * then checkIdntowr, whose Ile_Poz picks the next step; scannerTriggered blocks Enter-key input
 * meanwhile.
 */
package com.galvador.mdocdemo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galvador.mdocdemo.Data.Document;
import com.galvador.mdocdemo.Data.Invent;
import com.galvador.mdocdemo.Data.Order;
import com.galvador.mdocdemo.Data.PositionAdapter;
import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.Data.Towar;
import app.network.RetrofitFactory;
import app.network.ConfirmDialog;
import app.network.ApiService;
import com.olmur.rvtools.RvTools;
import com.olmur.rvtools.components.RvtSwipeContextMenu;
import com.olmur.rvtools.property.OnSwipeLeftAction;
import com.olmur.rvtools.property.OnSwipeRightAction;
import com.olmur.rvtools.recyclerview.RvtRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own Filterable and RvTools swipe handler: getFilter hands out the one
 * PositionFilter that every list refresh goes through, and onSwipeLeft and onSwipeRight are
 * registered with RvTools in setRvTools, so the activity instance is the only place list state and
 * gestures meet.
 */
public class InventActivity extends BaseActivity implements Filterable, OnSwipeLeftAction, OnSwipeRightAction {

    public static final String TAG = OrderActivity.class.getSimpleName();
    /**
     * Set only when the screen is opened from the inventory search; its GUID is what getDoc sends
     * to find the matching document, after which newDocument takes over as the target of all
     * requests.
     */
    public Invent newInvent;
    /**
     * The document every add, edit, reset and save request targets through its GUID. It must be
     * set, either from Document.getSelectedDocument or by getDoc's reply, before any of those
     * calls run.
     */
    public Document newDocument;
    /**
     * Read only by the info icon, which shows this order's long description when it is non-null
     * and the document's long description otherwise.
     */
    public Order order;
    /**
     * Compared with 100 after a successful save from the save button: below 100 the app returns to
     * MainActivity, otherwise edited is cleared and the screen is left through onBackPressed.
     */
    public int mode;
    /**
     * When true, back asks whether to save first. It is set once the start-up data is requested
     * and after each successful change, and cleared when the user saves from the back prompt or
     * declines it.
     */
    public boolean edited;
    /**
     * Camera decoder bound to codeScannerView; its resources are released whenever the scanner
     * view is hidden, after each decode or error, and on every pause.
     */
    public CodeScanner mCodeScanner;
    public RvtRecyclerView positionList;
    public FloatingActionButton add, btnScan;
    public ImageView imgOpis;
    public ProgressBar loading, alertLoading;
    public Button save;
    public ConstraintLayout backgroundLayout;

    /**
     * editScan and iloscEdit hold the code and quantity typed on the main screen. The three dialog
     * fields are reassigned each time their dialog is inflated, so they refer to the most recently
     * opened dialog.
     */
    public EditText editScan, iloscEdit, dialogEditQua, dialogEditPositionQua, dialogEditTowar;
    public Switch switchGroup;
    /**
     * Recreated for every pick-list dialog shown when a checked code leads to more than one
     * position; each row click reads its item to build the insert request.
     */
    public ArrayAdapter<Pozycja> positionBarcodeAdapter;
    public PositionAdapter positionAdapter;
    public ListView dialogProductList;
    /**
     * Holds the product-name search results of the add dialog. It is created once in setAdapters
     * and emptied whenever that dialog opens or is closed, and on every failed or too-short
     * search.
     */
    public ArrayAdapter<Towar> towarAdapter;
    public CodeScannerView codeScannerView;

    public Switch dialogSwitchGroup;
    public RadioGroup radioGroup;

    public DecimalFormat dec = new DecimalFormat("##0.##");
    /**
     * Set while a code lookup chain is in flight. The Enter key listeners skip input while it is
     * true; the chain's callbacks and the filter's publishResults clear it again.
     */
    public boolean scannerTriggered = false;
    public String params = "";

    public PositionFilter positionFilter;
    public ApiService rest;
    /**
     * Main-thread handler used to debounce the product-name search: each change removes any
     * pending search and posts a new one that runs one second later.
     */
    public Handler dialogHandler = new Handler();
    /**
     * The list currently shown by positionAdapter, which after the first filter run is the
     * filtered subset produced by PositionFilter.
     */
    public List<Pozycja> orderPositions = new ArrayList<>();
    /**
     * The full set of positions. findPos searches it, PositionFilter reads from it, and every
     * server reply is merged into it before the list is refiltered.
     */
    public List<Pozycja> orderTempPositions = new ArrayList<>();

    /**
     * Records which radio filter is active so each list refresh reapplies constraint "100" when
     * true or "0" when false, keeping the user's view stable across adds and edits.
     */
    public boolean filterGotowe = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invent);
        // The API client is built first because getStaticVariables may immediately send getDoc or
        // getPositions requests through it.
        rest = RetrofitFactory.createRetrofit(this).create(ApiService.class);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.greenBtn)));
        // Views and the scanner must be looked up before anything binds to them; setAdapters,
        // setListeners, setRvTools and the network callbacks all dereference these fields.
        initComponents();
        // Starts loading data only after rest and the views exist, since the load callbacks touch
        // loading and positionAdapter.
        getStaticVariables();
        setAdapters();
        setListeners();
        setRvTools();

    }

    /**
     * Back has three outcomes in order of priority: hide an open camera preview, ask whether to
     * save when edited is true, or perform the normal back navigation.
     */
    @Override
    public void onBackPressed() {
        // An open scanner only closes and releases the camera; the activity stays so the user can
        // keep counting.
        if (codeScannerView.getVisibility() == View.VISIBLE) {
            codeScannerView.setVisibility(View.GONE);
            mCodeScanner.releaseResources();
        } else if (edited) {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(InventActivity.this, R.style.CustomDialogTheme));
            builderSingle.setCancelable(true);
            builderSingle.setTitle("Uwaga!");
            builderSingle.setMessage("Czy chcesz zapisać zmiany?");
            // Saving sends the document GUID to saveDoc; the reply is a Status list whose first
            // element decides between session loss, success and a server error message.
            builderSingle.setPositiveButton("Tak, zapisz!", (dialog, which) -> {
                dialog.dismiss();
                loading.setVisibility(View.VISIBLE);

                JsonObject json = new JsonObject();
                json.addProperty("db", getDb(this));
                json.addProperty("port", getPort(this));
                json.addProperty("idnOper", newDocument.getGUID());
                json.addProperty("params", "");
                rest.saveDoc(getSession(this), json).enqueue(new Callback<List<Status>>() {
                    @Override
                    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                        // Null or empty bodies are routed to onFailure, so the user gets the
                        // save-error toast and the spinner is hidden instead of an index error.
                        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                        if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                        try {
                            // Error codes 2 and 3 are handled as a missing or expired session and
                            // close this activity.
                            if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                                Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                                finish();

                            }
                        } catch (Exception e) {
                            // ERR 0 counts as success: edited is cleared and MainActivity is
                            // started with FLAG_ACTIVITY_CLEAR_TOP, so an existing MainActivity in
                            // the task is brought forward and the activities above it are
                            // finished.
                            if (response.body() != null && response.body().get(0).getERR() == 0) {
                                InventActivity.this.loading.setVisibility(View.GONE);
                                Toast.makeText(InventActivity.this, "Pomyślnie zapisano.", Toast.LENGTH_SHORT).show();
                                edited = false;

                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            } else {
                                // Any other ERR shows the server's MSG inside the info_dialog
                                // layout together with a toast, and the user stays on this screen
                                // with edited still true.
                                AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(InventActivity.this, R.style.CustomDialogTheme));
                                View dialogView = getLayoutInflater().inflate(R.layout.info_dialog, null);
                                builderSingle.setView(dialogView);

                                TextView tvInfo = dialogView.findViewById(R.id.tvInfo);

                                builderSingle.setNegativeButton("Zamknij", (dialog1, which1) -> dialog1.dismiss());
                                AlertDialog alertDialog = builderSingle.create();

                                tvInfo.setText(response.body().get(0).getMSG());

                                alertDialog.show();
                                Toast.makeText(InventActivity.this, "Błąd podczas próby zapisania", Toast.LENGTH_SHORT).show();
                                InventActivity.this.loading.setVisibility(View.GONE);

                            }

                        }


                    }

                    @Override
                    public void onFailure(Call<List<Status>> call, Throwable t) {
                        Toast.makeText(InventActivity.this, "Błąd podczas próby zapisu.", Toast.LENGTH_SHORT).show();
                        InventActivity.this.loading.setVisibility(View.GONE);
                    }
                });
            });
            // Declining sends no request; it clears edited and returns to InventChooseActivity
            // with FLAG_ACTIVITY_CLEAR_TOP.
            builderSingle.setNeutralButton("Nie", (dialog, which) -> {
                edited = false;
                Intent intent = new Intent(getApplicationContext(), InventChooseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            });
            // The prompt is cancelable, so tapping outside it leaves the user on this screen with
            // nothing changed.
            AlertDialog alertDialog = builderSingle.create();
            alertDialog.show();
        } else {
            if (codeScannerView.getVisibility() == View.VISIBLE && mCodeScanner.isPreviewActive()) {
                mCodeScanner.setFlashEnabled(false);
                mCodeScanner.releaseResources();
            }
            // Default handling, which finishes this activity.
            super.onBackPressed();
        }

    }

    @Override
    public void onPause() {
        // The camera is released on every pause; onResume restarts the preview only if the scanner
        // view was left visible.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (codeScannerView.getVisibility() == View.VISIBLE) {
            mCodeScanner.startPreview();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Request code 10 matches the camera request made by btnScan. On a grant the scanner opens
        // at once; on a denial or an empty result nothing happens and the view stays hidden.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                codeScannerView.setVisibility(View.VISIBLE);
                mCodeScanner.startPreview();
                return;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The action bar's home arrow goes through onBackPressed so it gets the same
                // scanner and unsaved-changes handling as the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Looks up the views, attaches positionAdapter to the RecyclerView with a vertical
     * LinearLayoutManager and default animations, and creates the CodeScanner on its view.
     */
    public void initComponents() {

        positionList = findViewById(R.id.productList);
        radioGroup = findViewById(R.id.radioGroup);

        imgOpis = findViewById(R.id.imgInfo);
        loading = findViewById(R.id.loading);

        save = findViewById(R.id.btnSave);
        add = findViewById(R.id.btnAdd);

        editScan = findViewById(R.id.editScan);
        iloscEdit = findViewById(R.id.iloscEdit);
        btnScan = findViewById(R.id.btnScan);
        codeScannerView = findViewById(R.id.scanner_view);
        switchGroup = findViewById(R.id.switchGroup);

        positionAdapter = new PositionAdapter();

        positionList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        positionList.setLayoutManager(layoutManager);
        positionList.setAdapter(positionAdapter);

        mCodeScanner = new CodeScanner(this, codeScannerView);

        backgroundLayout = findViewById(R.id.backgroundLayout);

        // Focus is moved to the background first and then to the quantity field, so entry begins
        // with a quantity, which the code typed or scanned next is paired with.
        backgroundLayout.requestFocus();

        iloscEdit.requestFocus();
    }


    /**
     * The launch intent must carry an "activity" extra. "documents" loads positions of the already
     * selected document right away; "inv_search" first turns the selected inventory into its
     * document through getDoc. Any other value leaves newDocument unset.
     */
    public void getStaticVariables() {
        Intent intent = getIntent();

        if (intent.getStringExtra("activity").equals("documents")) {
            newDocument = Document.getSelectedDocument();
            getPositions();
        } else if (intent.getStringExtra("activity").equals("inv_search")) {
            newInvent = Invent.getSelectedInvent();
            // The title comes from the inventory's long description only on the search path.
            setTitle(newInvent.getDescr_Long());
            getDoc();

        }

        // Set whichever path ran, so the first back press after opening always offers to save.
        edited = true;
    }


    /**
     * Asks getDocPos in mode INW for the document behind the inventory GUID, stores the first
     * returned document as newDocument and then loads its positions; only the failure path reports
     * an error to the user.
     */
    public void getDoc() {
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", newInvent.getGUID());
        json.addProperty("params", "");
        json.addProperty("mode", "INW");

        rest.getDocPos(getSession(this), json).enqueue(new Callback<List<Document>>() {
            @Override
            public void onResponse(Call<List<Document>> call, Response<List<Document>> response) {
                // A null body does nothing, leaving newDocument unset; otherwise the first element
                // is taken as the document, and an empty list would have no first element.
                if (response.body() != null) {
                    Document doc = response.body().get(0);
                    newDocument = doc;
                    Log.i(InventActivity.TAG, "onResponse: " + doc.getGUID());
                    getPositions();
                    // The spinner is hidden here while getPositions, called just before, shows it
                    // again for its own request.
                    loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Document>> call, Throwable t) {
                Toast.makeText(InventActivity.this, "Błąd przy tworzeniu lub pobieraniu inwentaryzacji", Toast.LENGTH_SHORT).show();
                loading.setVisibility(View.GONE);
            }
        });
    }

    public void setAdapters() {
        positionList.setAdapter(positionAdapter);

        // Resource id 0 is passed because getView inflates item_selected itself; only the product
        // name is shown, and a recycled convertView is reused instead of inflated again.
        towarAdapter = new ArrayAdapter<Towar>(InventActivity.this, 0) {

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

    public final void setRvTools() {

        // Binds RvTools gestures to the position list: swipes call onSwipeRight and onSwipeLeft
        // here, a tap opens showEditDialog for that row, and view-holder events with id 1 open
        // showOptions. Both swipe background colors are the int 0, a fully transparent ARGB value.
        RvTools rvTools = new RvTools.Builder()
                .withSwipeRightAction(this)
                .withSwipeLeftAction(this)
                .withSwipeContextMenuDrawer(
                        new RvtSwipeContextMenu.Builder(this)

                                .withBackgroundsColorsInt(
                                        0
                                        , 0
                                )
                                .build()
                )
                .withOnItemClickListener(position ->
                        showEditDialog(positionAdapter.getItem(position))
                )
                .withViewHolderEventDelegate(1, position -> {
                    Pozycja pozycja = positionAdapter.getItem(position);
                    showOptions(pozycja);
                })
                .build();

        // Binding after the adapter is set lets the click and swipe positions index
        // positionAdapter's current list.
        rvTools.bind(positionList);
    }


    /**
     * Registers every main-screen handler; it must run after initComponents because it
     * dereferences the views and mCodeScanner.
     */
    public void setListeners() {
        imgOpis.setOnClickListener(v -> {
            // Uses the order's long description when an order is set, otherwise the document's.
            new ConfirmDialog(InventActivity.this, true, "Szczegóły", order == null ? newDocument.getDescr_Long() : order.getDescr_Long()).show();
        });


        add.setOnClickListener(v -> showAddPositionDialog());

        // Same save request as the back prompt, but not cancelable, and after success mode decides
        // where the user goes.
        save.setOnClickListener(v -> {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(InventActivity.this, R.style.CustomDialogTheme));
            builderSingle.setCancelable(false);
            builderSingle.setTitle("Uwaga!");
            builderSingle.setMessage("Czy chcesz zapisać?");
            builderSingle.setNegativeButton("Nie!", (dialog, which) -> {
                dialog.dismiss();

            });
            builderSingle.setPositiveButton("Tak!", (dialog, which) -> {

                dialog.dismiss();
                loading.setVisibility(View.VISIBLE);

                JsonObject json = new JsonObject();
                json.addProperty("db", getDb(this));
                json.addProperty("port", getPort(this));
                json.addProperty("idnOper", newDocument.getGUID());
                json.addProperty("params", "");
                rest.saveDoc(getSession(this), json).enqueue(new Callback<List<Status>>() {
                    @Override
                    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                        // Null or empty replies go to onFailure so the spinner is always hidden
                        // and an error toast shown.
                        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                        if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                        try {
                            // Codes 2 and 3 close the activity as a lost session, as in the back
                            // prompt.
                            if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                                Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                                finish();

                            }
                        } catch (Exception e) {

                            if (response.body() != null && response.body().get(0).getERR() == 0) {
                                loading.setVisibility(View.GONE);
                                Toast.makeText(InventActivity.this, "Pomyślnie zapisano.", Toast.LENGTH_SHORT).show();
                                // With mode below 100 the app returns to MainActivity; otherwise
                                // edited is cleared first so the onBackPressed call skips the save
                                // prompt and leaves normally.
                                if (mode < 100) {
                                    Context context = getApplicationContext();
                                    Intent i = new Intent(context, MainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivity(i);
                                } else {
                                    edited = false;
                                    onBackPressed();
                                }

                            } else {
                                // Server refusals show the returned MSG in the info dialog plus a
                                // toast, and the user stays on the screen.
                                AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(InventActivity.this, R.style.CustomDialogTheme));
                                View dialogView = getLayoutInflater().inflate(R.layout.info_dialog, null);
                                builderSingle.setView(dialogView);

                                TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
                                builderSingle.setNegativeButton("Zamknij", (dialog1, which1) -> dialog1.dismiss());
                                AlertDialog alertDialog = builderSingle.create();

                                tvInfo.setText(response.body().get(0).getMSG());

                                alertDialog.show();
                                Toast.makeText(InventActivity.this, "Błąd podczas próby zapisania", Toast.LENGTH_SHORT).show();
                                InventActivity.this.loading.setVisibility(View.GONE);

                            }

                        }


                    }

                    @Override
                    public void onFailure(Call<List<Status>> call, Throwable t) {
                        Toast.makeText(InventActivity.this, "Błąd podczas próby zapisu.", Toast.LENGTH_SHORT).show();
                        InventActivity.this.loading.setVisibility(View.GONE);
                    }
                });

            });
            AlertDialog alertDialog = builderSingle.create();
            alertDialog.show();

        });


        // IME Done starts parsing directly; returning false lets the keyboard also apply its
        // default Done handling.
        editScan.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i(TAG, "setListeners: IME ACTION DONE");
                parseValues();
            }
            return false;
        });


        // Enter from a hardware keyboard or a keyboard-emulating scanner also parses, but only
        // while no lookup is running; the event is consumed then so no newline reaches the field.
        editScan.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                if (!scannerTriggered) {
                    // Any exception while parsing ends in a generic error toast instead of
                    // propagating out of the key handler.
                    try {
                        parseValues();
                    } catch (Exception e) {
                        Toast.makeText(InventActivity.this, "Wystąpił błąd", Toast.LENGTH_SHORT).show();

                    }
                    return true;
                }

            }
            return false;
        });

        // In the quantity field, Enter submits only text containing '#', i.e. the quantity#code
        // form handled by checkEdit; a plain number waits for a code in editScan.
        iloscEdit.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                if (!scannerTriggered) {
                    try {

                        if (iloscEdit.getText().toString().contains("#")) {
                            checkEdit(iloscEdit.getText().toString());
                        }

                    } catch (Exception e) {
                        Toast.makeText(InventActivity.this, "Wystąpił błąd", Toast.LENGTH_SHORT).show();

                    }
                    // Consumed whenever no lookup is running, even when nothing was submitted, so
                    // Enter never inserts a newline in the quantity field.
                    return true;

                }

            }
            return false;
        });

        iloscEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A trailing '#' ends the quantity and moves input to the scan field
                if (s.toString().endsWith("#")) {

                    // Every '#' is removed, not only the trailing one. setText re-enters this
                    // watcher, but the stripped text no longer ends with '#', so the second pass
                    // changes nothing. Example: typing "5#" leaves "5" and moves focus to
                    // editScan.
                    iloscEdit.setText(iloscEdit.getText().toString().replace("#", ""));
                    editScan.requestFocus();

                }
            }
        });

        // Decode results arrive off the UI thread, hence runOnUiThread. An empty quantity field
        // gives "#code" and thus quantity 1; quantity "3" with barcode 590 gives "3#590" for
        // checkEdit.
        mCodeScanner.setDecodeCallback(result -> runOnUiThread(() -> {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // A 200 ms vibration confirms each decoded barcode.
            vibrator.vibrate(200);
            if (iloscEdit.getText().toString().isEmpty()) {
                checkEdit("#" + result.getText());
            } else {
                checkEdit(iloscEdit.getText().toString() + "#" + result.getText());
                // The quantity field is cleared only in this branch, since the other branch never
                // read it.
                iloscEdit.setText("");
                iloscEdit.requestFocus();
            }

            // Each decode closes the scanner, so every further barcode needs another press on
            // btnScan.
            mCodeScanner.releaseResources();
            codeScannerView.setVisibility(View.GONE);
        }));
        // Decoder errors show a long toast and close the scanner the same way a decode does.
        mCodeScanner.setErrorCallback(error -> runOnUiThread(() -> {
            Toast.makeText(InventActivity.this, "Wystąpił błąd", Toast.LENGTH_LONG).show();
            mCodeScanner.releaseResources();
            codeScannerView.setVisibility(View.GONE);

        }));

        // btnScan toggles the scanner. The runtime CAMERA permission check applies only from API
        // 23 (M); earlier versions open the preview directly.
        btnScan.setOnClickListener(v -> {
            if (codeScannerView.getVisibility() == View.VISIBLE) {
                mCodeScanner.releaseResources();
                codeScannerView.setVisibility(View.GONE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The grant result arrives in onRequestPermissionsResult with request code
                        // 10, which opens the scanner there.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 10);
                    } else {
                        codeScannerView.setVisibility(View.VISIBLE);
                        mCodeScanner.startPreview();
                    }
                } else {
                    codeScannerView.setVisibility(View.VISIBLE);
                    mCodeScanner.startPreview();
                }
            }
        });

        // Switching the radio records the choice in filterGotowe and refilters immediately; later
        // list updates reapply the same constraint.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            if (checkedId == R.id.filtrGotowe) {
                filterGotowe = true;
                getFilter().filter("100");
            } else if (checkedId == R.id.filtrNiegotowe) {
                filterGotowe = false;
                getFilter().filter("0");
            }

        });

    }


    /**
     * Reads the quantity from iloscEdit and the code from editScan and starts the lookup when the
     * quantity parses and is positive. Example: quantity "2" with code "590" calls
     * addPositionFromLayout("#590", 2.0); code "#590" is passed unchanged. An empty editScan does
     * nothing.
     */
    public void parseValues() {
        if (!editScan.getText().toString().isEmpty()) {
            try {
                // Double.valueOf throws NumberFormatException for an empty quantity field as well,
                // so a missing quantity ends in the format-error toast.
                Double ilosc = Double.valueOf(iloscEdit.getText().toString());
                if (ilosc > 0.) {
                    if (editScan.getText().toString().startsWith("#")) {
                        // The flag is set before the asynchronous lookup so further Enter presses
                        // are ignored until a callback clears it.
                        scannerTriggered = true;
                        String kod = editScan.getText().toString();
                        addPositionFromLayout(kod, ilosc);

                    } else {
                        scannerTriggered = true;
                        // Codes are always sent to orderScan with a leading '#', whether or not
                        // the user typed one.
                        String kod = "#" + editScan.getText().toString();
                        addPositionFromLayout(kod, ilosc);
                    }

                } else {
                    // Zero or negative quantities are rejected and the quantity field is reset for
                    // re-entry.
                    Toast.makeText(this, "Ilość musi być większa od 0!", Toast.LENGTH_SHORT).show();
                    iloscEdit.setText("");
                    iloscEdit.requestFocus();
                }

            } catch (NumberFormatException nfe) {
                Toast.makeText(this, "Błędny format ilości!", Toast.LENGTH_SHORT).show();
                iloscEdit.setText("");
                iloscEdit.requestFocus();
            }

        }
    }

    // Input is either "#code" (quantity 1) or "quantity#code"
    public void checkEdit(String s) {
        // A leading '#' means no quantity was given, so 1 is used: "#590" becomes
        // addPositionFromLayout("#590", 1.0). Unlike the other branch, editScan is not cleared
        // here.
        if (s.startsWith("#")) {
            Double ilosc = 1.;
            String kod = s;
            scannerTriggered = true;
            addPositionFromLayout(kod, ilosc);
        } else if (s.contains("#")) {
            try {
                // The quantity is everything before the first '#' and the code everything from it
                // on: "3#590" gives 3.0 and "#590". "x#590" fails to parse and shows the
                // format-error toast.
                Double ilosc = Double.valueOf(s.substring(0, s.indexOf("#")));
                if (ilosc > 0.) {
                    String kod = s.substring(s.indexOf("#"));
                    Log.i(TAG, "afterTextChanged: " + kod.length());
                    // A bare "3#" leaves code "#" of length 1, so nothing is sent and no message
                    // is shown.
                    if (kod.length() > 1) {
                        scannerTriggered = true;
                        addPositionFromLayout(kod, ilosc);
                        // editScan is cleared right away; addPositionFromLayout's callbacks clear
                        // both fields again once the server answers.
                        editScan.setText("");
                        editScan.requestFocus();
                    }
                } else {
                    // "0#590" or a negative quantity is rejected before any request is made.
                    Toast.makeText(this, "Ilość musi być większa od 0!", Toast.LENGTH_SHORT).show();
                    iloscEdit.setText("");
                    iloscEdit.requestFocus();
                }

            } catch (NumberFormatException nfe) {
                Toast.makeText(this, "Błędny format ilości!", Toast.LENGTH_SHORT).show();
                iloscEdit.setText("");
                iloscEdit.requestFocus();
            }
        }
    }

    /**
     * Lets the user type a new absolute quantity for one position and sends it through
     * editPosition with open null, which selects the INW,select edit mode.
     */
    public void showEditDialog(Pozycja pozycja) {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        View dialogView = getLayoutInflater().inflate(R.layout.edit_position_alert, null);
        builderSingle.setView(dialogView);

        dialogEditPositionQua = dialogView.findViewById(R.id.dialogEditPositionQua);
        // The hint shows IloscDo minus Spakowano for the tapped position; with 10 and 4 the hint
        // reads "Brakuje" followed by 6.
        dialogEditPositionQua.setHint("Brakuje " + (pozycja.getIloscDo() - pozycja.getSpakowano()));

        // The title joins the product name and the position's quantity string without a separator.
        builderSingle.setTitle(pozycja.getTowrNazwa() + pozycja.getIlosc_str());

        builderSingle.setCancelable(false);

        builderSingle.setNegativeButton("Cofnij", (dialog, which) -> dialog.dismiss());
        builderSingle.setPositiveButton("Zapisz", (dialog, which) -> {
            try {
                Double ilosc = Double.valueOf(dialogEditPositionQua.getText().toString());
                // Zero is accepted here, unlike the add paths, so a position's counted quantity
                // can be set back to nothing.
                if (ilosc >= 0.) {
                    // The tapped position object itself is changed before the request;
                    // editPosition's failure path writes this same changed object back into the
                    // list.
                    pozycja.setIlosc(Double.valueOf(dialogEditPositionQua.getText().toString()));
                    // The dialog is passed along so editPosition can dismiss it after a successful
                    // reply.
                    editPosition(pozycja, dialog, null);
                } else {
                    Toast.makeText(InventActivity.this, "Ilość nie może być mniejsza od 0!", Toast.LENGTH_SHORT).show();
                    dialogEditPositionQua.setText("");
                }
            } catch (NumberFormatException nfe) {
                Toast.makeText(InventActivity.this, "Błędny format ilości!", Toast.LENGTH_SHORT).show();
                dialogEditPositionQua.setText("");
            }

        });
        AlertDialog alertDialog = builderSingle.create();
        // Forces the soft keyboard open so the quantity can be typed at once.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
    }

    /**
     * Options menu opened by view-holder event 1 with three choices indexed 0 to 2: product
     * details, resetting the product, or assigning a barcode in BarcodeActivity.
     */
    public void showOptions(Pozycja pozycja) {
        String[] options = {"Wyświetl szczegóły towaru", "Resetuj towar"
                , "Przypisz kod kreskowy"
        };

        // The item list uses the framework android.app.AlertDialog while the sub-dialogs use the
        // AppCompat builder; both share CustomDialogTheme.
        android.app.AlertDialog.Builder optionsDialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        optionsDialog.setItems(options, (dialogInterface, i) -> {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(InventActivity.this, R.style.CustomDialogTheme));
            switch (i) {
                case 0://show details dialog
                    // Details show symbol, name and net value from the locally held position; no
                    // request is made.
                    builderSingle.setCancelable(false)
                            .setTitle("Szczegóły")
                            .setMessage(pozycja.getTowrSymb() + " : "
                                    + pozycja.getTowrNazwa() + "\n"
                                    + "Wartość netto: " + pozycja.getWartNet())
                            .setNegativeButton("Zamknij", (dialog, which) -> {
                                dialog.dismiss();
                            }).show();
                    break;
                case 1: //reset Towar
                    builderSingle.setCancelable(false);
                    builderSingle.setTitle("Uwaga!");
                    builderSingle.setMessage("Czy jesteś pewien że chcesz zresetować towar(y) " + pozycja.getTowrNazwa());
                    builderSingle.setNegativeButton("Nie! Cofnij", (dialog, which) -> {
                        dialog.dismiss();
                    });
                    // Confirming calls resetPosition, which dismisses this confirmation after a
                    // successful reply.
                    builderSingle.setPositiveButton("Tak", (dialog, which) -> resetPosition(pozycja, dialog));
                    AlertDialog alertDialog = builderSingle.create();
                    alertDialog.show();
                    break;

                case 2:
                    Intent intent = new Intent(this, BarcodeActivity.class);
                    intent.putExtra("barcodePrevActivity", "inventActivity");
                    Gson gson = new Gson();
                    // The position is serialized to JSON with Gson and handed to BarcodeActivity,
                    // along with a marker that names this screen as the caller.
                    String jsonZamowienie = gson.toJson(pozycja);
                    intent.putExtra("pozycja", jsonZamowienie);
                    startActivity(intent);
                    break;

            }
        });
        optionsDialog.show();
    }


    /**
     * Opens the add-by-name dialog. The shared towarAdapter is emptied first so results from an
     * earlier dialog don't show, then the dialog's view fields are bound and setDialogListeners
     * wires them before show.
     */
    public void showAddPositionDialog() {
        towarAdapter.clear();
        towarAdapter.notifyDataSetChanged();

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        View dialogView = getLayoutInflater().inflate(R.layout.adding_alert, null);
        builderSingle.setView(dialogView);

        dialogEditQua = dialogView.findViewById(R.id.editIlosc);
        dialogEditTowar = dialogView.findViewById(R.id.editTowar);
        dialogProductList = dialogView.findViewById(R.id.foundItems);
        dialogSwitchGroup = dialogView.findViewById(R.id.dialogSwitchGroup);
        // alertLoading is the dialog's own spinner, shown only while a name search runs.
        alertLoading = dialogView.findViewById(R.id.alertLoading);

        // Closing the dialog empties the result list as well, so the next dialog starts empty
        // either way.
        builderSingle.setNegativeButton("Zamknij", (dialog, which) -> {
            towarAdapter.clear();
            towarAdapter.notifyDataSetChanged();
            dialog.dismiss();
        });
        // The dialog is created before setDialogListeners because the listeners need it, to pass
        // to addPositionFromDialog and to change its keyboard mode.
        AlertDialog alertDialog = builderSingle.create();


        dialogProductList.setAdapter(towarAdapter);

        setDialogListeners(alertDialog);
        alertDialog.show();


    }

    /**
     * Wires the search, selection and focus behaviour of the add dialog. All searches share
     * dialogHandler, so only the most recently posted search survives.
     */
    public void setDialogListeners(AlertDialog alertDialog) {


        // Key events also cancel and reschedule the search, so pressing a key that doesn't change
        // the text still triggers one after a second without input.
        dialogEditTowar.setOnKeyListener((v, keyCode, event) -> {
            dialogHandler.removeCallbacksAndMessages(null);
            dialogHandler.postDelayed(() -> {
                // Searches need at least three characters: "ab" clears the results, while "abc"
                // sends name "abc" to getTowar once the delay passes.
                if (dialogEditTowar.getText().toString().length() > 2) {
                    alertLoading.setVisibility(View.VISIBLE);
                    JsonObject json = new JsonObject();
                    json.addProperty("db", getDb(this));
                    json.addProperty("port", getPort(this));
                    json.addProperty("name", dialogEditTowar.getText().toString());
                    rest.getTowar(getSession(this), json).enqueue(new Callback<List<Towar>>() {
                        @Override
                        public void onResponse(Call<List<Towar>> call, Response<List<Towar>> response) {
                            if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                            // Results replace the adapter contents entirely; a null body is routed
                            // to onFailure, which also empties the list.
                            towarAdapter.clear();
                            towarAdapter.addAll(response.body());
                            towarAdapter.notifyDataSetChanged();
                            alertLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<List<Towar>> call, Throwable t) {
                            alertLoading.setVisibility(View.GONE);
                            towarAdapter.clear();
                            towarAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (towarAdapter != null) {
                    towarAdapter.clear();
                    towarAdapter.notifyDataSetChanged();
                }
            }, 1000);
            // Returning false leaves the key event to the field, so typing works normally.
            return false;
        });


        // The watcher cancels pending searches as the text changes and posts a fresh one
        // afterwards, giving a one-second debounce: typing "abcd" quickly leads to a single
        // request for "abcd" once input pauses.
        dialogEditTowar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dialogHandler.removeCallbacksAndMessages(null);

            }

            @Override
            public void afterTextChanged(Editable s) {
                dialogHandler.postDelayed(() -> {

                            // Same rule as the key path: fewer than three characters clears the
                            // list without a request.
                            if (dialogEditTowar.getText().toString().length() > 2) {
                                alertLoading.setVisibility(View.VISIBLE);
                                JsonObject json = new JsonObject();
                                json.addProperty("db", getDb(InventActivity.this));
                                json.addProperty("port", getPort(InventActivity.this));
                                json.addProperty("name", dialogEditTowar.getText().toString());
                                rest.getTowar(getSession(InventActivity.this), json).enqueue(new Callback<List<Towar>>() {
                                    @Override
                                    public void onResponse(Call<List<Towar>> call, Response<List<Towar>> response) {
                                        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                                        towarAdapter.clear();
                                        towarAdapter.addAll(response.body());
                                        towarAdapter.notifyDataSetChanged();
                                        alertLoading.setVisibility(View.GONE);

                                    }

                                    @Override
                                    public void onFailure(Call<List<Towar>> call, Throwable t) {
                                        alertLoading.setVisibility(View.GONE);
                                        towarAdapter.clear();
                                        towarAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else if (towarAdapter != null) {
                                towarAdapter.clear();
                                towarAdapter.notifyDataSetChanged();
                            }
                        }
                        , 1000);
            }
        });


        // Tapping a result needs a positive quantity in the dialog; the product's TowrGUID, not a
        // scan code, is passed to addPositionFromDialog.
        dialogProductList.setOnItemClickListener((parent, view, position, id) -> {

            try {
                Double ilosc = Double.valueOf(dialogEditQua.getText().toString());
                if (ilosc > 0.) {
                    String kod = towarAdapter.getItem(position).getTowrGUID();
                    addPositionFromDialog(kod, ilosc, alertDialog);
                } else {
                    Toast.makeText(InventActivity.this, "Ilość musi być większa od 0!", Toast.LENGTH_SHORT).show();
                    dialogEditQua.setText("");
                    dialogEditQua.requestFocus();
                }

            } catch (NumberFormatException nfe) {
                Toast.makeText(this, "Błędny format ilości!", Toast.LENGTH_SHORT).show();
                dialogEditQua.setText("");
                dialogEditQua.requestFocus();
            }
        });

        dialogEditQua.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Keeps the keyboard visible whenever the quantity field gains focus.
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        dialogEditTowar.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Focusing the name field shows a toast asking for the product name.
                Toast.makeText(InventActivity.this, "Wpisz nazwę towaru", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Inserts the count into one matched position (WEB.MOB.DOC.P.INS, mode INW,select) using the
     * status's position GUID, product and delivery GUID. A non-null alertDialog means the request
     * came from the add dialog, whose fields are reset; null means the main-screen fields are
     * reset.
     */
    public void postAdd(Status st, final Double ilosc, final AlertDialog alertDialog) {
        // The main unit switch is reset before each insert, so it applies to one entry only.
        switchGroup.setChecked(false);
        loading.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", newDocument.getGUID());
        json.addProperty("guidPoz", st.getOppo_GUID());
        json.addProperty("idnTowr", st.getIdnTowr());
        // Callers pass the status's Ilosc_Fakt here, so the amount sent is the one returned by the
        // preceding check rather than read again from the inputs.
        json.addProperty("ilosc", ilosc);
        json.addProperty("dostGuid", st.getGUID_dostawy());
        // jednostkaZb is always 0 on insert; the unit choice went out with the preceding check.
        json.addProperty("jednostkaZb", 0);
        json.addProperty("params", "");

        rest.getDocumentPositions(getSession(this), "WEB.MOB.DOC.P.INS", "INW,select", json).enqueue(new Callback<List<Pozycja>>() {
            @Override
            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {

                loading.setVisibility(View.GONE);
                scannerTriggered = false;
                if (response.body() != null) {
                    // An empty reply is treated as a failure: the main fields are cleared and a
                    // retry toast shown.
                    if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                    Pozycja newPos = response.body().get(0);
                    // ERR 1 means the server refused the insert; its MSG is shown and nothing is
                    // merged into the list.
                    if (newPos.getERR() == 1) {
                        if (alertDialog != null) {
                            dialogEditQua.setText("");
                            dialogEditQua.requestFocus();
                            dialogEditTowar.setText("");
                        } else {
                            iloscEdit.setText("");
                            editScan.setText("");
                            iloscEdit.requestFocus();
                            loading.setVisibility(View.GONE);
                        }
                        scannerTriggered = false;
                        Toast.makeText(InventActivity.this, newPos.getMSG(), Toast.LENGTH_SHORT).show();
                    } else {
                        edited = true;
                        scannerTriggered = false;

                        Toast.makeText(InventActivity.this, "Pomyślnie dodano. Zeskanuj kolejny towar...", Toast.LENGTH_SHORT).show();
                        if (alertDialog != null) {
                            dialogEditQua.setText("");
                            dialogEditQua.requestFocus();
                            dialogEditTowar.setText("");
                        } else {
                            iloscEdit.setText("");
                            editScan.setText("");
                            iloscEdit.requestFocus();
                            loading.setVisibility(View.GONE);
                        }
                        // Merge by GUID: a known position is replaced at its index and an unknown
                        // one is appended, so this path never adds a second entry for the same
                        // GUID.
                        int index = findPos(newPos);
                        if (index == -1) {
                            orderTempPositions.add(newPos);
                        } else {
                            orderTempPositions.set(index, newPos);
                        }


                        // orderPositions points at the full list only until the filter publishes a
                        // new subset; refiltering with the stored choice keeps the current view.
                        orderPositions = orderTempPositions;
                        positionAdapter.notifyDataSetChanged();
                        if (!filterGotowe) {
                            getFilter().filter("0");
                        } else {
                            getFilter().filter("100");
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                iloscEdit.setText("");
                editScan.setText("");
                iloscEdit.requestFocus();
                loading.setVisibility(View.GONE);
                scannerTriggered = false;
                Toast.makeText(InventActivity.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Linear search of the full list by GUID; returns the index of the first match or -1 when none
     * matches. Stored positions need a non-null GUID because equals is called on them.
     */
    public int findPos(Pozycja newPos) {
        for (Pozycja pos : orderTempPositions) {
            if (pos.getGUID().equals(newPos.getGUID())) {

                // indexOf scans again using Pozycja's equals to turn the matched element into an
                // index.
                int index = orderTempPositions.indexOf(pos);
                return index;
            }
        }
        return -1;
    }

    /**
     * Checks a product picked in the add dialog with checkIdntowr in mode INW,select. The first
     * Status decides: a non-zero ERR shows its message; otherwise Ile_Poz 0 offers to add the
     * product through addInvent, 1 inserts directly through postAdd, and more than 1 shows a pick
     * list.
     */
    public void addPositionFromDialog(String idnTowr, final Double ilosc, final AlertDialog alertDialog) {

        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", newDocument.getGUID());
        json.addProperty("idnTowr", idnTowr);
        json.addProperty("ilosc", ilosc);
        // No delivery GUID is known when picking by name, so an empty one is sent.
        json.addProperty("dostGuid", "");
        // The dialog's unit switch maps to jednostkaZb 1 when checked and 0 otherwise.
        json.addProperty("jednostkaZb", dialogSwitchGroup.isChecked() ? 1 : 0);
        json.addProperty("params", "");

        rest.checkIdntowr(getSession(this), "INW,select", json).enqueue(new Callback<List<com.galvador.mdocdemo.Data.Status>>() {
            @Override
            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                // The switch is reset as soon as any reply arrives, so its setting applies to this
                // one request.
                dialogSwitchGroup.setChecked(false);
                if (response.body() != null) {
                    if (response.body().get(0).getERR() == 0) {
                        // Ile_Poz 0 shows the server's MSG with a choice to add the product to the
                        // inventory.
                        if (response.body().get(0).getIle_Poz() == 0) {

                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(InventActivity.this, R.style.CustomDialogTheme));
                            builderSingle.setCancelable(false);
                            builderSingle.setTitle("Uwaga!");
                            builderSingle.setMessage(response.body().get(0).getMSG());
                            builderSingle.setNegativeButton("Ok!", (dialog, which) -> {

                                dialog.dismiss();

                            });
                            builderSingle.setPositiveButton("Dodaj!", (dialog, which) -> {

                                dialog.dismiss();
                                // alertDialog here is still the add dialog passed in, since the
                                // local variable of the same name is declared only further down,
                                // so both dialogs close before adding.
                                alertDialog.dismiss();
                                loading.setVisibility(View.VISIBLE);
                                JsonObject json1 = new JsonObject();
                                json1.addProperty("db", getDb(InventActivity.this));
                                json1.addProperty("port", getPort(InventActivity.this));
                                json1.addProperty("idnOper", newDocument.getGUID());
                                json1.addProperty("idnTowr", idnTowr);
                                json1.addProperty("params", "");
                                // addInvent creates the position; a non-empty reply repeats the
                                // lookup through syncAdHoc with the product GUID and the
                                // originally entered quantity.
                                rest.addInvent(getSession(InventActivity.this), json1).enqueue(new Callback<List<Pozycja>>() {
                                    @Override
                                    public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                                        loading.setVisibility(View.GONE);
                                        if (response.body() != null) {
                                            if (response.body().size() > 0) {
                                                // syncAdHoc with true treats idnTowr as a product
                                                // GUID, skipping the scan resolution step.
                                                syncAdHoc(true, idnTowr, ilosc);
                                            } else {
                                                Toast.makeText(InventActivity.this, "Błąd podczas próby zapisu.", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                                        Toast.makeText(InventActivity.this, "Błąd podczas próby zapisu.", Toast.LENGTH_SHORT).show();
                                        loading.setVisibility(View.GONE);
                                    }
                                });

                            });
                            AlertDialog alertDialog = builderSingle.create();
                            alertDialog.show();
                        } else if (response.body().get(0).getIle_Poz() == 1) {
                            // Ile_Poz 1 inserts straight away with the server's Ilosc_Fakt and the
                            // add dialog kept for its field reset.
                            postAdd(response.body().get(0), Double.valueOf(response.body().get(0).getIlosc_Fakt()), alertDialog);
                        } else if (response.body().get(0).getIle_Poz() > 1) {
                            JsonObject json = new JsonObject();
                            json.addProperty("db", getDb(InventActivity.this));
                            json.addProperty("port", getPort(InventActivity.this));
                            final double finalIlosc = Double.valueOf(response.body().get(0).getIlosc_Fakt());
                            String dostGuid = response.body().get(0).getGUID_dostawy();
                            json.addProperty("idnOper", newDocument.getGUID());
                            json.addProperty("idnTowr", response.body().get(0).getIdnTowr());

                            rest.getPositionsForBarcode(getSession(InventActivity.this), json).enqueue(new Callback<List<Pozycja>>() {
                                @Override
                                public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(InventActivity.this, R.style.CustomDialogTheme));
                                    View dialogView = getLayoutInflater().inflate(R.layout.list_dialog, null);
                                    builderSingle.setView(dialogView);
                                    builderSingle.setTitle("Wybierz pozycję");

                                    builderSingle.setNegativeButton("Anuluj", (dialog, which) -> {
                                        dialog.dismiss();
                                        // Cancelling the pick list releases scannerTriggered
                                        // without inserting anything.
                                        scannerTriggered = false;

                                    });
                                    final AlertDialog alertListDialog = builderSingle.create();

                                    final ListView lv = (ListView) dialogView.findViewById(R.id.list);
                                    // Each row shows symbol, location and warehouse quantity on
                                    // three lines, with the position's quantity string in the
                                    // second view.
                                    positionBarcodeAdapter = new ArrayAdapter<Pozycja>(InventActivity.this, 0) {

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

                                    lv.setAdapter(positionBarcodeAdapter);
                                    // Choosing a row inserts into that row's position GUID with
                                    // the captured quantity; the pick list closes before the
                                    // request goes out.
                                    lv.setOnItemClickListener((parent, view, position, id) -> {

                                        JsonObject json1 = new JsonObject();
                                        json1.addProperty("idnOper", newDocument.getGUID());
                                        json1.addProperty("guidPoz", positionBarcodeAdapter.getItem(position).getGUID());
                                        json1.addProperty("idnTowr", positionBarcodeAdapter.getItem(position).getIdnTowr());
                                        json1.addProperty("ilosc", finalIlosc);
                                        json1.addProperty("dostGuid", dostGuid);
                                        json1.addProperty("jednostkaZb", 0);
                                        json1.addProperty("params", "");
                                        json1.addProperty("db", getDb(InventActivity.this));
                                        json1.addProperty("port", getPort(InventActivity.this));

                                        alertListDialog.dismiss();
                                        rest.getDocumentPositions(getSession(InventActivity.this), "WEB.MOB.DOC.P.INS", "INW,select", json1).enqueue(new Callback<List<Pozycja>>() {
                                            @Override
                                            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                                                if (response.body() != null) {
                                                    if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                                                    Pozycja newPos = response.body().get(0);
                                                    // Same outcome handling as postAdd: ERR 1 shows the
                                                    // server message and resets the inputs, otherwise
                                                    // the result is merged by GUID and the active filter
                                                    // reapplied.
                                                    if (newPos.getERR() == 1) {
                                                        if (alertDialog != null) {
                                                            dialogEditQua.setText("");
                                                            dialogEditQua.requestFocus();
                                                            dialogEditTowar.setText("");
                                                        } else {
                                                            iloscEdit.setText("");
                                                            editScan.setText("");
                                                            iloscEdit.requestFocus();
                                                        }
                                                        Toast.makeText(InventActivity.this, newPos.getMSG(), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        edited = true;
                                                        Toast.makeText(InventActivity.this, "Pomyślnie dodano. Zeskanuj kolejny towar...", Toast.LENGTH_SHORT).show();
                                                        if (alertDialog != null) {
                                                            dialogEditQua.setText("");
                                                            dialogEditQua.requestFocus();
                                                            dialogEditTowar.setText("");
                                                        } else {
                                                            iloscEdit.setText("");
                                                            editScan.setText("");
                                                            iloscEdit.requestFocus();
                                                        }


                                                        int index = findPos(newPos);
                                                        if (index == -1) {
                                                            orderTempPositions.add(newPos);
                                                        } else {
                                                            orderTempPositions.set(index, newPos);
                                                        }

                                                        orderPositions = orderTempPositions;
                                                        // No notifyDataSetChanged is called here; the
                                                        // filter's publishResults refreshes the adapter.
                                                        if (!filterGotowe) {
                                                            getFilter().filter("0");
                                                        } else {
                                                            getFilter().filter("100");
                                                        }
                                                    }
                                                }
                                                // Cleared on every reply that reaches onResponse,
                                                // including a null body, so Enter input is accepted
                                                // again.
                                                scannerTriggered = false;

                                            }

                                            @Override
                                            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                                                Toast.makeText(InventActivity.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
                                                scannerTriggered = false;

                                            }
                                        });

                                    });
                                    // The adapter is filled after its click listener is set; a
                                    // null body shows an empty pick list that can only be
                                    // cancelled.
                                    positionBarcodeAdapter.clear();
                                    if (response.body() != null)
                                        positionBarcodeAdapter.addAll(response.body());
                                    positionBarcodeAdapter.notifyDataSetChanged();
                                    alertListDialog.show();
                                }

                                @Override
                                public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                                    scannerTriggered = false;

                                }
                            });

                        }

                    } else {
                        // A non-zero ERR from the check clears the dialog inputs and shows the
                        // server's message while the dialog remains open.
                        dialogEditQua.setText("");
                        dialogEditQua.requestFocus();
                        dialogEditTowar.setText("");
                        scannerTriggered = false;
                        Toast.makeText(InventActivity.this, response.body().get(0).getMSG(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Status>> call, Throwable t) {
                // Network failure resets the dialog's unit switch just as a reply would.
                dialogSwitchGroup.setChecked(false);
                Toast.makeText(InventActivity.this, "Błąd, spróbuj ponownie!", Toast.LENGTH_SHORT).show();
                scannerTriggered = false;

            }
        });

    }

    /**
     * Repeats the lookup after addInvent created a position. With isDialog true, code is the
     * product GUID and goes straight to checkIdntowr in mode INW; with false, code is the scan
     * code and orderScan resolves it first. Ile_Poz 0 here only resets inputs rather than offering
     * another add, so the chain cannot return to addInvent.
     */
    public void syncAdHoc(boolean isDialog, final String code, final Double ilosc) {

        if (isDialog) {


            JsonObject json = new JsonObject();
            json.addProperty("db", getDb(this));
            json.addProperty("port", getPort(this));
            json.addProperty("idnOper", newDocument.getGUID());
            json.addProperty("idnTowr", code);
            json.addProperty("ilosc", ilosc);
            json.addProperty("dostGuid", "");
            // Both branches read the main-screen switchGroup for the unit choice.
            json.addProperty("jednostkaZb", switchGroup.isChecked() ? 1 : 0);
            json.addProperty("params", "");

            rest.checkIdntowr(getSession(this), "INW", json).enqueue(new Callback<List<Status>>() {
                @Override
                public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                    loading.setVisibility(View.GONE);
                    if (response.body() != null) {
                        // No position even after adding: the main inputs are reset and the lookup
                        // flag released.
                        if (response.body().get(0).getIle_Poz() == 0) {
                            iloscEdit.setText("");
                            editScan.setText("");
                            iloscEdit.requestFocus();
                            loading.setVisibility(View.GONE);
                            scannerTriggered = false;
                        } else if (response.body().get(0).getIle_Poz() == 1) {
                            // Ile_Poz 1 inserts through postAdd with null, so the main-screen
                            // fields are the ones reset afterwards.
                            postAdd(response.body().get(0), Double.valueOf(response.body().get(0).getIlosc_Fakt()), null);
                        } else if (response.body().get(0).getIle_Poz() > 1) {
                            // In this branch the pick-list quantity comes from getIlosc, whereas
                            // the add-dialog pick list uses getIlosc_Fakt.
                            final double finalIlosc = Double.valueOf(response.body().get(0).getIlosc());
                            String dostGuid = response.body().get(0).getGUID_dostawy();
                            JsonObject json = new JsonObject();
                            json.addProperty("db", getDb(InventActivity.this));
                            json.addProperty("port", getPort(InventActivity.this));
                            json.addProperty("idnOper", newDocument.getGUID());
                            json.addProperty("idnTowr", response.body().get(0).getIdnTowr());
                            loading.setVisibility(View.VISIBLE);
                            // Fetches the product's positions to offer as a pick list, with the
                            // spinner shown during the fetch.
                            rest.getPositionsForBarcode(getSession(InventActivity.this), json).enqueue(new Callback<List<Pozycja>>() {
                                @Override
                                public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(InventActivity.this, R.style.CustomDialogTheme));
                                    View dialogView = getLayoutInflater().inflate(R.layout.list_dialog, null);
                                    builderSingle.setView(dialogView);
                                    builderSingle.setTitle("Wybierz pozycję");

                                    builderSingle.setNegativeButton("Anuluj", (dialog, which) -> {
                                        dialog.dismiss();
                                        scannerTriggered = false;

                                    });
                                    final AlertDialog alertListDialog = builderSingle.create();

                                    final ListView lv = dialogView.findViewById(R.id.list);
                                    positionBarcodeAdapter = new ArrayAdapter<Pozycja>(InventActivity.this, 0) {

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
                                    // The spinner is hidden once the list is built and shown again
                                    // for the insert after a pick.
                                    loading.setVisibility(View.GONE);
                                    lv.setAdapter(positionBarcodeAdapter);
                                    lv.setOnItemClickListener((parent, view, position, id) -> {

                                        loading.setVisibility(View.VISIBLE);
                                        JsonObject json1 = new JsonObject();
                                        json1.addProperty("idnOper", newDocument.getGUID());
                                        json1.addProperty("guidPoz", positionBarcodeAdapter.getItem(position).getGUID());
                                        json1.addProperty("idnTowr", positionBarcodeAdapter.getItem(position).getIdnTowr());
                                        json1.addProperty("ilosc", finalIlosc);
                                        json1.addProperty("dostGuid", dostGuid);
                                        json1.addProperty("jednostkaZb", 0);
                                        json1.addProperty("params", "");
                                        json1.addProperty("db", getDb(InventActivity.this));
                                        json1.addProperty("port", getPort(InventActivity.this));

                                        alertListDialog.dismiss();
                                        // Inserts into the picked position in mode INW,select with
                                        // the captured quantity and delivery GUID.
                                        rest.getDocumentPositions(getSession(InventActivity.this), "WEB.MOB.DOC.P.INS", "INW,select", json1).enqueue(new Callback<List<Pozycja>>() {
                                            @Override
                                            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                                                loading.setVisibility(View.GONE);

                                                if (response.body() != null) {
                                                    if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                                                    Pozycja newPos = response.body().get(0);
                                                    // ERR 1 resets the main inputs and shows the
                                                    // server's message without changing the list.
                                                    if (newPos.getERR() == 1) {
                                                        iloscEdit.setText("");
                                                        editScan.setText("");
                                                        iloscEdit.requestFocus();
                                                        loading.setVisibility(View.GONE);
                                                        scannerTriggered = false;
                                                        Toast.makeText(InventActivity.this, newPos.getMSG(), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        edited = true;
                                                        Toast.makeText(InventActivity.this, "Pomyślnie dodano. Zeskanuj kolejny towar...", Toast.LENGTH_SHORT).show();
                                                        iloscEdit.setText("");
                                                        editScan.setText("");
                                                        iloscEdit.requestFocus();
                                                        loading.setVisibility(View.GONE);
                                                        scannerTriggered = false;

                                                        // Merges the returned position by GUID and reapplies
                                                        // the active filter, whose publishResults refreshes
                                                        // the adapter.
                                                        int index = findPos(newPos);
                                                        if (index == -1) {
                                                            orderTempPositions.add(newPos);
                                                        } else {
                                                            orderTempPositions.set(index, newPos);
                                                        }

                                                        orderPositions = orderTempPositions;
                                                        if (!filterGotowe) {
                                                            getFilter().filter("0");
                                                        } else {
                                                            getFilter().filter("100");
                                                        }
                                                    }
                                                }
                                                scannerTriggered = false;

                                            }

                                            @Override
                                            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                                                Toast.makeText(InventActivity.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
                                                iloscEdit.setText("");
                                                editScan.setText("");
                                                iloscEdit.requestFocus();
                                                loading.setVisibility(View.GONE);
                                                scannerTriggered = false;

                                            }
                                        });

                                    });
                                    // A null body leaves an empty pick list that only offers
                                    // cancel.
                                    positionBarcodeAdapter.clear();
                                    if (response.body() != null)
                                        positionBarcodeAdapter.addAll(response.body());
                                    positionBarcodeAdapter.notifyDataSetChanged();
                                    alertListDialog.show();
                                }

                                // A failed fetch resets the main inputs and releases the lookup
                                // flag without showing a message.
                                @Override
                                public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                                    iloscEdit.setText("");
                                    editScan.setText("");
                                    iloscEdit.requestFocus();
                                    loading.setVisibility(View.GONE);
                                    scannerTriggered = false;

                                }
                            });

                        }


                    }
                }

                @Override
                public void onFailure(Call<List<Status>> call, Throwable t) {
                    // A failed check resets the main inputs silently, leaving the newly added
                    // position unmatched.
                    iloscEdit.setText("");
                    editScan.setText("");
                    iloscEdit.requestFocus();
                    loading.setVisibility(View.GONE);
                    scannerTriggered = false;

                }
            });

        } else {
            // Scan path: orderScan resolves the code. The same JsonObject is then extended with
            // idnTowr, ilosc, dostGuid and the unit flag and reused for checkIdntowr, so that
            // request also carries the scan field.
            loading.setVisibility(View.VISIBLE);
            JsonObject json = new JsonObject();
            json.addProperty("db", getDb(this));
            json.addProperty("port", getPort(this));
            json.addProperty("idnOper", newDocument.getGUID());
            json.addProperty("scan", code);

            rest.orderScan(getSession(this), "INW", json).enqueue(new Callback<List<com.galvador.mdocdemo.Data.Status>>() {
                @Override
                public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                    if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                    // ERR 0 means the code was resolved; its product and delivery GUIDs feed the
                    // check.
                    if (response.body().get(0).getERR() == 0) {
                        json.addProperty("idnTowr", response.body().get(0).getIdnTowr());
                        json.addProperty("ilosc", ilosc);
                        json.addProperty("dostGuid", response.body().get(0).getGUID_dostawy());
                        json.addProperty("jednostkaZb", switchGroup.isChecked() ? 1 : 0);
                        json.addProperty("params", "");

                        rest.checkIdntowr(getSession(InventActivity.this), "INW", json).enqueue(new Callback<List<Status>>() {
                            @Override
                            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                                loading.setVisibility(View.GONE);
                                if (response.body() != null) {
                                    // Ile_Poz 0 just resets inputs, so a code that still matches
                                    // nothing ends quietly here.
                                    if (response.body().get(0).getIle_Poz() == 0) {
                                        iloscEdit.setText("");
                                        editScan.setText("");
                                        iloscEdit.requestFocus();
                                        loading.setVisibility(View.GONE);
                                        scannerTriggered = false;
                                    } else if (response.body().get(0).getIle_Poz() == 1) {
                                        // Ile_Poz 1 inserts with the check's Ilosc_Fakt through
                                        // postAdd, resetting the main fields.
                                        postAdd(response.body().get(0), Double.valueOf(response.body().get(0).getIlosc_Fakt()), null);
                                    } else if (response.body().get(0).getIle_Poz() > 1) {
                                        // Ile_Poz above 1 takes the pick-list quantity from
                                        // getIlosc and keeps the delivery GUID for the insert.
                                        final double finalIlosc = Double.valueOf(response.body().get(0).getIlosc());
                                        String dostGuid = response.body().get(0).getGUID_dostawy();
                                        JsonObject json = new JsonObject();
                                        json.addProperty("db", getDb(InventActivity.this));
                                        json.addProperty("port", getPort(InventActivity.this));
                                        json.addProperty("idnOper", newDocument.getGUID());
                                        json.addProperty("idnTowr", response.body().get(0).getIdnTowr());

                                        loading.setVisibility(View.VISIBLE);
                                        rest.getPositionsForBarcode(getSession(InventActivity.this), json).enqueue(new Callback<List<Pozycja>>() {
                                            @Override
                                            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                                                AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(InventActivity.this, R.style.CustomDialogTheme));
                                                View dialogView = getLayoutInflater().inflate(R.layout.list_dialog, null);
                                                builderSingle.setView(dialogView);
                                                builderSingle.setTitle("Wybierz pozycję");

                                                builderSingle.setNegativeButton("Anuluj", (dialog, which) -> {
                                                    dialog.dismiss();
                                                    scannerTriggered = false;

                                                });
                                                final AlertDialog alertListDialog = builderSingle.create();

                                                final ListView lv = dialogView.findViewById(R.id.list);
                                                positionBarcodeAdapter = new ArrayAdapter<Pozycja>(InventActivity.this, 0) {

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
                                                loading.setVisibility(View.GONE);
                                                lv.setAdapter(positionBarcodeAdapter);
                                                // A pick inserts into the chosen row's GUID with the
                                                // captured quantity; the list closes first.
                                                lv.setOnItemClickListener((parent, view, position, id) -> {

                                                    loading.setVisibility(View.VISIBLE);
                                                    JsonObject json1 = new JsonObject();
                                                    json1.addProperty("idnOper", newDocument.getGUID());
                                                    json1.addProperty("guidPoz", positionBarcodeAdapter.getItem(position).getGUID());
                                                    json1.addProperty("idnTowr", positionBarcodeAdapter.getItem(position).getIdnTowr());
                                                    json1.addProperty("ilosc", finalIlosc);
                                                    json1.addProperty("dostGuid", dostGuid);
                                                    json1.addProperty("jednostkaZb", 0);
                                                    json1.addProperty("params", "");
                                                    json1.addProperty("db", getDb(InventActivity.this));
                                                    json1.addProperty("port", getPort(InventActivity.this));

                                                    alertListDialog.dismiss();
                                                    rest.getDocumentPositions(getSession(InventActivity.this), "WEB.MOB.DOC.P.INS", "INW,select", json1).enqueue(new Callback<List<Pozycja>>() {
                                                        @Override
                                                        public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                                                            loading.setVisibility(View.GONE);
                                                            if (response.body() != null) {
                                                                if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                                                                Pozycja newPos = response.body().get(0);
                                                                // ERR 1 clears the main fields and shows the
                                                                // message; unlike the other pick lists, the lookup
                                                                // flag is released only after this branch.
                                                                if (newPos.getERR() == 1) {
                                                                    iloscEdit.setText("");
                                                                    editScan.setText("");
                                                                    iloscEdit.requestFocus();
                                                                    Toast.makeText(InventActivity.this, newPos.getMSG(), Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    edited = true;
                                                                    Toast.makeText(InventActivity.this, "Pomyślnie dodano. Zeskanuj kolejny towar...", Toast.LENGTH_SHORT).show();
                                                                    iloscEdit.setText("");
                                                                    editScan.setText("");
                                                                    iloscEdit.requestFocus();

                                                                    // Successful inserts merge by GUID into the full
                                                                    // list before refiltering.
                                                                    int index = findPos(newPos);
                                                                    if (index == -1) {
                                                                        orderTempPositions.add(newPos);
                                                                    } else {
                                                                        orderTempPositions.set(index, newPos);
                                                                    }

                                                                    orderPositions = orderTempPositions;
                                                                    if (!filterGotowe) {
                                                                        getFilter().filter("0");
                                                                    } else {
                                                                        getFilter().filter("100");
                                                                    }
                                                                }
                                                            }
                                                            scannerTriggered = false;

                                                        }

                                                        @Override
                                                        public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                                                            Toast.makeText(InventActivity.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
                                                            scannerTriggered = false;
                                                            loading.setVisibility(View.GONE);

                                                        }
                                                    });

                                                });
                                                positionBarcodeAdapter.clear();
                                                if (response.body() != null)
                                                    positionBarcodeAdapter.addAll(response.body());
                                                positionBarcodeAdapter.notifyDataSetChanged();
                                                alertListDialog.show();
                                            }

                                            @Override
                                            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                                                // A failed fetch releases the flag and hides the
                                                // spinner but leaves the inputs as they are.
                                                scannerTriggered = false;
                                                loading.setVisibility(View.GONE);

                                            }
                                        });

                                    }


                                }
                            }

                            @Override
                            public void onFailure(Call<List<Status>> call, Throwable t) {
                                iloscEdit.setText("");
                                editScan.setText("");
                                iloscEdit.requestFocus();
                                loading.setVisibility(View.GONE);
                                scannerTriggered = false;

                            }
                        });

                    } else {
                        // A code the server cannot resolve shows its MSG and resets the inputs.
                        iloscEdit.setText("");
                        editScan.setText("");
                        iloscEdit.requestFocus();
                        loading.setVisibility(View.GONE);
                        scannerTriggered = false;
                        Toast.makeText(InventActivity.this, response.body().get(0).getMSG(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<List<Status>> call, Throwable t) {
                    // A network failure of the scan lookup also resets the main unit switch.
                    switchGroup.setChecked(false);
                    Toast.makeText(InventActivity.this, "Błąd, spróbuj ponownie!", Toast.LENGTH_SHORT).show();
                    scannerTriggered = false;
                    loading.setVisibility(View.GONE);

                }
            });
        }


    }

    /**
     * Entry point for codes from the main screen, already prefixed with '#'. orderScan resolves
     * the code, checkIdntowr in mode INW returns Ile_Poz, and that picks the branch: 0 offers to
     * add the product via addInvent then syncAdHoc(false), 1 calls postAdd, and more than 1 shows
     * a pick list.
     */
    public void addPositionFromLayout(String idn, final Double ilosc) {
        loading.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", newDocument.getGUID());
        json.addProperty("scan", idn);
        rest.orderScan(getSession(this), "INW", json).enqueue(new Callback<List<Status>>() {
            @Override
            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                // A null body from the scan lookup is routed to onFailure, which resets the inputs
                // and the unit switch.
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                if (response.body().get(0).getERR() == 0) {
                    // The original request object is extended in place, so checkIdntowr receives
                    // db, port, idnOper and scan plus these fields.
                    json.addProperty("idnTowr", response.body().get(0).getIdnTowr());
                    json.addProperty("ilosc", ilosc);
                    json.addProperty("dostGuid", response.body().get(0).getGUID_dostawy());
                    json.addProperty("jednostkaZb", switchGroup.isChecked() ? 1 : 0);
                    json.addProperty("params", "");

                    rest.checkIdntowr(getSession(InventActivity.this), "INW", json).enqueue(new Callback<List<Status>>() {
                        @Override
                        public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                            // Inputs are cleared and scannerTriggered released as soon as the
                            // check answers, before any branch runs, so the next item can be
                            // entered while a prompt or pick list is open.
                            iloscEdit.setText("");
                            editScan.setText("");
                            iloscEdit.requestFocus();
                            scannerTriggered = false;
                            loading.setVisibility(View.GONE);

                            if (response.body() != null) {

                                // Ile_Poz 0 shows the server's MSG with a choice to add the
                                // product to the inventory.
                                if (response.body().get(0).getIle_Poz() == 0) {

                                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(InventActivity.this, R.style.CustomDialogTheme));
                                    builderSingle.setCancelable(false);
                                    builderSingle.setTitle("Uwaga!");
                                    builderSingle.setMessage(response.body().get(0).getMSG());
                                    builderSingle.setNegativeButton("Ok!", (dialog, which) -> {

                                        dialog.dismiss();

                                    });
                                    // The product GUID for addInvent is read from this check reply
                                    // when the user confirms.
                                    builderSingle.setPositiveButton("Dodaj!", (dialog, which) -> {

                                        dialog.dismiss();
                                        loading.setVisibility(View.VISIBLE);
                                        JsonObject json1 = new JsonObject();
                                        json1.addProperty("db", getDb(InventActivity.this));
                                        json1.addProperty("port", getPort(InventActivity.this));
                                        json1.addProperty("idnOper", newDocument.getGUID());
                                        json1.addProperty("idnTowr", response.body().get(0).getIdnTowr());
                                        json1.addProperty("params", "");
                                        rest.addInvent(getSession(InventActivity.this), json1).enqueue(new Callback<List<Pozycja>>() {
                                            @Override
                                            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                                                loading.setVisibility(View.GONE);
                                                if (response.body() != null) {
                                                    if (response.body().size() > 0) {
                                                        // The original scan code is retried, so orderScan
                                                        // resolves it again after the position was added.
                                                        syncAdHoc(false, idn, ilosc);
                                                    } else {
                                                        Toast.makeText(InventActivity.this, "Błąd podczas próby zapisu.", Toast.LENGTH_SHORT).show();
                                                    }

                                                }

                                            }

                                            @Override
                                            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                                                Toast.makeText(InventActivity.this, "Błąd podczas próby zapisu.", Toast.LENGTH_SHORT).show();
                                                loading.setVisibility(View.GONE);

                                            }
                                        });

                                    });
                                    AlertDialog alertDialog = builderSingle.create();
                                    alertDialog.show();
                                } else if (response.body().get(0).getIle_Poz() == 1) {
                                    // Ile_Poz 1 inserts directly with the server-returned
                                    // Ilosc_Fakt.
                                    postAdd(response.body().get(0), Double.valueOf(response.body().get(0).getIlosc_Fakt()), null);
                                } else if (response.body().get(0).getIle_Poz() > 1) {
                                    // Ile_Poz above 1 captures getIlosc and the delivery GUID
                                    // before fetching candidate positions.
                                    final double finalIlosc = Double.valueOf(response.body().get(0).getIlosc());
                                    String dostGuid = response.body().get(0).getGUID_dostawy();
                                    JsonObject json = new JsonObject();
                                    json.addProperty("db", getDb(InventActivity.this));
                                    json.addProperty("port", getPort(InventActivity.this));
                                    json.addProperty("idnOper", newDocument.getGUID());
                                    json.addProperty("idnTowr", response.body().get(0).getIdnTowr());

                                    loading.setVisibility(View.VISIBLE);
                                    rest.getPositionsForBarcode(getSession(InventActivity.this), json).enqueue(new Callback<List<Pozycja>>() {
                                        @Override
                                        public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(InventActivity.this, R.style.CustomDialogTheme));
                                            View dialogView = getLayoutInflater().inflate(R.layout.list_dialog, null);
                                            builderSingle.setView(dialogView);
                                            builderSingle.setTitle("Wybierz pozycję");

                                            builderSingle.setNegativeButton("Anuluj", (dialog, which) -> {
                                                dialog.dismiss();
                                                scannerTriggered = false;

                                            });
                                            final AlertDialog alertListDialog = builderSingle.create();

                                            final ListView lv = dialogView.findViewById(R.id.list);
                                            positionBarcodeAdapter = new ArrayAdapter<Pozycja>(InventActivity.this, 0) {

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
                                            // The spinner is hidden once the pick list is ready
                                            // and shown again after a row is chosen.
                                            loading.setVisibility(View.GONE);
                                            lv.setAdapter(positionBarcodeAdapter);
                                            lv.setOnItemClickListener((parent, view, position, id) -> {

                                                loading.setVisibility(View.VISIBLE);
                                                JsonObject json1 = new JsonObject();
                                                json1.addProperty("idnOper", newDocument.getGUID());
                                                json1.addProperty("guidPoz", positionBarcodeAdapter.getItem(position).getGUID());
                                                json1.addProperty("idnTowr", positionBarcodeAdapter.getItem(position).getIdnTowr());
                                                json1.addProperty("ilosc", finalIlosc);
                                                json1.addProperty("dostGuid", dostGuid);
                                                json1.addProperty("jednostkaZb", 0);
                                                json1.addProperty("params", "");
                                                json1.addProperty("db", getDb(InventActivity.this));
                                                json1.addProperty("port", getPort(InventActivity.this));

                                                alertListDialog.dismiss();
                                                rest.getDocumentPositions(getSession(InventActivity.this), "WEB.MOB.DOC.P.INS", "INW,select", json1).enqueue(new Callback<List<Pozycja>>() {
                                                    @Override
                                                    public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                                                        loading.setVisibility(View.GONE);
                                                        if (response.body() != null) {
                                                            if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                                                            Pozycja newPos = response.body().get(0);
                                                            // ERR 1 resets the inputs, releases the flag and
                                                            // shows the server's message.
                                                            if (newPos.getERR() == 1) {
                                                                iloscEdit.setText("");
                                                                editScan.setText("");
                                                                iloscEdit.requestFocus();
                                                                scannerTriggered = false;
                                                                Toast.makeText(InventActivity.this, newPos.getMSG(), Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                edited = true;
                                                                Toast.makeText(InventActivity.this, "Pomyślnie dodano. Zeskanuj kolejny towar...", Toast.LENGTH_SHORT).show();
                                                                iloscEdit.setText("");
                                                                editScan.setText("");
                                                                iloscEdit.requestFocus();

                                                                // A successful insert is merged by GUID and the
                                                                // stored filter reapplied.
                                                                int index = findPos(newPos);
                                                                if (index == -1) {
                                                                    orderTempPositions.add(newPos);
                                                                } else {
                                                                    orderTempPositions.set(index, newPos);
                                                                }

                                                                orderPositions = orderTempPositions;
                                                                if (!filterGotowe) {
                                                                    getFilter().filter("0");
                                                                } else {
                                                                    getFilter().filter("100");
                                                                }
                                                            }
                                                        }
                                                        // Released on every reply that reaches onResponse,
                                                        // including a null body.
                                                        scannerTriggered = false;

                                                    }

                                                    @Override
                                                    public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                                                        Toast.makeText(InventActivity.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
                                                        iloscEdit.setText("");
                                                        editScan.setText("");
                                                        iloscEdit.requestFocus();
                                                        loading.setVisibility(View.GONE);
                                                        scannerTriggered = false;

                                                    }
                                                });

                                            });
                                            positionBarcodeAdapter.clear();
                                            if (response.body() != null)
                                                positionBarcodeAdapter.addAll(response.body());
                                            positionBarcodeAdapter.notifyDataSetChanged();
                                            alertListDialog.show();
                                        }

                                        @Override
                                        public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                                            iloscEdit.setText("");
                                            editScan.setText("");
                                            iloscEdit.requestFocus();
                                            scannerTriggered = false;
                                            loading.setVisibility(View.GONE);

                                        }
                                    });

                                }


                            }
                        }

                        @Override
                        public void onFailure(Call<List<Status>> call, Throwable t) {
                            // A failed check resets the same inputs as a failed scan lookup, but
                            // leaves the unit switch alone.
                            loading.setVisibility(View.GONE);
                            iloscEdit.setText("");
                            editScan.setText("");
                            iloscEdit.requestFocus();
                            loading.setVisibility(View.GONE);
                            scannerTriggered = false;

                        }
                    });

                } else {
                    // A non-zero ERR from orderScan means the code was not accepted; its MSG is
                    // shown and the inputs reset.
                    iloscEdit.setText("");
                    editScan.setText("");
                    iloscEdit.requestFocus();
                    loading.setVisibility(View.GONE);
                    scannerTriggered = false;
                    Toast.makeText(InventActivity.this, response.body().get(0).getMSG(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Status>> call, Throwable t) {
                switchGroup.setChecked(false);
                Toast.makeText(InventActivity.this, "Błąd, spróbuj ponownie!", Toast.LENGTH_SHORT).show();
                scannerTriggered = false;
                iloscEdit.setText("");
                editScan.setText("");
                iloscEdit.requestFocus();
                loading.setVisibility(View.GONE);

            }
        });

    }


    /**
     * Sends a position's quantity to WEB.MOB.DOC.P.EDIT with a mode picked by open: null gives
     * INW,select (quantity edit from showEditDialog), true gives INW.POZ.Open,select (swipe left)
     * and false gives INW.POZ.Close,select (swipe right). The returned position replaces the
     * stored one by GUID.
     */
    public void editPosition(final Pozycja pozycja, final DialogInterface dialog, final Boolean open) {
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", newDocument.getGUID());
        json.addProperty("guidPoz", pozycja.getGUID());
        json.addProperty("idnTowr", pozycja.getIdnTowr());
        // The quantity is the position's current value: showEditDialog overwrote it just before,
        // while swipes send it unchanged.
        json.addProperty("ilosc", pozycja.getIlosc());
        json.addProperty("dostGuid", "");
        // jednostkaZb is always 0 for edits; the unit switches are not read here.
        json.addProperty("jednostkaZb", 0);
        json.addProperty("params", "");

        rest.getDocumentPositions(getSession(this), "WEB.MOB.DOC.P.EDIT", open == null ? "INW,select" : open ? "INW.POZ.Open,select" : "INW.POZ.Close,select", json).enqueue(new Callback<List<Pozycja>>() {
            @Override
            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {

                if (response.body() != null) {
                    // An empty reply is handled as a failure, which writes the local object back
                    // and refilters.
                    if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                    edited = true;

                    Pozycja newPos = response.body().get(0);
                    // The server's copy replaces the local one at the same GUID, or is appended if
                    // its GUID is new.
                    int index = findPos(newPos);
                    if (index == -1) {
                        orderTempPositions.add(newPos);
                    } else {
                        orderTempPositions.set(index, newPos);
                    }

                    orderPositions = orderTempPositions;
                    // The lookup flag is released here as well, so an edit also re-enables Enter
                    // input.
                    scannerTriggered = false;
                    positionAdapter.notifyDataSetChanged();
                    if (!filterGotowe) {
                        getFilter().filter("0");
                    } else {
                        getFilter().filter("100");
                    }
                    Toast.makeText(InventActivity.this, "Pomyślnie zaktualizowano!", Toast.LENGTH_SHORT).show();
                    // Swipe callers pass null, so only the edit dialog is dismissed here.
                    if (dialog != null)
                        dialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                Toast.makeText(InventActivity.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
                // On failure the passed object is written back at its GUID's index and the list
                // refiltered, so the row redraws with the object's current values.
                orderTempPositions.set(findPos(pozycja), pozycja);
                orderPositions = orderTempPositions;
                if (!filterGotowe) {
                    getFilter().filter("0");
                } else {
                    getFilter().filter("100");
                }
            }
        });
    }

    /**
     * Asks the server to reset the product's positions in mode INW.Reset.Towar,select; position
     * GUID and quantity are sent empty, so only the product GUID identifies what to reset. Every
     * returned position is merged by GUID.
     */
    public void resetPosition(final Pozycja pozycja, final DialogInterface dialog) {
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", newDocument.getGUID());
        json.addProperty("guidPoz", "");
        json.addProperty("idnTowr", pozycja.getIdnTowr());
        json.addProperty("ilosc", "");
        json.addProperty("dostGuid", "");
        json.addProperty("jednostkaZb", 0);
        json.addProperty("params", "");

        rest.getDocumentPositions(getSession(this), "WEB.MOB.DOC.P.EDIT", "INW.Reset.Towar,select", json).enqueue(new Callback<List<Pozycja>>() {
            @Override
            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {

                if (response.body() != null) {
                    edited = true;


                    // The count of returned positions goes into the toast: three rows give a
                    // message reporting 3 updated positions.
                    int ilosc = response.body().size();
                    for (Pozycja pos : response.body()) {
                        int index = findPos(pos);
                        if (index == -1) {
                            orderTempPositions.add(pos);
                        } else {
                            orderTempPositions.set(index, pos);
                        }
                    }
                    orderPositions = orderTempPositions;
                    if (!filterGotowe) {
                        getFilter().filter("0");
                    } else {
                        getFilter().filter("100");
                    }
                    Toast.makeText(InventActivity.this, "Pomyślnie zaktualizowano " + ilosc + " pozycje.", Toast.LENGTH_SHORT).show();
                    // The confirmation dialog is dismissed only after a non-null reply.
                    if (dialog != null)
                        dialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                Toast.makeText(InventActivity.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
                // Failure writes the passed position back at its GUID's index and refilters, as in
                // editPosition.
                orderTempPositions.set(findPos(pozycja), pozycja);
                orderPositions = orderTempPositions;
                if (!filterGotowe) {
                    getFilter().filter("0");
                } else {
                    getFilter().filter("100");
                }

            }
        });
    }


    /**
     * Loads all positions of newDocument, whose GUID is passed to getInventPositions alongside db
     * and port in the body, then shows the unfinished ones.
     */
    public void getPositions() {
        loading.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));

        rest.getInventPositions(getSession(this), newDocument.getGUID(), json).enqueue(new Callback<List<Pozycja>>() {
            @Override
            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                // Both fields start as the same list object; the first filter run gives
                // orderPositions its own filtered list, while orderTempPositions stays the full
                // set that later merges change.
                orderPositions = response.body();
                orderTempPositions = response.body();
                // The adapter receives the full list and this activity before the filter replaces
                // the list with the unfinished subset.
                positionAdapter.updateTowarList(orderPositions, InventActivity.this);
                // Starts with constraint "0", matching filterGotowe's initial false.
                getFilter().filter("0");
                loading.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                // Failure only hides the spinner; the list stays as it was.
                loading.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public Filter getFilter() {
        // Created lazily and reused, so all refilters go through one PositionFilter instance.
        if (positionFilter == null) {
            positionFilter = new PositionFilter();
        }
        return positionFilter;
    }

    @Override
    public void onSwipeLeft(int position) {

        // Swipe left reopens the swiped position through editPosition with open true; the server's
        // copy replaces it in the list.
        Pozycja pos = positionAdapter.getItem(position);
        editPosition(pos, null, true);
    }

    @Override
    public void onSwipeRight(int position) {
        // Swipe right closes the swiped position through editPosition with open false.
        Pozycja pos = positionAdapter.getItem(position);
        editPosition(pos, null, false);

    }


    // Constraint "0" keeps unfinished positions, any other non-empty constraint keeps finished ones (status 100)
    public class PositionFilter extends android.widget.Filter {

        /**
         * Private, so only code inside this activity, namely getFilter, creates the instance.
         */
        private PositionFilter() {
        }

        /**
         * Runs on the Filter's worker thread. It reads orderTempPositions and builds a new list,
         * so the full list is not changed. Example: statuses 0, 100 and 50 with constraint "0"
         * keep the first and third; with "100" only the second remains.
         */
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Pozycja> tempList = new ArrayList<>();

                for (Pozycja pozycja : orderTempPositions) {
                    // Any non-empty constraint other than "0" selects status 100, so "100" and any
                    // other text behave alike.
                    if (constraint.toString().equals("0")) {
                        if (pozycja.getStatus_Poz() != 100)
                            tempList.add(pozycja);
                    } else {
                        if (pozycja.getStatus_Poz() == 100)
                            tempList.add(pozycja);
                    }
                }
                filterResults.count = tempList.size();
                filterResults.values = tempList;

            } else {
                // A null or empty constraint passes the full list itself through, not a copy.
                filterResults.count = orderTempPositions.size();
                filterResults.values = orderTempPositions;
            }
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread; the cast is needed because FilterResults.values is typed
            // Object.
            orderPositions = (ArrayList<Pozycja>) filterResults.values;
            positionAdapter.updateTowarList(orderPositions, InventActivity.this);
            // Releasing the lookup flag here means every merge-and-refilter path re-enables Enter
            // input once the list is shown.
            scannerTriggered = false;
            // This refresh is what updates the screen after every merge, since most add paths only
            // call the filter.
            positionAdapter.notifyDataSetChanged();
        }
    }
}
