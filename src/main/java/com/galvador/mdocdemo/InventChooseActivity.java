/*
 * Loads the inventories from the server, shows them in a list, and lets the user start work on one
 * or run one of three actions on it. onCreate builds the ApiService, binds the list and progress
 * bar, calls loadInventories, then wires the listeners. loadInventories posts db and port with the
 * session and hands the returned list to showInventories. A tap sends editInvent for the chosen
 * item, and a long press opens showOptionsDialog, whose labels and requests depend on the item's
 * getWorld() value, "R" or "M". Every request shows the loading bar and passes its reply to a
 * callback class built with this activity.
 */
package com.galvador.mdocdemo;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Invent;

import com.google.gson.JsonObject;

import app.network.RetrofitFactory;
import app.network.ApiService;

import app.callback.InventChooseStartCallback;
import app.callback.InventChooseCancelCallback;
import app.callback.InventChooseResetCallback;
import app.callback.InventChooseSaveCallback;
import app.callback.InventoryConfirmCallback;

import retrofit2.Callback;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.util.List;
import retrofit2.Call;

public class InventChooseActivity extends BaseActivity {

    /**
     * Set from the response body in loadInventories; the adapter built in showInventories works on
     * this same list.
     */
    public List<Invent> inventories;
    /**
     * Replaced on every showInventories call; both click listeners look items up in it by list
     * position.
     */
    public ArrayAdapter<Invent> inventAdapter;
    public ApiService apiService;
    public ListView inventList;
    public ProgressBar loadingBar;
    private DecimalFormat df = new DecimalFormat("##0.##");

    private static final String TAG = OrderActivity.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invent_choose);
        // Built from this activity's context, and used for every request in this screen.
        apiService = RetrofitFactory.createRetrofit(this).create(ApiService.class);

        initViews();
        // Needs loadingBar and inventList, so it must run after initViews.
        loadInventories();
        setListeners();
        setTitle("Wybierz inwentaryzację");


    }


    public void initViews()
    {
        inventList =(ListView) findViewById(R.id.inventListView);
        loadingBar = (ProgressBar)findViewById(R.id.loading);
    }

    public void loadInventories()
    {
        loadingBar.setVisibility(View.VISIBLE);
        // Request body with the db and port from the BaseActivity helpers; the session goes as a
        // separate argument.
        JsonObject rp = new JsonObject();
        rp.addProperty("db",getDb(this));
        rp.addProperty("port",getPort(this));
        apiService.getInvents(getSession(this),rp).enqueue(new Callback<java.util.List<Invent>>() {
            @Override
            public void onResponse(Call<java.util.List<Invent>> call, Response<java.util.List<Invent>> response) {
                loadingBar.setVisibility(View.GONE);
                try
                {
                    // Only the first element's error code is inspected; when it is 2 or 3 the
                    // activity finishes without showing a list.
                    if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3 )
                    {
                        Log.i("BRAK SESJI ","LUB WYGASŁA, FINISH");
                        finish();
                    }

                }
                catch (Exception e)
                {
                    // The list is displayed from here, so this runs only when the check above
                    // throws. A null body ends with nothing shown. An empty list makes get(0)
                    // throw, so an empty adapter is set, then the toast shows and the screen goes
                    // back.
                    if (response.body() != null)
                    {
                        inventories = response.body();
                        showInventories(inventories);
                        if (response.body().size() == 0)
                        {
                            Toast.makeText(InventChooseActivity.this,"Brak inwentaryzacji!",Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<java.util.List<Invent>> call, Throwable throwable) {
                // Hides the loading bar on transport failures too, so it does not spin forever.
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(InventChooseActivity.this,"Błąd podczas próby pobierania inwentaryzacji!",Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void showInventories(final  List<Invent> items)
    {
        // Resource id 0 is passed because getView inflates its own row layout rather than letting
        // ArrayAdapter do it.
        inventAdapter = new ArrayAdapter<Invent>(this, 0,items) {
            // Holds the same list the adapter was built with, so a position indexes the rows and
            // the adapter items alike.
            java.util.List<Invent> rt = items;
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Invent invent = rt.get(position);
                View row = convertView;
                // A recycled row is reused as is; item_small is inflated only when there is none.
                if(row == null) row = getLayoutInflater().inflate(R.layout.item_small, null);
                TextView tv = (TextView) row.findViewById(R.id.tvNazwa);
                TextView tvSmall = (TextView)row.findViewById(R.id.tvIlosc);
                // "R" items get the accent colour and "M" items green; any other value keeps the
                // colour the layout or a recycled row already had.
                if (invent.getWorld().equals("R"))
                {
                    tv.setTextColor(getResources().getColor(R.color.colorAccent));
                }
                else if (invent.getWorld().equals("M"))
                {
                    tv.setTextColor(getResources().getColor(R.color.greenBtn));

                }
                // The long description is the main text, with the warehouse name in the smaller
                // field.
                tv.setText(invent.getDescr_Long());
                tvSmall.setText(invent.getMagazyn());
                return row;
            }
        };

        inventList.setAdapter(inventAdapter);

    }



    public void setListeners()
    {
        // A tap records the item through Invent.setSelectedInvent before sending editInvent, so
        // the item is already set when InventChooseStartCallback runs.
        inventList.setOnItemClickListener((parent, view, position, id) -> {
            Invent invent = inventAdapter.getItem(position);
            Invent.setSelectedInvent(invent);
            loadingBar.setVisibility(View.VISIBLE);
            JsonObject rp = new JsonObject();
            rp.addProperty("db",getDb(this));
            rp.addProperty("port",getPort(this));


            rp.addProperty("db",getDb(this));
            rp.addProperty("port",getPort(this));
            // The item's GUID goes as idnOper, and params is sent as an empty string.
            rp.addProperty("idnOper",invent.getGUID());
            rp.addProperty("params","");
            apiService.editInvent(getSession(this),rp).enqueue(new InventChooseStartCallback(InventChooseActivity.this));
        });

        // Returning true consumes the long press, so the item click listener does not also fire
        // and start the inventory.
        inventList.setOnItemLongClickListener((parent, view, position, id) -> {

            showOptionsDialog(inventAdapter.getItem(position));
            return true;
        });
    }


    public void showOptionsDialog(Invent pozycja)
    {
        // Both label sets keep the same order, so index i means the same action slot (0 change, 1
        // details, 2 commit) for either world value.
        String [] options;
        if (pozycja.getWorld().equals("R"))
            options = new String [] {"Zresetuj inwentaryzację","Wyświetl szczegóły","Zatwierdź inwentaryzację"};
        else
            options = new String [] {"Anuluj ostatnie zmiany","Wyświetl szczegóły","Zapisz zmiany"};


        // The themed wrapper gives this list dialog, and the confirm dialog built in it, the
        // CustomDialogTheme.
        AlertDialog.Builder optionsDialog = new AlertDialog.Builder(new android.view.ContextThemeWrapper(InventChooseActivity.this, R.style.CustomDialogTheme));
        optionsDialog.setItems(options, (dialogInterface, i) -> {
            // A new confirm builder is made for each choice and shown after the switch, whichever
            // index was picked.
            androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(new android.view.ContextThemeWrapper(InventChooseActivity.this, R.style.CustomDialogTheme));
            switch (i)
            {
            case 0: /* ANULUJ ZMIANY / ZRESETUJ */
            {
                // For "M" the cancel goes to cancelDoc with the GUID as idnOper. For "R" it goes
                // to resetInvent with the GUID as a path argument.
                if (pozycja.getWorld().equals("M"))
                {
                    builderSingle.setCancelable(false);
                    builderSingle.setTitle("Uwaga!");
                    builderSingle.setMessage("Czy jesteś pewien że chcesz anulować ostatnie zmiany? ");
                    builderSingle.setNegativeButton("Nie! Cofnij", (dialog, which) -> dialog.dismiss());
                    builderSingle.setPositiveButton("Tak", (dialog, which) -> {
                        dialog.dismiss();
                        loadingBar.setVisibility(View.VISIBLE);
                        JsonObject rp = new JsonObject();
                        rp.addProperty("db", getDb(this));
                        rp.addProperty("port", getPort(this));

                        rp.addProperty("db", getDb(this));
                        rp.addProperty("port", getPort(this));
                        rp.addProperty("idnOper", pozycja.getGUID());
                        rp.addProperty("params", "");
                        apiService.cancelDoc(getSession(this), rp).enqueue(new InventChooseCancelCallback(InventChooseActivity.this));
                        dialog.dismiss();
                    });
                }
                else if (pozycja.getWorld().equals("R"))
                {
                    builderSingle.setCancelable(false);
                    builderSingle.setTitle("Uwaga!");
                    builderSingle.setMessage("Czy jesteś pewien że chcesz zresetować inwentaryzację ?");
                    builderSingle.setNegativeButton("Nie! Cofnij", (dialog, which) -> dialog.dismiss());
                    builderSingle.setPositiveButton("Tak", (dialog, which) -> {
                        dialog.dismiss();
                        loadingBar.setVisibility(View.VISIBLE);
                        JsonObject rp = new JsonObject();
                        rp.addProperty("db", getDb(this));
                        rp.addProperty("port", getPort(this));
                        apiService.resetInvent(getSession(this), pozycja.getGUID(),rp).enqueue(new InventChooseResetCallback(InventChooseActivity.this));
                        dialog.dismiss();
                    });
                }
                break;
            } //case 0
            // Details need no request: the dialog only repeats the long description and offers a
            // close button.
            case 1: /* SZCZEGÓŁY */
            {
                builderSingle.setCancelable(false)
                        .setTitle("Szczegóły")
                        .setMessage(pozycja.getDescr_Long())
                        .setNegativeButton("Zamknij",(dialog,which)->dialog.dismiss());

                break;
            } // case 1
            case 2: /* ZAPISZ ZMIANY / ZATWIERDŹ */
            {
                // For "M" the commit goes to saveDoc with idnOper. For "R" it goes to endInvent
                // with the GUID argument and InventoryConfirmCallback.
                if (pozycja.getWorld().equals("M"))
                {
                    builderSingle.setCancelable(false);
                    builderSingle.setTitle("Uwaga!");
                    builderSingle.setMessage("Czy chcesz zapisać zmiany?");
                    builderSingle.setNegativeButton("Nie! Cofnij", (dialog, which) -> dialog.dismiss());
                    builderSingle.setPositiveButton("Tak, zapisz!", (dialog, which) -> {
                        dialog.dismiss();
                        loadingBar.setVisibility(View.VISIBLE);
                        JsonObject rp = new JsonObject();
                        rp.addProperty("db", getDb(this));
                        rp.addProperty("port", getPort(this));

                        rp.addProperty("db", getDb(this));
                        rp.addProperty("port", getPort(this));
                        rp.addProperty("idnOper", pozycja.getGUID());
                        rp.addProperty("params", "");
                        apiService.saveDoc(getSession(this), rp).enqueue(new InventChooseSaveCallback(InventChooseActivity.this));
                        dialog.dismiss();
                    });
                }
                else if (pozycja.getWorld().equals("R"))
                {
                    builderSingle.setCancelable(false);
                    builderSingle.setTitle("Uwaga!");
                    builderSingle.setMessage("Czy jesteś pewien że chcesz zatwierdzić i zakończyć inwentaryzację ?");
                    builderSingle.setNegativeButton("Nie! Cofnij", (dialog, which) -> dialog.dismiss());
                    builderSingle.setPositiveButton("Tak", (dialog, which) -> {
                        dialog.dismiss();
                        loadingBar.setVisibility(View.VISIBLE);
                        JsonObject rp = new JsonObject();
                        rp.addProperty("db", getDb(this));
                        rp.addProperty("port", getPort(this));
                        apiService.endInvent(getSession(this), pozycja.getGUID(),rp).enqueue(new InventoryConfirmCallback(InventChooseActivity.this));
                        dialog.dismiss();
                    });
                }
                break;
            } // case 2
        } // switch
            // The confirm or details dialog is built and shown here, after the switch has
            // configured it for the chosen index.
            androidx.appcompat.app.AlertDialog alertDialog = builderSingle.create();
            alertDialog.show();
        }); // setItems()

        optionsDialog.show();


    }


}
