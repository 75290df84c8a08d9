/*
 * Shows the server's documents in one of two views, current or recent, switched by a toggle button
 * and reloaded on every resume. Tapping a row asks the server to open that document for editing.
 * On the current view, a long press offers save, cancel or delete, each behind a confirmation
 * dialog. Open, save and cancel replies are handled by separate callback classes that are given
 * this activity. Both list loads send db and port with the session, and close the screen when the
 * first entry carries error code 2 or 3.
 */
package com.galvador.mdocdemo;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Document;

import app.callback.DocumentCancelCallback;
import app.callback.DocumentOpenCallback;
import app.callback.DocumentSaveCallback;
import app.network.ApiService;
import app.network.RetrofitFactory;

import com.google.gson.JsonObject;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;
import retrofit2.Call;

public class DocumentsActivity extends BaseActivity {

    /**
     * True while recent documents are shown and false for current ones. It starts false, so the
     * first resume loads current documents, and long presses act only while it is false.
     */
    public boolean showingCurrent = false;

    public ApiService apiService;

    @Override
    public void onCreate(Bundle inboxBundle) {
        super.onCreate(inboxBundle);
        setContentView(R.layout.activity_documents);

        // Inicjalizacja Retrofit i ApiService
        apiService = RetrofitFactory.createRetrofit(this).create(ApiService.class);

        setTitle("Lista dokumentów");

        initViews();
        setupListeners();
    }

    @Override
    public void onResume() {
        // Loading here rather than in onCreate also refreshes the list each time the user returns
        // from another screen.
        if (showingCurrent) {
            loadRecentDocuments();
        } else {
            loadActualDocuments();
        }
        super.onResume();
    }

    // Metoda inicjalizująca widoki
    public final void initViews() {
        documentsListView = findViewById(R.id.listDocuments);
        toggleButton = findViewById(R.id.btnDocs);
        loadingBar = findViewById(R.id.loading);
    }

    // Obsługa zdarzeń
    public final void setupListeners() {
        // Sends the tapped document's GUID as idnOper with empty params to editDoc.
        // DocumentOpenCallback gets this activity and the row position.
        documentsListView.setOnItemClickListener((parent, view, position, id) -> {
            Document document = documentAdapter.getItem(position);
            JsonObject json = new JsonObject();

            loadingBar.setVisibility(View.VISIBLE);

            json.addProperty("db", getDb(this));
            json.addProperty("port", getPort(this));
            json.addProperty("idnOper", document.getGUID());
            json.addProperty("params", "");

            apiService.editDoc(getSession(this),json).enqueue(new DocumentOpenCallback(this, position));
        });

        // Returning true consumes the long press, so it does not also count as a tap that opens
        // the document.
        documentsListView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (!showingCurrent) showDocumentOptions(documentAdapter.getItem(position));
            return true;
        });

        // Flips between views. The button then names the other view, the one the next click will
        // switch to: it reads pokaz_ostatnie while current documents are shown.
        toggleButton.setOnClickListener(view -> {
            if (showingCurrent) {
                loadActualDocuments();
                showingCurrent = false;
                toggleButton.setText(getString(R.string.pokaz_ostatnie));
            } else {
                showingCurrent = true;
                loadRecentDocuments();
                toggleButton.setText(getString(R.string.pokaz_aktualne));
            }
        });
    }

    /**
     * Menu entries map by index: 0 saves, 1 cancels and 2 deletes. Save and cancel send the same
     * db, port, idnOper and empty params body to saveDoc or cancelDoc. Delete only shows a toast
     * after it is confirmed.
     */
    public void showDocumentOptions(final Document document) {
        final String[] options = {"Zapisz", "Anuluj", "Usuń"};
        final AlertDialog.Builder optionDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));

        optionDialog.setItems(options, (dialogInterface, i) -> {
            androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
            switch (i) {
                case 0:
                    // Not cancelable, so the user must answer with one of the two buttons; only
                    // the positive one sends a request.
                    builderSingle.setCancelable(false)
                            .setTitle("Uwaga!")
                            .setMessage("Czy jesteś pewien że chcesz zakończyć tworzenie dokumentu?")
                            .setNegativeButton("Nie! Cofnij", (dialog, which) -> dialog.dismiss())
                            .setPositiveButton("Tak", (dialog, which) -> {
                                dialog.dismiss();

                                loadingBar.setVisibility(View.VISIBLE);
                                JsonObject json = new JsonObject();

                                json.addProperty("db", getDb(this));
                                json.addProperty("port", getPort(this));
                                json.addProperty("idnOper", document.getGUID());
                                json.addProperty("params", "");
                                apiService.saveDoc(getSession(this),json).enqueue(new DocumentSaveCallback(this));
                            });

                    androidx.appcompat.app.AlertDialog alert = builderSingle.create();
                    alert.show();
                    break;
                case 1:
                    builderSingle.setCancelable(false)
                            .setTitle("Uwaga!")
                            .setMessage("Czy jesteś pewien że chcesz anulować dokument?")
                            .setNegativeButton("Nie! Cofnij", (dialog, which) -> dialog.dismiss())
                            .setPositiveButton("Tak", (dialog, which) -> {
                                dialog.dismiss();

                                loadingBar.setVisibility(View.VISIBLE);
                                JsonObject json = new JsonObject();

                                json.addProperty("db", getDb(this));
                                json.addProperty("port", getPort(this));
                                json.addProperty("idnOper", document.getGUID());
                                json.addProperty("params", "");
                                apiService.cancelDoc(getSession(this),json).enqueue(new DocumentCancelCallback(this));
                            });

                    final androidx.appcompat.app.AlertDialog alert1 = builderSingle.create();
                    alert1.show();
                    break;
                case 2:
                    builderSingle.setCancelable(false)
                            .setTitle("Uwaga!")
                            .setMessage("Czy jesteś pewien że chcesz usunąć dokument ?")
                            .setNegativeButton("Nie! Cofnij", (dialog, which) -> dialog.dismiss())
                            .setPositiveButton("Tak", (dialog, which) -> {
                                // The dialog is closed after the toast, and no request is sent for
                                // deletion.
                                Toast.makeText(DocumentsActivity.this, "Opcja aktualnie niedostępna", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            });

                    final androidx.appcompat.app.AlertDialog alert2 = builderSingle.create();
                    alert2.show();
                    break;
            }
        });

        optionDialog.show();
    }

    /**
     * Fetches the current documents. The title changes to match only when a list is actually
     * shown.
     */
    public void loadActualDocuments() {
        loadingBar.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        apiService.getDocs(getSession(this),json).enqueue(new Callback<List<Document>>() {
            @Override
            public void onResponse(Call<List<Document>> call, Response<List<Document>> response) {
                // The spinner is hidden before the session check, so it is gone even when the
                // screen closes.
                loadingBar.setVisibility(View.GONE);
                try {
                    // Error code 2 or 3 on the first entry means no session or an expired one, and
                    // the screen closes.
                    if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                        Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                        finish();
                    }
                } catch (Exception e) {
                    if (response.body() != null) {
                        setTitle("Aktualne dokumenty");
                        showDocuments(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Document>> call, Throwable t) {
                Toast.makeText(DocumentsActivity.this, "Błąd przy pobieraniu dokumentów", Toast.LENGTH_SHORT).show();
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as loadActualDocuments, but it calls getLastDocs and sets the recent-documents
     * title.
     */
    public void loadRecentDocuments() {
        loadingBar.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        json.addProperty("db", getDb(this));
        json.addProperty("port", getPort(this));
        apiService.getLastDocs(getSession(this),json).enqueue(new Callback<List<Document>>() {
            @Override
            public void onResponse(Call<List<Document>> call, Response<List<Document>> response) {
                loadingBar.setVisibility(View.GONE);
                try {
                    // The same session check as for current documents closes the screen on error
                    // code 2 or 3.
                    if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                        Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                        finish();
                    }
                } catch (Exception e) {
                    if (response.body() != null) {
                        showDocuments(response.body());
                        setTitle("Ostatnie dokumenty");
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Document>> call, Throwable t) {
                Toast.makeText(DocumentsActivity.this, "Błąd przy pobieraniu dokumentów", Toast.LENGTH_SHORT).show();
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a new adapter over the reply list on each load and replaces the previous one, so
     * documentAdapter always matches the rows on screen.
     */
    public void showDocuments(final List<Document> documents) {
        documentAdapter = new ArrayAdapter<Document>(this, 0, documents) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Document document = documents.get(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_small, null);
                }
                TextView tv = convertView.findViewById(R.id.tvNazwa);
                TextView tvIlosc = convertView.findViewById(R.id.tvIlosc);
                tv.setText(String.format("%s", document.getDescr_Short()));
                // Locked documents get a red background. Unlocked ones clear it, so a
                // recycled row does not keep red from an earlier locked item.
                if (document.getIs_Lock() == 1) {
                    tv.setBackgroundColor(Color.RED);
                    tv.setTextColor(Color.BLACK);
                } else {
                    tv.setBackground(null);
                    tv.setTextColor(Color.BLACK);
                }
                // The second line repeats the short description and adds the item count; for
                // example, "A1" with 3 items reads "A1 3 poz.".
                tvIlosc.setText(String.format("%s %d poz.", document.getDescr_Short(), document.getIlePoz()));
                return convertView;
            }
        };
        documentsListView.setAdapter(documentAdapter);
    }

    private static final String TAG = DocumentsActivity.class.getSimpleName();
    public ProgressBar loadingBar;
    public Button toggleButton;
    public ListView documentsListView;
    /**
     * Read by both click handlers to turn a row position into its Document. It stays null until
     * the first list arrives, and rows exist only after that.
     */
    public ArrayAdapter<Document> documentAdapter;
}
