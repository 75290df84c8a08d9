/*
 * Drives one stock document on the server: it either starts a new document from the selected menu
 * and the chosen client, warehouses and cost order, or opens a selected existing one and loads its
 * positions. Positions are added by typed or hardware-keyed codes, by the camera scanner, or by a
 * name search dialog. Each add goes through a chain of Retrofit calls: an optional scan lookup,
 * then a product check, then an insert. Edits and deletes call the server first and then update
 * the shared positions list, which the adapter re-sorts newest first. The changed flag and the
 * document field gate the save, cancel and remember exits, and scanInProgress blocks a second scan
 * until the current chain finishes.
 */
package com.galvador.mdocdemo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galvador.mdocdemo.Data.Client;
import com.galvador.mdocdemo.Data.Document;
import com.galvador.mdocdemo.Data.Menu;
import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.Data.Towar;
import com.galvador.mdocdemo.Data.Warehouse;
import com.galvador.mdocdemo.Data.ZlecenieKosztowe;

import app.callback.AddingProductCancelCallback;
import app.callback.AddingProductCancelNavigateCallback;
import app.callback.AddingProductCreateCallback;
import app.callback.AddingProductItemsCallback;
import app.callback.AddingProductItemsInnerCallback;
import app.callback.AddingProductSaveCallback;
import app.network.ApiService;
import app.network.ConfirmDialog;
import app.network.RetrofitFactory;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Callback;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import com.budiyev.android.codescanner.CodeScanner;
import retrofit2.Call;

public class AddingProduct extends BaseActivity {

    /**
     * Log tag used with getTag() by the log calls below, so log lines carry the class's simple
     * name.
     */
    public static final String TAG2 = AddingProduct.class.getSimpleName();
    public static String getTag() {return TAG2;}

    //Views:
    public ListView productList;
    public FloatingActionButton addButton, scanButton;
    /**
     * In order: the main quantity box, the quantity and product-name boxes of the add dialog, and
     * the quantity box of the edit-position dialog; the dialog ones are rebound each time a dialog
     * is built.
     */
    public EditText quantityEdit, dialogQuantityEdit, dialogProductEdit, positionQuantityEdit;
    public EditText scanEdit;
    public ImageView infoImage;
    public Button saveButton, rememberButton, cancelButton;
    public ListView foundItemsList;
    public ProgressBar loadingBar, dialogLoadingBar;
    public Switch groupSwitch, dialogGroupSwitch;
    /**
     * Camera preview area; its visibility doubles as the record of whether scanning is active,
     * read by back press, onResume and the scan button.
     */
    public CodeScannerView scannerView;

    //App variables:
    public Document document;
    /**
     * changed is true while the server-side document holds changes the user has not yet saved,
     * cancelled or remembered, and back press uses it to decide whether to ask. scanInProgress is
     * set before a scan chain starts and cleared on every way it ends, so Enter or IME Done cannot
     * fire a second one meanwhile.
     */
    public boolean changed, scanInProgress = false;
    /**
     * Query-string fragments such as "&Rodzaj=...&AutoNum=1", built once in initFromIntent and
     * sent as the params of both the create and the fetch request.
     */
    public String queryParams = "";
    /**
     * Shared list behind positionAdapter; it may be replaced wholesale by loadPositions, which
     * works because the adapter's overrides read this field rather than the list handed to its
     * constructor.
     */
    public List<Pozycja> positions = new ArrayList<>() ;
    /**
     * Main-thread handler used to debounce the product search; removeCallbacksAndMessages(null) on
     * it drops every pending search at once.
     */
    public Handler handler = new Handler();
    /**
     * Shows quantities with at most two decimals and no trailing zeros: 3.0 becomes "3", 2.5 stays
     * "2.5" and 1.234 becomes "1.23".
     */
    public DecimalFormat quantityFormat = new DecimalFormat("##0.##");
    public ApiService apiService;

    public int counter;

    /**
     * Renders positions; its notifyDataSetChanged also sorts them, so every list change below
     * should be followed by that call.
     */
    public ArrayAdapter<Pozycja> positionAdapter;
    /**
     * Search results of the add dialog; it starts with no items and is filled by the search
     * callbacks.
     */
    public ArrayAdapter<Towar> foundItemsAdapter;

    /**
     * Camera decoder bound to scannerView; it is built in initViews and must exist before
     * setListeners registers its callbacks.
     */
    public CodeScanner scanner;

    /**
     * The order is required: views must be bound before initFromIntent shows the loading bar, and
     * the scanner must exist before setListeners. The position adapter is only touched in
     * asynchronous Retrofit callbacks, which Android delivers on the main thread after onCreate
     * returns, so creating it after initFromIntent still works.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adding_product);

        apiService = RetrofitFactory.createRetrofit(this).create(ApiService.class);

        initViews();
        initFromIntent();
        initAdapters();
        setListeners();

    }


    /**
     * Back press first closes an open camera. Otherwise, with unsaved changes, it offers cancel,
     * save or remember, and only when nothing changed does it leave normally.
     */
    @Override
    public void onBackPressed() {
        if(scannerView.getVisibility()==View.VISIBLE){
            scannerView.setVisibility(View.GONE);
            scanner.releaseResources();
        }else
        if (changed){
            androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
            builderSingle.setCancelable(true);
            builderSingle.setTitle("Uwaga!");
            builderSingle.setMessage("Nastąpiły zmiany! \nCo zrobić ze zmianami?");
            // Cancel discards the server document; without a document yet there is nothing to
            // cancel, so only the dialog closes.
            builderSingle.setNegativeButton("Anuluj", (dialog, which) -> {
                dialog.dismiss();
                if (document == null) return;
                loadingBar.setVisibility(View.VISIBLE);
                JsonObject json = new JsonObject();
                json.addProperty("db", getDb(this));
                json.addProperty("port", getPort(this));
                json.addProperty("idnOper", document.getGUID());
                json.addProperty("params", "");
                apiService.cancelDoc(getSession(this), json).enqueue(new AddingProductCancelCallback(this));
            });
            // Save commits the document on the server; the result is handled by
            // AddingProductSaveCallback.
            builderSingle.setPositiveButton("Zapisz", (dialog, which) -> {
                dialog.dismiss();
                if (document == null) return;

                loadingBar.setVisibility(View.VISIBLE);

                JsonObject json = new JsonObject();
                json.addProperty("db", getDb(this));
                json.addProperty("port", getPort(this));
                json.addProperty("idnOper", document.getGUID());
                json.addProperty("params", "");
                apiService.saveDoc(getSession(this), json).enqueue(new AddingProductSaveCallback(this));

            });
            // Remember clears changed first and leaves the document open on the server, jumping
            // back to MainActivity with CLEAR_TOP so the activities above it are dropped.
            builderSingle.setNeutralButton("Zapamiętaj", (dialog, which) -> {
                changed = false;
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            });
            androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
            alertDialog.show();
        }else {
            if (scannerView.getVisibility() == View.VISIBLE && scanner.isPreviewActive()) {
                scanner.setFlashEnabled(false);
                scanner.releaseResources();
            }
            super.onBackPressed();
        }
    }

    /**
     * The camera is released on every pause so another app can use it; onResume restarts the
     * preview only if the scanner view was left open.
     */
    @Override
    public void onPause() {
        scanner.releaseResources();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(scannerView.getVisibility() == View.VISIBLE) {
            scanner.startPreview();
        }
    }


    /**
     * Request code 10 matches the camera request made by the scan button; if access is denied
     * nothing opens and the user has to press scan again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scannerView.setVisibility(View.VISIBLE);
                scanner.startPreview();
            }
        }
    }

    /**
     * The toolbar's up arrow goes through the same back handling, so it shows the same
     * unsaved-changes dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()== android.R.id.home) {
            onBackPressed();
            return  true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    public void initViews(){
        productList = findViewById(R.id.productList);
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

        // Focus starts on the quantity box because the scan flow expects a quantity first,
        // followed by a code.
        quantityEdit.requestFocus();
        scanner = new CodeScanner(this, scannerView);
    }


    /**
     * A menu entry that is not the main menu means a new document is being created. The main menu
     * means an existing document, taken from Document.getSelectedDocument, is being opened.
     */
    public void initFromIntent(){

        getIntent().getStringExtra("zlecenie_kosztowe");

        if (!Menu.getSelectedMenu().isMainMenu()) {
            // A new document already exists on the server once creation succeeds, so it counts as
            // changed from the start and back press will ask what to do with it.
            changed = true;

            // Each fragment starts with "&", giving for example
            // "&Rodzaj=R&Rodzaj_typ=T&AutoNum=1&Tymczasowa=0", followed by optional cost order,
            // client and warehouse keys.
            queryParams += "&Rodzaj=" + Menu.getSelectedMenu().getRodzaj();
            queryParams += "&Rodzaj_typ=" + Menu.getSelectedMenu().getPodRodzaj();
            queryParams += "&AutoNum=1&Tymczasowa=0";

            if(ZlecenieKosztowe.getSelectedZlecenieKosztowe() != null){
                queryParams += "&zlecenieGUID=" + ZlecenieKosztowe.getSelectedZlecenieKosztowe().getGUID();
            }

            // przekazujemy wybranego kontrahenta jeśli menu tego wymaga
            if (Menu.getSelectedMenu().getMA_Kontrahenta() == 1) {
                // Added only when the menu flag equals 1; the client is read from the static
                // selection made on an earlier screen.
                queryParams += "&KontrGUID=" + Client.getSelectedClient().getResult_Key();
            }

            // przekazujemy wybrany magazyn jeśli menu ma pole skłądu
            if (Menu.getSelectedMenu().getIs_Mag_1() == 1) {
                // Source and target warehouses are added separately, each when its own menu flag
                // is 1, so a transfer menu can send both.
                queryParams += "&zmagazynu=" + Warehouse.getWarehouse1().getMagazyn();
            }
            if (Menu.getSelectedMenu().getIs_Mag_2() == 1) {
                queryParams += "&domagazynu=" + Warehouse.getWarehouse2().getMagazyn();
            }

            setTitle(Menu.getSelectedMenu().getDescr_Long());
            createDocument();
        } else {
            // Opening an existing document starts with no local changes, so back press leaves
            // without asking until a position is added, edited or deleted.
            changed = false;
            document = Document.getSelectedDocument();
            setTitle(document.getDescr_Short());
            loadPositions(document);
        }
    }

    /**
     * Builds both adapters with layout id 0; the overridden getView methods inflate their own
     * rows, so the default inflation is never used.
     */
    public void initAdapters(){
        positionAdapter = new ArrayAdapter<Pozycja>(this, 0, positions) {

            // Before each refresh, every position's local time string is parsed with the pattern
            // "yyyy-MM-dd HH:mm:ss" into its date. The list is then sorted newest first, so an
            // item added at 10:05 is shown above one from 09:50. If a string does not parse, the
            // stack trace is printed and that item keeps its previous date.
            @Override
            public void notifyDataSetChanged() {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (Pozycja p: positions
                ) {
                    try {
                        p.setData(format.parse(p.getLocalTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                Collections.sort(positions, new Comparator<Pozycja>() {
                    @Override
                    public int compare(Pozycja o1, Pozycja o2) {
                        return o2.getData().compareTo(o1.getData());
                    }
                });
                super.notifyDataSetChanged();
            }

            // Counts the current positions field, so the adapter follows a list that loadPositions
            // swapped in.
            @Override
            public int getCount() {
                return positions.size();
            }

            // Reuses a recycled row when one is given; the first text shows symbol, location and
            // stock quantity on three lines, and the second shows the position's quantity string.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                Pozycja towar = positions.get(position);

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
        productList.setAdapter(positionAdapter);

        // The search results row shows only the product name; its GUID is read later in the click
        // handler.
        foundItemsAdapter = new ArrayAdapter<Towar>(this, 0){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Towar towar = this.getItem(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_selected, null);
                }

                TextView tv = convertView.findViewById(R.id.tvWarez);
                tv.setText(towar.getTowar());

                return convertView;
            }
        };

    }

    /**
     * Wires every control. The scan paths (scan box, quantity box and camera) all end in sendScan,
     * which is guarded by scanInProgress, while the add dialog has its own listeners set in
     * setAddDialogListeners.
     */
    public void setListeners(){
        // The info icon shows the long description only after a document has been created or
        // loaded.
        infoImage.setOnClickListener(v -> { if (document != null) new ConfirmDialog(this, true, "Szczegóły", document.getDescr_Long()).show(); });

        addButton.setOnClickListener(v ->showAddDialog());

        saveButton.setOnClickListener(v -> {
            androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
            builderSingle.setCancelable(false);
            builderSingle.setTitle("Uwaga!");
            builderSingle.setMessage("Czy jesteś pewien że chcesz zakończyć tworzenie dokumentu?");
            builderSingle.setNegativeButton("Nie! Cofnij", ((dialog, which) -> {
                dialog.dismiss();
            }));
            // Finishing the document uses saveDoc like the back-press save, but hands the result
            // to AddingProductCreateCallback instead.
            builderSingle.setPositiveButton("Tak", ((dialog, which) -> {
                dialog.dismiss();
                if (document == null) return;
                loadingBar.setVisibility(View.VISIBLE);

                JsonObject json = new JsonObject();
                json.addProperty("db", getDb(this));
                json.addProperty("port", getPort(this));
                json.addProperty("idnOper", document.getGUID());
                json.addProperty("params", "");

                apiService.saveDoc(getSession(this), json).enqueue(new AddingProductCreateCallback(this));

            }));
            androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
            alertDialog.show();
        });

        // Leaves without saving or cancelling, keeping the document on the server, the same as the
        // back-press remember option.
        rememberButton.setOnClickListener(view -> {
            changed = false;
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });

        cancelButton.setOnClickListener(v -> {
            androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
            builderSingle.setCancelable(false);
            builderSingle.setTitle("Uwaga!");
            builderSingle.setMessage("Czy jesteś pewien że chcesz anulować dokument?");
            builderSingle.setNegativeButton("Nie! Cofnij", ((dialog, which) -> {
                dialog.dismiss();
            }));
            builderSingle.setPositiveButton("Tak", ((dialog, which) -> {
                dialog.dismiss();
                if (document == null) return;
                loadingBar.setVisibility(View.VISIBLE);

                JsonObject json = new JsonObject();
                json.addProperty("db", getDb(this));
                json.addProperty("port", getPort(this));
                json.addProperty("idnOper", document.getGUID());
                json.addProperty("params", "");

                // Uses AddingProductCancelNavigateCallback, a different handler from the
                // back-press cancel.
                apiService.cancelDoc(getSession(this), json).enqueue(new AddingProductCancelNavigateCallback(this));

            }));

            androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
            alertDialog.show();
        });


        // A tap edits the quantity and a long press opens the options menu; returning true keeps
        // the long press from also counting as a tap.
        productList.setOnItemClickListener((parent, view, position, id) -> showEditPositionDialog(positions.get(position)));
        productList.setOnItemLongClickListener((parent, view, position, id) -> {
            showPositionOptions(positions.get(position));
            return true;
        });


        // Both IME Done and the Enter key submit the scan box, since soft keyboards and hardware
        // scanners send different events; returning false lets the default handling run as well.
        scanEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && !scanInProgress) {
                Log.i(TAG2, "setListeners: IME ACTION DONE");
                submitScanInput();
            }
            return false;
        });

        scanEdit.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && !scanInProgress) {
                try {
                    submitScanInput();
                }catch (Exception e){
                    Toast.makeText(this, "Wystąpił błąd", Toast.LENGTH_SHORT).show();
                }

            }
            return false;
        });

        // Enter in the quantity box is treated as a whole scan when the text holds "#", so
        // "2#5901234" entered there goes straight to handleScanCode.
        quantityEdit.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && !scanInProgress) {
                try {
                    if (quantityEdit.getText().toString().contains("#")) {
                        handleScanCode(quantityEdit.getText().toString());
                    }
                }catch (Exception e){
                    Toast.makeText(this, "Wystąpił błąd", Toast.LENGTH_SHORT).show();
                }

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

            // A trailing "#" typed after a quantity strips every "#" and moves focus to the scan
            // box, so "3#" leaves "3" and waits for the code there.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().endsWith("#")) {
                    quantityEdit.setText(quantityEdit.getText().toString().replace("#", ""));
                    scanEdit.requestFocus();
                }
            }
        });

        // The decoder callback comes off the UI thread, so its work is posted with runOnUiThread.
        // It vibrates for 200 ms, then scans with quantity 1 when the quantity box is empty, or
        // with the typed quantity otherwise, for example "4#<code>". The camera is closed after
        // every decode.
        scanner.setDecodeCallback(result -> runOnUiThread(() -> {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
            if (quantityEdit.getText().toString().isEmpty()){
                handleScanCode("#" + result.getText());
            }else {
                handleScanCode(quantityEdit.getText().toString() + "#" + result.getText());
                quantityEdit.setText("");
                quantityEdit.requestFocus();
            }
            scanner.releaseResources();
            scannerView.setVisibility(View.GONE);
        }));

        // Any camera error closes the scanner and shows a generic error toast.
        scanner.setErrorCallback(error -> runOnUiThread(() -> {
            Toast.makeText(this, "Wystąpił błąd", Toast.LENGTH_LONG).show();
            scanner.releaseResources();
            scannerView.setVisibility(View.GONE);
        }));


        // The scan button toggles the camera. On Android 6.0 and later the camera permission is
        // checked at runtime, and if it is missing it is requested with code 10 and the preview
        // starts in onRequestPermissionsResult.
        scanButton.setOnClickListener( v ->{
            if(scannerView.getVisibility() == View.VISIBLE)
            {
                scanner.releaseResources();
                scannerView.setVisibility(View.GONE);
            }
            else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 10);
                    }else{
                        scannerView.setVisibility(View.VISIBLE);
                        scanner.startPreview();
                    }
                }else{
                    scannerView.setVisibility(View.VISIBLE);
                    scanner.startPreview();
                }
            }
        });
    }

    /**
     * Reads the quantity box and the scan box together: an empty scan box does nothing, and a
     * quantity that does not parse or is not above 0 clears the quantity box. The code is sent
     * with a leading "#", added if missing, so quantity "2" and scan "590" send ("#590", 2.0).
     */
    public void submitScanInput(){

        if (!scanEdit.getText().toString().isEmpty()) {
            try {
                Double iloscEdit = Double.valueOf(quantityEdit.getText().toString());
                if (iloscEdit > 0) {
                    if (scanEdit.getText().toString().startsWith("#")) {
                        scanInProgress = true;
                        String kod = scanEdit.getText().toString();

                        sendScan(kod, iloscEdit);

                    } else {
                        scanInProgress = true;
                        String kod = "#" + scanEdit.getText().toString();

                        sendScan(kod,iloscEdit);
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
     * Parses "quantity#code" strings from the quantity box and the camera. A string starting with
     * "#" scans with quantity 1.0. "3#ABC" sends ("#ABC", 3.0). "3#" has only the "#" as code and
     * sends nothing, "0#ABC" is rejected, and text without "#" is ignored.
     */
    public void handleScanCode(String s) {

        if (s.startsWith("#")) {
            Double ilosc = 1.0;
            String kod = s;
            scanInProgress = true;
            sendScan(kod, ilosc);
        } else {
            if (s.contains("#")) {

                try {
                    Double iloscEdit = Double.valueOf(s.substring(0, s.indexOf("#")));
                    if (iloscEdit > 0) {
                        String kod = s.substring(s.indexOf("#"));
                        Log.i(TAG2, "afterTextChanged: " + kod.length());
                        // The code part still includes the "#", so a length above 1 means at least
                        // one code character follows it.
                        if (kod.length() > 1) {
                            scanInProgress = true;
                            sendScan(kod, iloscEdit);
                            scanEdit.setText("");
                            scanEdit.requestFocus();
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
    }
    /**
     * The dialog is prefilled with the formatted saved quantity, and the same value is appended to
     * the hint so it stays visible after the field is cleared.
     */
    public void showEditPositionDialog(Pozycja pozycja){
        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.edit_position_alert, null);
        builderSingle.setView(dialogView);

        positionQuantityEdit = dialogView.findViewById(R.id.dialogEditPositionQua);
        positionQuantityEdit.setText(String.valueOf(quantityFormat.format(pozycja.getIlosc())));
        positionQuantityEdit.setHint(positionQuantityEdit.getHint().toString() + " Zapisana ilość: " + quantityFormat.format(pozycja.getIlosc()));

        builderSingle.setTitle(pozycja.getTowrNazwa());
        builderSingle.setCancelable(false);

        builderSingle.setNegativeButton("Cofnij", (dialog, which) -> {
            dialog.dismiss();
        });

        // The new quantity must parse and be above 0; a rejected value clears the field and shows
        // a toast.
        builderSingle.setPositiveButton("Zapisz", (dialog, which) -> {
            try{
                Double iloscEdit = Double.valueOf(positionQuantityEdit.getText().toString());
                if (iloscEdit>0){
                    // The quantity is set on the list's own object before the request, so
                    // updatePosition can still find that same object in positions with indexOf.
                    pozycja.setIlosc(Double.valueOf(positionQuantityEdit.getText().toString()));
                    updatePosition(pozycja, dialog);

                } else {
                    Toast.makeText(AddingProduct.this, "Ilość nie może wynosić 0!", Toast.LENGTH_SHORT).show();
                    positionQuantityEdit.setText("");
                }
            }
            catch(NumberFormatException e) {
                Toast.makeText(AddingProduct.this, "Błędny format ilości!", Toast.LENGTH_SHORT).show();
                positionQuantityEdit.setText("");
            }
        });

        androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
    }

    /**
     * The option index follows the array order: 0 shows details, 1 deletes after a confirmation,
     * and 2 opens BarcodeActivity to assign a barcode.
     */
    public void showPositionOptions(Pozycja pozycja){
        String[] options = {"Wyświetl szczegóły towaru","Usuń pozycję z dokumentu","Przypisz kod kreskowy"};

        AlertDialog.Builder optionsDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        optionsDialog.setItems(options, (dialogInterface, i) -> {
            androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));

            switch (i) {
            case 0:
                builderSingle
                        .setCancelable(false)
                        .setTitle("Szczegóły")
                        .setMessage(pozycja.getTowrSymb() + " : " + pozycja.getTowrNazwa() + "\nWartość netto: " + pozycja.getWartNet())
                        .setNegativeButton("Zamknij", (dialog, which1) -> {
                            dialog.dismiss();
                        })
                        .show();
                break;
            case 1:

                    builderSingle.setCancelable(false);
                builderSingle.setTitle("Uwaga!");
                builderSingle.setMessage("Czy jesteś pewien że chcesz usunąć pozycję z dokumentu ?");
                builderSingle.setNegativeButton("Nie! Cofnij", (dialog, which1) -> {
                    dialog.dismiss();
                });
                builderSingle.setPositiveButton("Tak", (dialog, which1) -> {
                    deletePosition(pozycja, dialog);
                });
                androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
                alertDialog.show();
                break;
            case 2:
                // The position travels as Gson JSON, and the extra "addingProduct" tells
                // BarcodeActivity which screen opened it.
                Intent intent = new Intent(this, BarcodeActivity.class);
                intent.putExtra("barcodePrevActivity", "addingProduct");
                Gson gson = new Gson();
                String jsonZamowienie = gson.toJson(pozycja);
                intent.putExtra("pozycja", jsonZamowienie);
                startActivity(intent);
            }
        });
        optionsDialog.show();
    }

    /**
     * Clears earlier results before building a fresh dialog, so an old search never shows in a new
     * one; the dialog fields are rebound to the new views each time.
     */
    public void showAddDialog() {
        foundItemsAdapter.clear();
        foundItemsAdapter.notifyDataSetChanged();
        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.adding_alert, null);
        builderSingle.setView(dialogView);

        dialogQuantityEdit = dialogView.findViewById(R.id.editIlosc);
        dialogProductEdit = dialogView.findViewById(R.id.editTowar);
        foundItemsList = dialogView.findViewById(R.id.foundItems);
        dialogGroupSwitch = dialogView.findViewById(R.id.dialogSwitchGroup);
        dialogLoadingBar = dialogView.findViewById(R.id.alertLoading);

        // Closing clears the results so the shared adapter is empty for the next dialog.
        builderSingle.setNegativeButton("Zamknij", (dialog, which) -> {
            foundItemsAdapter.clear();
            foundItemsAdapter.notifyDataSetChanged();
            dialog.dismiss();
        });

        androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
        foundItemsList.setAdapter(foundItemsAdapter);

        setAddDialogListeners(alertDialog);

        alertDialog.show();
    }

    /**
     * Product search is debounced: each key or text change cancels the pending search and
     * schedules a new one 1000 ms later. It runs only with more than two characters, so "bolt"
     * searches while "bo" just clears the results.
     */
    public void setAddDialogListeners(androidx.appcompat.app.AlertDialog alertDialog) {

        // The key listener schedules the same search as the text watcher; both cancel everything
        // pending on the shared handler first, so at most one search runs after the typing stops.
        dialogProductEdit.setOnKeyListener((v, keyCode, event) -> {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed((() -> {
                if (dialogProductEdit.getText().toString().length() >2) {
                    dialogLoadingBar.setVisibility(View.VISIBLE);

                    JsonObject json = new JsonObject();
                    json.addProperty("db", getDb(this));
                    json.addProperty("port", getPort(this));
                    json.addProperty("name", dialogProductEdit.getText().toString());

                    apiService.getTowar(getSession(this), json).enqueue(new AddingProductItemsCallback(this));
                } else {
                    if (foundItemsAdapter != null) {
                        foundItemsAdapter.clear();
                        foundItemsAdapter.notifyDataSetChanged();
                    }
                }
            }), 1000);
            return false;
        });


        // In the lambda below, this is the ItemsLoader, so the inner callback gets it and can
        // reach the activity through its activity field.
        dialogProductEdit.addTextChangedListener(new ItemsLoader() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The text is read again when the delay ends rather than taken from s, so the
                // search uses whatever the box holds at that moment.
                handler.postDelayed(() -> {
                    if (dialogProductEdit.getText().toString().length() >2) {
                        dialogLoadingBar.setVisibility(View.VISIBLE);

                        JsonObject json = new JsonObject();
                        json.addProperty("db", getDb(AddingProduct.this));
                        json.addProperty("port", getPort(AddingProduct.this));
                        json.addProperty("name", dialogProductEdit.getText().toString());

                        apiService.getTowar(getSession(AddingProduct.this), json).enqueue(new AddingProductItemsInnerCallback(this));
                    } else {
                        if (foundItemsAdapter != null) {
                            foundItemsAdapter.clear();
                            foundItemsAdapter.notifyDataSetChanged();
                        }
                    }
                }, 1000);
            }
        });

        // Tapping a result adds that product's GUID with the dialog's quantity. The dialog stays
        // open afterwards, so more products can be added one after another.
        foundItemsList.setOnItemClickListener((parent, view, position, id) -> {
            try{
                Double iloscEdit = Double.valueOf(dialogQuantityEdit.getText().toString());
                if (iloscEdit>0){
                    String kod = foundItemsAdapter.getItem(position).getTowrGUID();
                    addProductFromDialog(kod,iloscEdit,alertDialog);
                }
                else{
                    Toast.makeText(AddingProduct.this, "Ilość musi być większa od 0!", Toast.LENGTH_SHORT).show();
                    dialogQuantityEdit.setText("");
                    dialogQuantityEdit.requestFocus();
                }
            }
            catch(NumberFormatException e) {
                Toast.makeText(AddingProduct.this, "Błędny format ilości!", Toast.LENGTH_SHORT).show();
                dialogQuantityEdit.setText("");
                dialogQuantityEdit.requestFocus();
            }
        });


        // Keeps the soft keyboard shown while the quantity field is focused.
        dialogQuantityEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        dialogProductEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                Toast.makeText(this, "Wpisz nazwę towaru", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Inserts a position on the server through the "WEB.MOB.DOC.P.INS" procedure. A non-null
     * alertDialog means the add dialog path, whose fields are reset; null means the scan path,
     * whose main boxes are reset.
     */
    public void addPosition(String idnTowr, Double ilosc, androidx.appcompat.app.AlertDialog alertDialog, String dostGuid){

        loadingBar.setVisibility(View.VISIBLE);

        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", document.getGUID());
        json.addProperty("guidPoz", "");
        json.addProperty("idnTowr", idnTowr);
        json.addProperty("ilosc", ilosc);
        json.addProperty("dostGuid", dostGuid);
        json.addProperty("jednostkaZb", 0);
        json.addProperty("params", "");


        // An ERR of 1 in the first returned row is a server refusal, and its MSG is shown to the
        // user.
        apiService.getDocumentPositions(BaseActivity.getSession(this), "WEB.MOB.DOC.P.INS", "select", json).enqueue(new Callback<List<Pozycja>>() {
            @Override
            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                loadingBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    Pozycja newPos = response.body().get(0);
                    if (newPos.getERR() == 1) {
                        if (alertDialog != null) {
                            dialogQuantityEdit.setText("");
                            dialogQuantityEdit.requestFocus();
                            dialogProductEdit.setText("");
                        } else {
                            quantityEdit.setText("");
                            scanEdit.setText("");
                            quantityEdit.requestFocus();
                            loadingBar.setVisibility(View.GONE);
                        }
                        scanInProgress = false;
                        Toast.makeText(AddingProduct.this, newPos.getMSG(), Toast.LENGTH_SHORT).show();
                    } else {
                        changed = true;
                        Toast.makeText(AddingProduct.this, "Pomyślnie dodano. Zeskanuj kolejny towar...", Toast.LENGTH_SHORT).show();

                        if (alertDialog != null) {
                            dialogQuantityEdit.setText("");
                            dialogQuantityEdit.requestFocus();
                            dialogProductEdit.setText("");
                        } else {
                            quantityEdit.setText("");
                            scanEdit.setText("");
                            quantityEdit.requestFocus();
                            loadingBar.setVisibility(View.GONE);
                            scanInProgress = false;
                        }

                        // The server may return a position that is already in the list, for
                        // example when the same product is scanned again. A match by GUID is
                        // replaced in place; otherwise the row is appended, and the refresh
                        // re-sorts it to its time slot.
                        Pozycja pos = findPosition(newPos);
                        if (pos == null) {
                            positions.add(newPos);
                        } else {
                            int index = positions.indexOf(pos);
                            positions.set(index, newPos);

                        }
                        positionAdapter.notifyDataSetChanged();

                    }
                }
                // Cleared on every response, so the dialog path and the error path also release
                // the scan guard.
                scanInProgress = false;
            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                quantityEdit.setText("");
                scanEdit.setText("");
                quantityEdit.requestFocus();
                loadingBar.setVisibility(View.GONE);
                scanInProgress = false;
                Toast.makeText(AddingProduct.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Matches by GUID only and returns the first match, or null when no position in the list has
     * that GUID.
     */
    public Pozycja findPosition(Pozycja newPos) {
        for (Pozycja pos : positions
        ) {
            if (pos.getGUID().equals(newPos.getGUID())) {
                return pos;
            }
        }
        return null;
    }

    /**
     * First step of the scan chain: orderScan resolves the code into a product id and delivery
     * GUID. The same JSON object then gets the position fields and the group flag and is sent to
     * checkIdntowr. addPosition finally uses the product id and Ilosc_Fakt from the check reply,
     * not the typed quantity.
     */
    public void sendScan(String scan, Double ilosc){
        // Without a document there is nothing to scan into; the guard is released here because the
        // callers set it before calling.
        if (document == null) { scanInProgress = false; return; }
        loadingBar.setVisibility(View.VISIBLE);


        JsonObject json = new JsonObject();
        json.addProperty("db", BaseActivity.getDb(AddingProduct.this));
        json.addProperty("port", BaseActivity.getPort(this));
        json.addProperty("idnOper", document.getGUID());
        json.addProperty("scan", scan);

        apiService.orderScan(BaseActivity.getSession(this), " ", json).enqueue(new Callback<List<Status>>() {
            @Override
            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                // A null or empty body is routed to onFailure, which resets the boxes and releases
                // the scan guard.
                if (response.body() == null || response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                loadingBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    if (response.body().get(0).getERR() == 0) {

                        json.addProperty("guidPoz", "");
                        json.addProperty("idnTowr", response.body().get(0).getIdnTowr());
                        json.addProperty("ilosc", ilosc);
                        json.addProperty("dostGuid", response.body().get(0).getGUID_dostawy());
                        // A checked group switch sends jednostkaZb as 1; the switch is reset after
                        // each check, so it applies to a single scan.
                        json.addProperty("jednostkaZb", groupSwitch.isChecked() ? 1 : 0);
                        json.addProperty("params", "");

                        loadingBar.setVisibility(View.VISIBLE);

                        apiService.checkIdntowr(getSession(AddingProduct.this), " ", json).enqueue(new Callback<List<Status>>() {
                            @Override
                            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                                if (response.body() == null || response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                                if (response.body().get(0).getERR() != 0) {
                                    Toast.makeText(AddingProduct.this, response.body().get(0).getMSG(), Toast.LENGTH_SHORT).show();
                                    onFailure(call, new Throwable(response.body().get(0).getMSG()));
                                    return;
                                }
                                loadingBar.setVisibility(View.GONE);
                                groupSwitch.setChecked(false);
                                // The hidden loading bar is shown again by addPosition, and its
                                // reply decides whether the scan guard is released.
                                addPosition(response.body().get(0).getIdnTowr(), Double.valueOf(response.body().get(0).getIlosc_Fakt()), null, response.body().get(0).getGUID_dostawy());
                            }

                            @Override
                            public void onFailure(Call<List<Status>> call, Throwable t) {
                                groupSwitch.setChecked(false);
                                quantityEdit.setText("");
                                scanEdit.setText("");
                                quantityEdit.requestFocus();
                                loadingBar.setVisibility(View.GONE);
                                scanInProgress = false;
                            }
                        });
                    }else {
                        // A non-zero ERR from the scan lookup shows the server message and resets
                        // the boxes for the next scan.
                        Toast.makeText(AddingProduct.this, response.body().get(0).getMSG(), Toast.LENGTH_SHORT).show();
                        quantityEdit.setText("");
                        scanEdit.setText("");
                        quantityEdit.requestFocus();
                        loadingBar.setVisibility(View.GONE);
                        scanInProgress = false;
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Status>> call, Throwable t) {
                groupSwitch.setChecked(false);
                quantityEdit.setText("");
                scanEdit.setText("");
                quantityEdit.requestFocus();
                loadingBar.setVisibility(View.GONE);
                scanInProgress = false;
            }
        });
    }

    /**
     * Dialog version of the product check. It sends the search result's GUID with an empty
     * delivery GUID, and the dialog's group switch decides jednostkaZb.
     */
    public void addProductFromDialog(String idn, Double ilosc, androidx.appcompat.app.AlertDialog alertDialog){
        if (document == null) return;

        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", document.getGUID());
        json.addProperty("idnTowr", idn);
        json.addProperty("ilosc", ilosc);
        json.addProperty("dostGuid", "");
        json.addProperty("jednostkaZb", dialogGroupSwitch.isChecked() ? 1 : 0);
        json.addProperty("params", "");

        apiService.checkIdntowr(getSession(this), " ", json).enqueue(new Callback<List<Status>>() {
            @Override
            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                if (response.body() == null || response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
                if (response.body().get(0).getERR() != 0) {
                    Toast.makeText(AddingProduct.this, response.body().get(0).getMSG(), Toast.LENGTH_SHORT).show();
                    onFailure(call, new Throwable(response.body().get(0).getMSG()));
                    return;
                }
                dialogGroupSwitch.setChecked(false);
                // Passing the dialog routes addPosition's reset to the dialog fields instead of
                // the main scan boxes.
                addPosition(response.body().get(0).getIdnTowr(), Double.valueOf(response.body().get(0).getIlosc_Fakt()), alertDialog, "");
            }

            @Override
            public void onFailure(Call<List<Status>> call, Throwable t) {
                // On failure only the group switch is reset, and the dialog stays open for another
                // try.
                dialogGroupSwitch.setChecked(false);
            }
        });
    }

    /**
     * Edits the quantity through "WEB.MOB.DOC.P.EDIT". On a non-empty reply the list object is
     * swapped for the server's version and the list re-sorts. An empty reply changes nothing.
     */
    public void updatePosition(Pozycja pozycja, DialogInterface dialog){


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

        apiService.getDocumentPositions(BaseActivity.getSession(this), "WEB.MOB.DOC.P.EDIT", "select", json).enqueue(new Callback<List<Pozycja>>() {
            @Override
            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                if (response.body() != null && response.body().size() > 0) {
                    changed = true;
                    // indexOf looks for the same object that was edited in the dialog, so the row
                    // must not have been replaced in the list in the meantime.
                    positions.set(positions.indexOf(pozycja), response.body().get(0));
                    positionAdapter.notifyDataSetChanged();
                    Toast.makeText(AddingProduct.this, "Pomyślnie zmodyfikowano ilość!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                Toast.makeText(AddingProduct.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes through "WEB.MOB.DOC.P.DELETE", sending only the document and position GUIDs, with
     * the other fields as empty strings.
     */
    public void deletePosition(Pozycja pozycja, DialogInterface dialog){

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
                if (response.body() != null){
                    changed = true;
                    Log.i(getTag(), "onResponse: " + String.valueOf(response.body()));
                    // A non-empty reply replaces the row with the returned record, while an empty
                    // reply means the position is gone and it is removed from the list.
                    if (response.body().size()>0) {
                        positions.set(positions.indexOf(pozycja), response.body().get(0));
                        positionAdapter.notifyDataSetChanged();
                    }
                    else {
                        positions.remove(pozycja);
                        positionAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                Toast.makeText(AddingProduct.this, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Creates the document from queryParams with an empty operation id; its reply's Last_Id is
     * passed to fetchDocument, which loads the full document.
     */
    public void createDocument(){
        loadingBar.setVisibility(View.VISIBLE);
        Log.i(getTag(), "getDocument: " + queryParams);

        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        json.addProperty("idnOper", "");
        json.addProperty("mode", "");
        json.addProperty("params", queryParams);

        apiService.getDoc(getSession(this), json).enqueue(new Callback<List<Status>>() {
            @Override
            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                // The response is processed only when reading the error code fails.
                try {
                    // Error codes 2 and 3 end the activity, as the log text says the session is
                    // missing or expired.
                    if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                        Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                        finish();

                    }
                } catch (Exception e) {
                    if (response.body() != null) {
                        Status status = response.body().get(0);
                        loadingBar.setVisibility(View.GONE);
                        // ERR 0 moves on to fetching the document; any other value shows the
                        // server message and returns to MainActivity.
                        if (status.getERR() == 0) {
                            fetchDocument(status);
                        }else {
                            Toast.makeText(AddingProduct.this, status.getMSG(),Toast.LENGTH_SHORT).show();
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
                Toast.makeText(AddingProduct.this, "Błąd przy tworzeniu lub pobieraniu dokumentu",Toast.LENGTH_SHORT).show();
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The document returned here is stored in the document field, which turns on every action
     * guarded by a document null check, such as scanning, adding, saving and cancelling.
     */
    public void fetchDocument(Status status){

        Log.i(getTag(), "getDocument: " + queryParams);


        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        // Last_Id from the create reply identifies the new document.
        json.addProperty("idnOper", status.getLast_Id());
        json.addProperty("mode", "");
        json.addProperty("params", queryParams);

        apiService.getDocPos(getSession(this), json).enqueue(new Callback<List<Document>>() {
            @Override
            public void onResponse(Call<List<Document>> call, Response<List<Document>> response) {
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                if (response.body() != null) {
                    Document doc = response.body().get(0);
                    document = doc;
                    Toast.makeText(AddingProduct.this, "Pomyślnie rozpoczęto tworzenie dokumentu " + doc.getDescr_Short(), Toast.LENGTH_SHORT).show();
                    Log.i(getTag(), "onResponse: " + doc.getGUID());
                    loadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Document>> call, Throwable t) {
                Toast.makeText(AddingProduct.this, "Błąd przy tworzeniu lub pobieraniu dokumentu",Toast.LENGTH_SHORT).show();
                loadingBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Fetches all positions of an existing document by its GUID and shows them in the list.
     */
    public void loadPositions(Document document){
        loadingBar.setVisibility(View.VISIBLE);

        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));

        apiService.getDocPositions(getSession(this), document.getGUID(), json).enqueue(new Callback<List<Pozycja>>() {
            @Override
            public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
                // The old rows are cleared before a null body is checked, so a failed body leaves
                // the list empty rather than stale.
                positionAdapter.clear();
                if (response.body() != null) {
                    // The field is pointed at the reply list, and later adds and removes work on
                    // that list.
                    positions = response.body();
                }
                positionAdapter.notifyDataSetChanged();
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Pozycja>> call, Throwable t) {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }



    /** The product search box's watcher, which hands its search reply to AddingProductItemsInnerCallback. */
    public abstract class ItemsLoader implements TextWatcher {
        /**
         * Exposes the enclosing activity to whatever receives this watcher, since the search
         * callback is given the watcher rather than the activity.
         */
        public final AddingProduct activity = AddingProduct.this;
    }
}
