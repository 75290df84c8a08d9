/*
 * Looks up products and shows their details and stock for each warehouse, either from a barcode
 * typed in or read by the camera, or from a name search. A code goes through searchByCode, which
 * first resolves it with scan and then loads the product by id with getTowarByIdn. Typing a name
 * starts a search one second later, and tapping a product in the results loads its details the
 * same way. One ListView is shared: it shows towarAdapter for name results and stanAdapter for
 * stock rows, and the click handlers check which one is attached before acting.
 */
package com.galvador.mdocdemo;

import android.Manifest;
import android.app.AlertDialog;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.Data.Towar;
import com.galvador.mdocdemo.Data.TowarInfo;

import app.callback.TowarInfoCallback;
import app.callback.TowarInfoListCallback;
import app.callback.TowarInfoOwnerCallback;
import app.network.ApiService;
import app.network.RetrofitFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.util.List;

public class TowarInfoActivity extends BaseActivity {
    public static final String TAG = TowarInfoActivity.class.getSimpleName();

    public EditText codeEdit, nameEdit;

    public ProgressBar progressBar;

    public ListView listView;

    public TextView infoText;

    /**
     * Holds name-search results. These are product rows that can be tapped to load details or
     * long-pressed to assign a barcode.
     */
    public ArrayAdapter<Towar> towarAdapter;
    /**
     * Holds the stock rows of the product that was loaded. Each row has a warehouse, two locations
     * and a quantity.
     */
    public ArrayAdapter<TowarInfo.TowarStan> stanAdapter;

    public ApiService apiService;

    public CodeScanner codeScanner;
    public CodeScannerView scannerView;

    public FloatingActionButton scanFab;

    /**
     * Prints prices with at least one integer digit and at most two decimals, with no trailing
     * zeros. For example, 12.5 becomes "12.5", 7.0 becomes "7" and 3.456 becomes "3.46".
     */
    public DecimalFormat priceFormat = new DecimalFormat("##0.##");

    /**
     * Shared by both name-search listeners. Each of them cancels everything pending on it before
     * posting, so only the most recently posted search runs.
     */
    public Handler searchHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_towar_info);
        setTitle("Informacje o towarze");

        // Must be set before any listener fires, because every request below goes through this
        // service.
        apiService = RetrofitFactory.createRetrofit(this).create(ApiService.class);

        initViews();

        setListeners();
    }

    /**
     * While the camera preview is open, back closes it, switches off the torch and frees the
     * camera instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (scannerView.getVisibility() == View.VISIBLE) {
            scannerView.setVisibility(View.GONE);
            codeScanner.setFlashEnabled(false);
            codeScanner.releaseResources();
        } else super.onBackPressed();
    }

    @Override
    public void onPause() {
        // Frees the camera whenever the screen is paused. onResume restarts the preview only if
        // the scanner view was still visible.
        codeScanner.releaseResources();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scannerView.getVisibility() == View.VISIBLE) {
            codeScanner.startPreview();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 10 matches the camera permission request in the scan button handler. If
        // permission is granted, the preview opens straight away.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scannerView.setVisibility(View.VISIBLE);
                codeScanner.startPreview();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initViews() {
        progressBar = findViewById(R.id.loading);
        codeEdit = findViewById(R.id.editCode);
        nameEdit = findViewById(R.id.editName);
        listView = findViewById(R.id.listView);
        scanFab = findViewById(R.id.btnScan);
        infoText = findViewById(R.id.tvTowar);
        scannerView = findViewById(R.id.scanner_view);
        codeScanner = new CodeScanner(this, scannerView);

        towarAdapter = new ArrayAdapter<Towar>(this, 0) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Only the product name is bound, into a recycled row view when one is available.
                Towar towar = getItem(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_selected, null);
                }
                TextView tv = convertView.findViewById(R.id.tvWarez);
                tv.setText(towar.getTowar());
                return convertView;
            }
        };

        stanAdapter = new ArrayAdapter<TowarInfo.TowarStan>(this, 0) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TowarInfo.TowarStan towar = getItem(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_small, null);
                }
                TextView tv = convertView.findViewById(R.id.tvNazwa);
                TextView tvIl = convertView.findViewById(R.id.tvIlosc);
                // A location that is null, empty or only whitespace (for example "  ") is written
                // back into the item as "bd.". Later renders of the same row then skip this check.
                if (towar.getLokalizacja1() == null || towar.getLokalizacja1().isEmpty() || towar.getLokalizacja1().trim().isEmpty()) {
                    towar.setLokalizacja1("bd.");
                }
                if (towar.getLokalizacja2() == null || towar.getLokalizacja2().isEmpty() || towar.getLokalizacja2().trim().isEmpty()) {
                    towar.setLokalizacja2("bd.");
                }
                tv.setText(String.format("%s\nLokalizacja 1: %s, 2: %s",
                        towar.getMagazynStr(), towar.getLokalizacja1(), towar.getLokalizacja2()));
                tvIl.setText(String.valueOf(towar.getIlosc()));
                return convertView;
            }
        };
        codeEdit.requestFocus();
    }

    public void setListeners() {
        // Pressing the keyboard's done action locks the code field and starts a lookup. The field
        // stays disabled until one of the searchByCode callbacks re-enables it.
        codeEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                disableEditText(codeEdit);
                Log.i(TAG, "setListeners: IME ACTION DONE");
                Toast.makeText(this, codeEdit.getText().toString(), Toast.LENGTH_SHORT).show();
                searchByCode(codeEdit.getText().toString());
            }
            return false;
        });
        // A hardware Enter key does the same as the done action. Returning false lets the event
        // carry on to the field.
        codeEdit.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                disableEditText(codeEdit);
                Toast.makeText(this, codeEdit.getText().toString(), Toast.LENGTH_SHORT).show();
                searchByCode(codeEdit.getText().toString());
            }
            return false;
        });

        // Name search runs one second after the last key, once more than two characters are entered
        nameEdit.setOnKeyListener((v, keyCode, event) -> {
            // Any earlier pending search is cancelled, so a new one runs one second after the
            // latest key press.
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(() -> {
                // The query must be longer than two characters. For example, "ab" only clears the
                // product list, while "abc" sends a request.
                if (nameEdit.getText().toString().length() > 2) {
                    stanAdapter.clear();
                    stanAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.VISIBLE);
                    // Attaches the product list so the results appear in the shared ListView. It
                    // also tells the item click handler to treat a tap as a product choice.
                    listView.setAdapter(towarAdapter);
                    JsonObject json = new JsonObject();
                    json.addProperty("db", BaseActivity.getDb(this));
                    json.addProperty("port", BaseActivity.getPort(this));
                    json.addProperty("name", nameEdit.getText().toString());
                    // Here this is the activity, because the lambda sits directly in setListeners.
                    apiService.getTowar(BaseActivity.getSession(this), json).enqueue(new TowarInfoListCallback(this));
                } else {
                    if (towarAdapter != null) {
                        towarAdapter.clear();
                        towarAdapter.notifyDataSetChanged();
                    }
                }
            }, 1000L);
            return false;
        });

        nameEdit.addTextChangedListener(new SearchListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change drops any pending search. afterTextChanged then posts a fresh
                // one.
                searchHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchHandler.postDelayed(() -> {
                    if (nameEdit.getText().toString().length() > 2) {
                        stanAdapter.clear();
                        stanAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.VISIBLE);
                        listView.setAdapter(towarAdapter);
                        JsonObject json = new JsonObject();
                        json.addProperty("db", BaseActivity.getDb(TowarInfoActivity.this));
                        json.addProperty("port", BaseActivity.getPort(TowarInfoActivity.this));
                        json.addProperty("name", nameEdit.getText().toString());
                        // Inside this lambda, this is the SearchListener instance, not the
                        // activity. The callback can still reach the activity through the
                        // listener's activity field.
                        apiService.getTowar(BaseActivity.getSession(TowarInfoActivity.this), json).enqueue(new TowarInfoOwnerCallback(this));
                    } else {
                        if (towarAdapter != null) {
                            towarAdapter.clear();
                            towarAdapter.notifyDataSetChanged();
                        }
                    }
                }, 1000L);
            }
        });

        // The decode result is posted to the UI thread because it touches views. The handler
        // vibrates, starts the lookup and then closes and frees the camera, so each opening reads
        // one code.
        codeScanner.setDecodeCallback(result -> runOnUiThread(() -> {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            v.vibrate(200L);
            searchByCode(result.getText());
            Toast.makeText(this, result.getText(), Toast.LENGTH_SHORT).show();
            codeScanner.releaseResources();
            scannerView.setVisibility(View.GONE);
        }));
        // On a scanner error, a message is shown and the camera is freed and hidden.
        codeScanner.setErrorCallback(error -> runOnUiThread(() -> {
            Toast.makeText(this, "Wystąpił błąd", Toast.LENGTH_LONG).show();
            codeScanner.releaseResources();
            scannerView.setVisibility(View.GONE);
        }));

        // The button toggles the scanner. Opening it needs the CAMERA permission at runtime on API
        // 23 and above; below that, the preview starts straight away.
        scanFab.setOnClickListener(v -> {
            if (scannerView.getVisibility() == View.VISIBLE) {
                codeScanner.releaseResources();
                scannerView.setVisibility(View.GONE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 10);
                    } else {
                        scannerView.setVisibility(View.VISIBLE);
                        codeScanner.startPreview();
                    }
                } else {
                    scannerView.setVisibility(View.VISIBLE);
                    codeScanner.startPreview();
                }
            }
        });

        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            // Which adapter is attached tells the two list modes apart. A product row loads that
            // product's details and stock by its GUID, while a stock row only shows its warehouse
            // name.
            if (listView.getAdapter().equals(towarAdapter)) {
                progressBar.setVisibility(View.VISIBLE);
                JsonObject json = new JsonObject();
                json.addProperty("db", BaseActivity.getDb(this));
                json.addProperty("port", BaseActivity.getPort(this));
                json.addProperty("idn", towarAdapter.getItem(position).getTowrGUID());
                apiService.getTowarByIdn(BaseActivity.getSession(this), json).enqueue(new TowarInfoCallback(this));
            } else Toast.makeText(this, stanAdapter.getItem(position).getMagazynStr(), Toast.LENGTH_SHORT).show();
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The product list must hold items before the item at the pressed position is
                // opened. Returning true consumes the long press so no normal click follows.
                if (towarAdapter.getCount() > 0)
                    showAssignBarcodeDialog(towarAdapter.getItem(position));
                return true;
            }
        });
    }
    public void showAssignBarcodeDialog(Towar towar){
        final String[] options = { "Przypisz kod kreskowy"};

        AlertDialog.Builder optionsDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));

        // Option 0 is the only entry. It opens BarcodeActivity with the product serialized to JSON
        // under "towar", and marks the caller with "barcodePrevActivity" set to "towarInfo".
        optionsDialog.setItems(options, (dialogInterface, which) -> {
            new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
            if (which == 0) {
                Intent intent = new Intent(this, BarcodeActivity.class);
                intent.putExtra("barcodePrevActivity","towarInfo");

                Gson gson = new Gson();
                String jsonZamowienie = gson.toJson(towar);
                intent.putExtra("towar",jsonZamowienie);

                startActivity(intent);
            }
        });
        optionsDialog.show();

    }


    /**
     * Disables the field so it cannot be edited or focused while a lookup is running.
     */
    public final void disableEditText(EditText editText) {
        editText.setFocusable(false);
        editText.setEnabled(false);
    }

    /**
     * Restores focus in touch mode as well, so the field can be tapped and typed into again.
     */
    public final void enableEditText(EditText editText) {
        editText.setFocusable(true);
        editText.setEnabled(true);
        editText.setFocusableInTouchMode(true);
    }

    // Resolves the scanned or typed code to a product, then loads its details and stock levels
    public void searchByCode(String code) {
        // Clears every earlier result and shows the progress bar before the two-step request
        // starts.
        towarAdapter.clear();
        towarAdapter.notifyDataSetChanged();
        infoText.setText("");
        stanAdapter.clear();
        stanAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        // A null code falls back to whatever is in the code field.
        json.addProperty("scan", code == null ? codeEdit.getText().toString() : code);
        json.addProperty("idnOper", " ");
        // Like the other requests, the body carries the stored database and port, and the session
        // is passed as a separate argument.
        json.addProperty("db", BaseActivity.getDb(this));
        json.addProperty("port", BaseActivity.getPort(this));
        apiService.scan(BaseActivity.getSession(this), json).enqueue(new Callback<List<Status>>() {
            @Override
            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                // A reply without a body is handled as a failure carrying the HTTP message. That
                // path re-enables the code field and clears the screen.
                if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    // Only the first status element is read. An ERR of 0 means the code matched,
                    // and its IdnTowr becomes the id for the detail request.
                    if (response.body().get(0).getERR() == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        JsonObject json = new JsonObject();
                        json.addProperty("db", BaseActivity.getDb(TowarInfoActivity.this));
                        json.addProperty("port", BaseActivity.getPort(TowarInfoActivity.this));
                        json.addProperty("idn", response.body().get(0).getIdnTowr());
                        apiService.getTowarByIdn(BaseActivity.getSession(TowarInfoActivity.this), json).enqueue(new Callback<TowarInfo>() {
                            @Override
                            public void onResponse(Call<TowarInfo> call, Response<TowarInfo> response) {
                                // Any reply resets the inputs and refocuses the code field, ready
                                // for the next scan. It also switches the list to stock rows.
                                towarAdapter.clear();
                                towarAdapter.notifyDataSetChanged();
                                listView.setAdapter(stanAdapter);
                                enableEditText(codeEdit);
                                codeEdit.setText("");
                                nameEdit.setText("");
                                codeEdit.requestFocus();
                                if (response.body() != null) {
                                    // The first info entry supplies the long description and the
                                    // net and gross prices. If the info list is empty, a "no
                                    // information" text is shown instead.
                                    if (response.body().getInfo().size() > 0) {
                                        infoText.setText(String.format("%s\nCena netto: %s Cena brutto: %s",
                                                response.body().getInfo().get(0).getDescr_Long(),
                                                priceFormat.format(response.body().getInfo().get(0).getCenaNet()),
                                                priceFormat.format(response.body().getInfo().get(0).getCenaBrt())));
                                    } else infoText.setText("Brak informacji o towarze");
                                    // Stock rows replace whatever was in the list. An empty stock
                                    // list leaves the list empty.
                                    if (response.body().getStan().size() > 0) {
                                        stanAdapter.clear();
                                        stanAdapter.addAll(response.body().getStan());
                                        stanAdapter.notifyDataSetChanged();
                                    } else {
                                        stanAdapter.clear();
                                        stanAdapter.notifyDataSetChanged();
                                    }
                                }
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailure(Call<TowarInfo> call, Throwable t) {
                                // A failed detail request clears every field and list and shows a
                                // generic error toast.
                                enableEditText(codeEdit);
                                codeEdit.setText("");
                                nameEdit.setText("");
                                infoText.setText("");
                                towarAdapter.clear();
                                towarAdapter.notifyDataSetChanged();
                                stanAdapter.clear();
                                stanAdapter.notifyDataSetChanged();
                                codeEdit.requestFocus();
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(TowarInfoActivity.this, "Błąd.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // A non-zero ERR resets the screen and shows the server's MSG text from
                        // the first status element.
                        enableEditText(codeEdit);
                        codeEdit.setText("");
                        nameEdit.setText("");
                        codeEdit.requestFocus();
                        towarAdapter.clear();
                        towarAdapter.notifyDataSetChanged();
                        infoText.setText("");
                        stanAdapter.clear();
                        stanAdapter.notifyDataSetChanged();
                        Toast.makeText(TowarInfoActivity.this, response.body().get(0).getMSG(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Status>> call, Throwable t) {
                // A failed scan request resets the screen the same way and says so.
                enableEditText(codeEdit);
                codeEdit.setText("");
                nameEdit.setText("");
                codeEdit.requestFocus();
                towarAdapter.clear();
                towarAdapter.notifyDataSetChanged();
                infoText.setText("");
                stanAdapter.clear();
                stanAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(TowarInfoActivity.this, "Błąd.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The name search box's watcher, which hands its search reply to TowarInfoOwnerCallback. */
    public abstract class SearchListener implements TextWatcher {
        /**
         * Exposes the enclosing activity, so code that only gets the listener, such as the
         * name-search callback, can still reach the screen.
         */
        public final TowarInfoActivity activity = TowarInfoActivity.this;
    }
}
