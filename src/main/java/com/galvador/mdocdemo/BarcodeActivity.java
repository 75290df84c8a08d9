/*
 * Lets the user attach a barcode to one stock item, whether it is typed, entered with the Enter
 * key, or read by the camera scanner. The item arrives as a JSON string extra, and the
 * "barcodePrevActivity" extra decides whether it is parsed as a Towar or a Pozycja; sourceType
 * records which, so both requests send the matching identifier. Each entered code is cut to start
 * at '#' and then posted to checkBarcode. Status 1 shows the server message and leaves the screen,
 * while status 0 opens a confirmation dialog whose accept button posts the same payload to
 * confirmBarcode. scanInProgress is set on each submit and cleared when a request fails, the
 * dialog is cancelled, status 1 arrives or the confirm call answers.
 */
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
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;
import com.budiyev.android.codescanner.CodeScanner;
import retrofit2.Call;

public class BarcodeActivity extends BaseActivity {
    public TextView nameView;
    public EditText barcodeInput;
    public Button saveButton;
    public FloatingActionButton scanButton;
    public ProgressBar progressBar;
    public CodeScanner scanner;
    public CodeScannerView scannerView;
    public ApiService api;
    public Towar towar;
    public Pozycja pozycja;
    /**
     * Holds either "towar" or "pozycja". loadItemFromIntent sets it, and checkCode and
     * forceAcceptCode read it to choose between towar.getTowrGUID() and pozycja.getIdnTowr(); only
     * the matching one of towar and pozycja is filled.
     */
    public String sourceType = "towar";
    /**
     * Only the Enter key listener checks this flag; the IME action, the save button and the camera
     * callback call submitCode regardless of it.
     */
    public boolean scanInProgress = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews, and bindViews must run before
        // loadItemFromIntent, which writes into nameView; api is created before any listener can
        // start a request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        api = RetrofitFactory.createRetrofit(BarcodeActivity.this).create(ApiService.class);
        setTitle("Edycja kodów");
        bindViews();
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
        // The scanner is bound to scannerView here, but its preview starts only from the scan
        // button or after the camera permission is granted.
        scanner = new CodeScanner(this, scannerView);
        barcodeInput.requestFocus();
    }

    public void loadItemFromIntent() {
        Intent intent = getIntent();
        JSONObject jsonObject;
        // Any value other than "towarInfo" is treated as a Pozycja source.
        if (intent.getStringExtra("barcodePrevActivity").equals("towarInfo")) {
            sourceType = "towar";
            try {
                // The extra is parsed as a JSONObject and then serialized again for Gson. A
                // JSONException is only printed, which leaves towar null and the name empty.
                jsonObject = new JSONObject(intent.getStringExtra("towar"));
                Gson gson = new Gson();
                towar = gson.fromJson(jsonObject.toString(), Towar.class);
                nameView.setText(towar.getTowar());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            sourceType = "pozycja";
            try {
                jsonObject = new JSONObject(intent.getStringExtra("pozycja"));
                Gson gson = new Gson();
                pozycja = gson.fromJson(jsonObject.toString(), Pozycja.class);
                nameView.setText(pozycja.getTowrNazwa());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void setupListeners() {
        // Returning false leaves the default IME handling in place after the submit.
        barcodeInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitCode(barcodeInput.getText().toString());
            }
            return false;
        });


        // A key listener fires for both the key-down and the key-up of Enter; the flag lets the
        // first one submit and ignores the second, and returning true consumes the key.
        barcodeInput.setOnKeyListener((v, keyCode, event) -> {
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

        saveButton.setOnClickListener(view -> {
            submitCode((barcodeInput.getText().toString()));
        });


        // The decode result is handed to runOnUiThread, so the vibration, the text and the view
        // changes run on the main thread.
        scanner.setDecodeCallback(result -> {
            runOnUiThread(() -> {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v.vibrate(200);
                barcodeInput.setText(result.getText());
                submitCode(result.getText());
                // Only one code is decoded per preview: the camera is released and the view
                // hidden, so the next scan needs another press of the scan button.
                scanner.releaseResources();
                scannerView.setVisibility(View.GONE);
            });
        });
        scanner.setErrorCallback(error -> runOnUiThread(() -> {
            Toast.makeText(BarcodeActivity.this, "Wystąpił błąd", Toast.LENGTH_LONG).show();
            scanner.releaseResources();
            scannerView.setVisibility(View.GONE);
        }));

        // Each press toggles the preview, stopping it if it is visible and starting it otherwise.
        scanButton.setOnClickListener(v -> {
            if (scannerView.getVisibility() == View.VISIBLE) {
                scanner.releaseResources();
                scannerView.setVisibility(View.GONE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 10 matches onRequestPermissionsResult below. Returning here
                        // keeps the view hidden, and that callback starts the preview if
                        // permission is granted.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 10);
                        return;
                    }
                }
                scannerView.setVisibility(View.VISIBLE);
                scanner.startPreview();
            }
        });
    }

    /**
     * For example, "ABC#123" becomes "#123", while a code without '#' is sent unchanged. Because
     * contains() held, indexOf is at least 0 and the substring stays in range.
     */
    public void submitCode(String s) {
        scanInProgress = true;
        String validCode = s;
        // Keep only the part of the code starting at '#'
        if (validCode.contains("#")) {
            try {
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
        // The input is cleared before the answer arrives, so the next entry starts empty.
        barcodeInput.setText("");
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("guid", Objects.equals(sourceType, "towar") ? towar.getTowrGUID() : pozycja.getIdnTowr());
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));

        // The session goes as a separate call argument, and the JSON body carries the code, the
        // item identifier, the db and the port.
        api.checkBarcode(getSession(this), json).enqueue(new Callback<List<BarcodeStatus>>() {
            @Override
            public void onResponse(Call<List<BarcodeStatus>> call, Response<List<BarcodeStatus>> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    // Only the first element of the list is read.
                    if (response.body().get(0).getStatus() == 1) {
                        scanInProgress = false;
                        Toast.makeText(BarcodeActivity.this, response.body().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else if (response.body().get(0).getStatus() == 0) {
                        // scanInProgress stays true while the dialog is open, so Enter is ignored
                        // until the user cancels or the confirm call answers.
                        showConfirmDialog(response.body().get(0).getMsg(), code);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<BarcodeStatus>> call, Throwable t) {
                // A failure only clears the flag and the progress bar and shows no message.
                scanInProgress = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void showConfirmDialog(String message, String code) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
        // Because the dialog cannot be cancelled, only its two buttons can close it.
        builderSingle.setCancelable(false);
        builderSingle.setTitle("Uwaga!");
        builderSingle.setMessage(message);
        builderSingle.setNegativeButton("Anuluj", (dialog, which) -> {
            scanInProgress = false;
            dialog.dismiss();
        });
        builderSingle.setPositiveButton("Tak", (dialog, which) -> {
            dialog.dismiss();
            // The dialog is dismissed first; the confirm call then sends the same payload as
            // checkCode.
            forceAcceptCode(code);
        });
        AlertDialog alertDialog = builderSingle.create();
        alertDialog.show();
    }

    public void forceAcceptCode(String code) {
        progressBar.setVisibility(View.VISIBLE);

        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("guid", Objects.equals(sourceType, "towar") ? towar.getTowrGUID() : pozycja.getIdnTowr());
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));

        api.confirmBarcode(getSession(this), json).enqueue(new Callback<List<BarcodeStatus>>() {
            @Override
            public void onResponse(Call<List<BarcodeStatus>> call, Response<List<BarcodeStatus>> response) {
                progressBar.setVisibility(View.GONE);
                // Any answer clears the flag, and a body also shows its message and leaves the
                // screen.
                scanInProgress = false;
                if (response.body() != null) {
                    Toast.makeText(BarcodeActivity.this, response.body().get(0).getMsg(), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<List<BarcodeStatus>> call, Throwable t) {
                scanInProgress = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The preview is hidden and the camera released before leaving the screen.
        if (scannerView.getVisibility() == View.VISIBLE) {
            scannerView.setVisibility(View.GONE);
            scanner.releaseResources();
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // The camera is released on every pause; onResume restarts the preview only if the view is
        // still visible.
        scanner.releaseResources();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scannerView.getVisibility() == View.VISIBLE)
            scanner.startPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A denial leaves the preview hidden. The super method is not called here, so
        // BaseActivity's denial toast does not appear for this screen.
        if (requestCode == 10) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scannerView.setVisibility(View.VISIBLE);
                scanner.startPreview();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow goes through onBackPressed, so the scanner cleanup above also applies.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
