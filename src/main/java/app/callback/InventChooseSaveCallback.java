/*
 * Handles the reply to saving an inventory from the choice screen. A missing or empty body is
 * routed to onFailure, and an error code of 2 or 3 closes the activity under a log tag about a
 * missing or expired session. Otherwise ERR 0 in the first Status reloads the inventories with a
 * success toast, and any other value opens an info dialog carrying the server's MSG. The failure,
 * success and dialog paths each hide the loading bar and reload the list.
 */
package app.callback;

import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.InventChooseActivity;
import com.galvador.mdocdemo.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;
import androidx.appcompat.app.AlertDialog;

public class InventChooseSaveCallback implements Callback<List<Status>> {
    public final InventChooseActivity activity;

    public InventChooseSaveCallback(InventChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        // Both guards hand over to onFailure with the HTTP message, so an absent or empty list
        // shows the "err 2" toast and never reaches get(0) below.
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
        // The regular result is handled only when reading the error code throws
        try {
            // Codes 2 and 3 end the screen with finish() and nothing else: the loading bar is left
            // as it is and no toast appears.
            if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                activity.finish();
            }
        } catch (Exception e) {
            // A nonzero ERR goes to the error dialog. No null body or empty list throws from
            // get(0).
            if (response.body() != null && response.body().get(0).getERR() == 0) {
                activity.loadingBar.setVisibility(View.GONE);
                activity.loadInventories();
                Toast.makeText(activity, "Pomyślnie zapisano.", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog is inflated from info_dialog under CustomDialogTheme. Its text is set
                // on tvInfo after create() but before show(), and the single "Zamknij" button only
                // dismisses it.
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogTheme));
                View dialogView = activity.getLayoutInflater().inflate(R.layout.info_dialog, null);
                builderSingle.setView(dialogView);
                TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
                builderSingle.setNegativeButton("Zamknij", (dialog, which) -> dialog.dismiss());
                AlertDialog alertDialog = builderSingle.create();
                tvInfo.setText(response.body().get(0).getMSG());
                alertDialog.show();
                // The toast, the hidden loading bar and the reload still follow, so the list
                // refreshes behind the open dialog.
                Toast.makeText(activity, "Błąd podczas próby zapisania", Toast.LENGTH_SHORT).show();
                activity.loadingBar.setVisibility(View.GONE);
                activity.loadInventories();
            }
        }
    }

    @Override
    public void onFailure(Call<List<Status>> call, Throwable t) {
        // Also reached from onResponse for a null or empty body, so the "err 2" toast covers both
        // transport errors and unusable replies.
        Toast.makeText(activity, "Błąd podczas próby zapisu. err 2.", Toast.LENGTH_SHORT).show();
        activity.loadingBar.setVisibility(View.GONE);
        activity.loadInventories();
    }
}
