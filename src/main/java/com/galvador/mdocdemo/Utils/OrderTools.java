/*
 * Looks up a scanned stock position through two chained REST calls and shows a quantity dialog
 * that fills in the position's details when the lookup returns. showIloscDialog prefixes the code
 * with '#', starts getPositionData, and on confirmation hands the prefixed code and the entered
 * amount to the caller through OrderItemCallback. The isOpen flag is shared by the dialog's
 * button, dismiss and cancel handlers and stops a second dialog from opening while one is shown.
 * Session, database and port values are read from BaseActivity helpers using the stored context.
 */
package com.galvador.mdocdemo.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galvador.mdocdemo.BaseActivity;
import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderTools {

    private Context context;
    /**
     * True from the moment a dialog is shown until any of its close paths resets it.
     */
    private boolean isOpen;
    private Rest rest;

    public interface StatusCallback {
        void onResult(Status status);
    }

    public interface OrderItemCallback {
        void onResult(OrderTools.KodIlosc data);
    }

    public OrderTools(Context context, Rest rest) {
        this.context = context;
        this.rest = rest;
        this.isOpen = false;
    }

    public interface KodIlosc {
        String getKod();
        Double getIlosc();
    }

    public static class KodIloscImpl implements KodIlosc {
        private String kod;
        private Double ilosc;

        public KodIloscImpl(String kod, Double ilosc) {
            this.kod = kod;
            this.ilosc = ilosc;
        }

        @Override
        public String getKod() {
            return kod;
        }

        @Override
        public Double getIlosc() {
            return ilosc;
        }
    }

    /**
     * Sends orderScan with the database, port, operation id and scanned code. Only when the first
     * returned status has ERR 0 does it send checkIdntowr, and only the first element of that
     * second reply reaches the callback. Any other outcome, including a network failure, ends
     * without calling the callback.
     */
    public void getPositionData(String idnOper, Integer jednostkaZb, String idn, StatusCallback callback) {
        JsonObject json = new JsonObject();
        json.addProperty("db", BaseActivity.getDB(context));
        json.addProperty("port", BaseActivity.getPort(context));
        json.addProperty("idnOper", idnOper);
        json.addProperty("scan", idn);

        rest.orderScan(BaseActivity.getSession(context), "Realizacja.ZM", json).enqueue(new Callback<List<Status>>() {
            @Override
            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                if (response.body() != null && !response.body().isEmpty() && response.body().get(0).getERR() == 0) {
                    Log.i("TEST1", new Gson().toJson(response.body()));
                    // The same JsonObject from the first request is extended, so the second
                    // request carries db, port, idnOper and scan plus the item id, a fixed
                    // quantity of 1, the delivery GUID, jednostkaZb and an empty params value.
                    json.addProperty("idnTowr", response.body().get(0).getIdnTowr());
                    json.addProperty("ilosc", 1);
                    json.addProperty("dostGuid", response.body().get(0).getGUID_dostawy());
                    json.addProperty("jednostkaZb", jednostkaZb);
                    json.addProperty("params", "");

                    rest.checkIdntowr(BaseActivity.getSession(context), "order", json).enqueue(new Callback<List<Status>>() {
                        @Override
                        public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                            if (response.body() != null && !response.body().isEmpty()) {
                                Log.i("TEST2", new Gson().toJson(response.body()));
                                // The list size is checked above, so no empty
                                // body would throw here.
                                Log.i("TEST3", response.body().get(0).getJednostkaStr());
                                callback.onResult(response.body().get(0));
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Status>> call, Throwable t) {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<List<Status>> call, Throwable t) {

            }
        });
    }
    public void showIloscDialog(String idnOper, Integer jednostkaZb, String code, OrderTools.OrderItemCallback callback) {
        // Returns without doing anything while a dialog from this instance is still open.
        if(isOpen) {
            return;
        }

        // For example "123" becomes "#123", while "#123" stays as it is.
        String kod = !code.startsWith("#") ? "#" + code : code;

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
        LayoutInflater inflater = LayoutInflater.from(context);

        final View dialogView = inflater.inflate(R.layout.ilosc_alert_dialog, null);

        builder.setView(dialogView);

        TextView textViewDialog = dialogView.findViewById(R.id.textViewDialog);
        EditText editTextDialog = dialogView.findViewById(R.id.editTextDialog);

        boolean showIdn = BaseActivity.getShowIdn(context);

        // Placeholder text is shown until the lookup answers; the IDN section appears only when
        // the showIdn preference is on, both in this text and in the later update.
        textViewDialog.setText("Nazwa:\n" + "[sprawdzam...]" + "\n\n"
                + (showIdn ? "IDN:\n" + "[sprawdzam...]" + "\n\n" : "")
                + "Jednostka towaru:\n" + "[sprawdzam...]" + "\n\n" + "Ilość w magazynie:\n" + "[sprawdzam...]");
        editTextDialog.setText(BaseActivity.getDefaultCountValue(context));

        // The lookup runs asynchronously, so this replaces the text after the dialog is already on
        // screen; if the lookup never calls back, the placeholders remain.
        getPositionData(idnOper, jednostkaZb, kod, status -> {
            Log.i("TEST4", new Gson().toJson(status));
            textViewDialog.setText("Nazwa:\n" + status.getTowrnazwa() + "\n\n"
                    + (showIdn ? "IDN:\n" + status.getTowarIdn() + "\n\n" : "")
                    + "Jednostka towaru:\n" + status.getJednostkaStr() + "\n\n" + "Ilość w magazynie:\n" + status.getIlosc_w_Mag_Str());
        });

        builder.setTitle("Podaj ilość")
                .setPositiveButton("Dodaj", (dialog, id) -> {
                    isOpen = false;

                    double iloscEdit = 0.0;

                    try {
                        iloscEdit = Double.parseDouble(editTextDialog.getText().toString());
                    } catch (NumberFormatException e) {
                        // unparsable input stays 0 and is rejected below
                    }

                    // A negative or zero entry is refused, and so is a comma decimal such as
                    // "2,5", which Double.parseDouble cannot read and therefore leaves at 0.
                    if (iloscEdit <= 0) {
                        dialog.cancel();
                        Toast.makeText(context, "Ilość musi być większa od 0!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The '#'-prefixed code, not the raw argument, goes back to the caller.
                    KodIlosc data = new KodIloscImpl(kod, iloscEdit);

                    callback.onResult(data);

                    Log.i("DIALOG", "dismiss");

                    dialog.dismiss();
                })
                .setNegativeButton("Anuluj", (dialog, id) -> {
                    isOpen = false;
                    dialog.cancel();
                });

        AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(dialogInterface -> {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
        });

        // Resetting the flag here as well covers closing by the back key or a touch outside, which
        // bypass the two button handlers.
        alertDialog.setOnDismissListener(dialogInterface -> {
            isOpen = false;
        });

        alertDialog.setOnCancelListener(dialogInterface -> {
            isOpen = false;
        });

        alertDialog.show();
        editTextDialog.requestFocus();
        // The flag is raised after show, so the guard at the top takes effect for the next call.
        isOpen = true;
    }
}
