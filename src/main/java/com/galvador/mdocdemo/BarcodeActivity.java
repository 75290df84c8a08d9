package com.galvador.mdocdemo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galvador.mdocdemo.Data.BarcodeStatus;
import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.Data.Towar;

import app.network.ApiService;
import app.network.RetrofitFactory;
import e.b.b.e_2;
import e.b.b.m;

import i.d_2;
import i.l;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits barcodes for one item passed in the intent, either as "towar" or "pozycja" JSON. A typed
 * or scanned code is checked with the server, confirmed by the user if the server asks, and the
 * screen then closes.
 */
public class BarcodeActivity extends BaseActivity {
    public TextView nameView;
    public EditText barcodeInput;
    public Button saveButton;
    public FloatingActionButton scanButton;
    public ProgressBar progressBar;
    public e.a.a.a.b scanner;
    public CodeScannerView scannerView;
    public ApiService api;
    public Towar towar;
    public Pozycja pozycja;
    public String sourceType = "towar";
    /**
     * Blocks the Enter key listener from submitting again while a code is being handled. Every
     * submit sets it. It is cleared on a failed request, on acceptance, or when the user cancels
     * the confirmation.
     */
    public boolean scanInProgress = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        api = RetrofitFactory.createRetrofit(BarcodeActivity.this).d(ApiService.class);
        setTitle("Edycja kodów");
        bindViews();
        // Must run after bindViews, because it writes the item name into nameView.
        loadItemFromIntent();
        setupListeners();
    }


    public void bindViews() {
        nameView = findViewById(R.id.tvNazwa);
        progressBar = findViewById(R.id.loading);
        saveButton = findViewById(R.id.btnSave);
        barcodeInput = findViewById(R.id.editScan);
        scanButton = findViewById(R.id.btnScan);
        scannerView = findViewById(R.id.scanner_view);
        scanner = new e.a.a.a.b(this, scannerView);
        barcodeInput.requestFocus();
    }

    public void loadItemFromIntent() {
        Intent intent = getIntent();
        JSONObject jsonObject;
        // Any value other than "towarInfo" selects the "pozycja" path. On a JSONException only the
        // stack trace is logged, and the item field stays unset.
        if (intent.getStringExtra("barcodePrevActivity").equals("towarInfo")) {
            sourceType = "towar";
            try {
                // Parsing with JSONObject first rejects malformed text with a JSONException before
                // the mapping to Towar runs.
                jsonObject = new JSONObject(intent.getStringExtra("towar"));
                e_2 gson = new e_2();
                towar = gson.i(jsonObject.toString(), Towar.class);
                nameView.setText(towar.getTowar());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            sourceType = "pozycja";
            try {
                jsonObject = new JSONObject(intent.getStringExtra("pozycja"));
                e_2 gson = new e_2();
                pozycja = gson.i(jsonObject.toString(), Pozycja.class);
                nameView.setText(pozycja.getTowrNazwa());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void setupListeners() {
        barcodeInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitCode(barcodeInput.getText().toString());
            }
            // Returns false so the editor's own handling of the action still runs.
            return false;
        });


        barcodeInput.setOnKeyListener((v, keyCode, event) -> {
            // Enter from a keyboard submits once; the flag ignores further Enter presses until the
            // current code is resolved. Returning true consumes the key.
            if (keyCode == KeyEvent.KEYCODE_ENTER && !scanInProgress) {
                try {
                    scanInProgress = true;
                    submitCode((barcodeInput.getText().toString()));
                } catch (Exception e) {
                    Toast.makeText(this, "Wystąpił błąd", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            return false;
        });

        // The button submits whatever the state of scanInProgress.
        saveButton.setOnClickListener(view -> {
            submitCode((barcodeInput.getText().toString()));
        });


        scanner.a0(result -> {
            // The view and dialog work in the callback is moved to the UI thread.
            runOnUiThread(() -> {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v.vibrate(200);
                barcodeInput.setText(result.f());
                submitCode(result.f());
                scanner.U();
                scannerView.setVisibility(View.GONE);
            });
        });
        scanner.b0(error -> runOnUiThread(() -> {
            Toast.makeText(BarcodeActivity.this, "Wystąpił błąd", Toast.LENGTH_LONG).show();
            scanner.U();
            scannerView.setVisibility(View.GONE);
        }));

        scanButton.setOnClickListener(v -> {
            if (scannerView.getVisibility() == View.VISIBLE) {
                scanner.U();
                scannerView.setVisibility(View.GONE);
            } else {
                // Runtime camera permission is needed only from API 23. When it is missing,
                // onRequestPermissionsResult with request code 10 shows the scanner.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 10);
                        return;
                    }
                }
                scannerView.setVisibility(View.VISIBLE);
                scanner.e0();
            }
        });
    }

    public void submitCode(String s) {
        scanInProgress = true;
        String validCode = s;
        // Keep only the part of the code starting at '#'
        if (validCode.contains("#")) {
            try {
                // The '#' itself is kept: "ABC#123" becomes "#123". A code without '#' is sent
                // unchanged.
                validCode = validCode.substring(validCode.indexOf("#"));
            } catch (Exception e) {
                scanInProgress = false;
                e.printStackTrace();
            }
        }
        checkCode(validCode);
    }

    public void checkCode(String code) {
        progressBar.setVisibility(View.VISIBLE);
        // The field is cleared as soon as the request starts, ready for the next code.
        barcodeInput.setText("");
        m json = new m();
        json.j("code", code);
        // The item id comes from whichever of towar or pozycja was loaded, as chosen by
        // sourceType.
        json.j("guid", Objects.equals(sourceType, "towar") ? towar.getTowrGUID() : pozycja.getIdnTowr());
        json.j("db", getDb(this));
        json.j("port", getPort(this));

        api.checkBarcode(getSession(this), json).y(new d_2<List<BarcodeStatus>>() {
            @Override
            public void b(i.b<List<BarcodeStatus>> call, l<List<BarcodeStatus>> response) {
                progressBar.setVisibility(View.GONE);
                if (response.a() != null) {
                    // Only the first status in the list is read. 1 means accepted, and the screen
                    // closes. 0 asks the user to confirm through forceAcceptCode. A null body
                    // changes nothing but the progress bar.
                    if (response.a().get(0).getStatus() == 1) {
                        scanInProgress = false;
                        Toast.makeText(BarcodeActivity.this, response.a().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else if (response.a().get(0).getStatus() == 0) {
                        showConfirmDialog(response.a().get(0).getMsg(), code);
                    }
                }
            }

            @Override
            public void a(i.b<List<BarcodeStatus>> call, Throwable t) {
                // Re-enables the Enter key; no message is shown for a failed request.
                scanInProgress = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void showConfirmDialog(String message, String code) {
        d.b.k.b.a builderSingle = new d.b.k.b.a(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        builderSingle.d(false);
        builderSingle.m("Uwaga!");
        builderSingle.g(message);
        // Cancelling re-enables submitting. Confirming keeps the flag set until confirmBarcode
        // answers.
        builderSingle.h("Anuluj", (dialog, which) -> {
            scanInProgress = false;
            dialog.dismiss();
        });
        builderSingle.k("Tak", (dialog, which) -> {
            dialog.dismiss();
            forceAcceptCode(code);
        });
        d.b.k.b alertDialog = builderSingle.a();
        alertDialog.show();
    }

    /**
     * Sends the same payload as checkCode to confirmBarcode. Any non-null reply shows its first
     * message and closes the screen.
     */
    public void forceAcceptCode(String code) {
        progressBar.setVisibility(View.VISIBLE);

        m json = new m();
        json.j("code", code);
        json.j("guid", Objects.equals(sourceType, "towar") ? towar.getTowrGUID() : pozycja.getIdnTowr());
        json.j("db", getDb(this));
        json.j("port", getPort(this));

        api.confirmBarcode(getSession(this), json).y(new d_2<List<BarcodeStatus>>() {
            @Override
            public void b(i.b<List<BarcodeStatus>> call, l<List<BarcodeStatus>> response) {
                progressBar.setVisibility(View.GONE);
                scanInProgress = false;
                if (response.a() != null) {
                    Toast.makeText(BarcodeActivity.this, response.a().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            }

            @Override
            public void a(i.b<List<BarcodeStatus>> call, Throwable t) {
                scanInProgress = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onBackPressed() {
        if (scannerView.getVisibility() == View.VISIBLE) {
            scannerView.setVisibility(View.GONE);
            scanner.U();
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        scanner.U();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scanner is restarted only if its view was still open when the activity paused.
        if (scannerView.getVisibility() == View.VISIBLE)
            scanner.e0();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // 10 matches the camera request in the scan button listener. A denial leaves the scanner
        // hidden. super is not called, so the BaseActivity message does not appear here.
        if (requestCode == 10) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scannerView.setVisibility(View.VISIBLE);
                scanner.e0();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow acts like Back, so an open scanner is closed first.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
