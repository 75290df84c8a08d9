/*
 * Handles the reply to saving an inventory from InventActivity, returning to MainActivity on
 * success. A null or empty body goes to onFailure, and an error code of 2 or 3 finishes the
 * activity. ERR 0 in the first Status clears hasChanges and brings MainActivity forward. Any other
 * ERR shows the server's MSG in an info dialog while the screen stays open.
 */
package app.callback;

import android.content.Intent;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.InventActivity;
import com.galvador.mdocdemo.MainActivity;
import com.galvador.mdocdemo.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class InventSaveCallback2 implements Callback<List<Status>> {
    public final InventActivity activity;

    public InventSaveCallback2(InventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        // Routing a missing or empty body to onFailure means the later get(0) calls always see a
        // list with at least one element.
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
        // The regular result is handled only when reading the error code throws
        try {
            if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                activity.finish();
            }
        } catch (Exception e) {
            // A nonzero ERR in the first Status goes to the error branch. No null body or empty
            // list throws here from get(0).
            if (response.body() != null && response.body().get(0).getERR() == 0) {
                activity.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, "Pomyślnie zapisano.", Toast.LENGTH_SHORT).show();
                // Unlike the navigate variant, success does not look at selectedIndex: hasChanges
                // is cleared and MainActivity is always the target. FLAG_ACTIVITY_CLEAR_TOP
                // removes the activities above an existing instance in the task.
                activity.hasChanges = false;
                Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else {
                // On a rejected save the info_dialog layout is inflated under CustomDialogTheme,
                // its tvInfo shows the first Status's MSG, and "Zamknij" is given a handler that
                // dismisses it. hasChanges stays as it was.
                d.b.k.b.a builderSingle = new d.b.k.b.a(new ContextThemeWrapper(activity, R.style.CustomDialogTheme));
                View dialogView = activity.getLayoutInflater().inflate(R.layout.info_dialog, null);
                builderSingle.n(dialogView);
                TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
                builderSingle.h("Zamknij", (dialog, which) -> dialog.dismiss());
                d.b.k.b alertDialog = builderSingle.a();
                tvInfo.setText(response.body().get(0).getMSG());
                alertDialog.show();
                Toast.makeText(activity, "Błąd podczas próby zapisania", Toast.LENGTH_SHORT).show();
                activity.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFailure(Call<List<Status>> call, Throwable t) {
        // Reached for transport errors and for null or empty bodies. Only a toast and the hidden
        // progress bar result, with no navigation.
        Toast.makeText(activity, "Błąd podczas próby zapisu.", Toast.LENGTH_SHORT).show();
        activity.progressBar.setVisibility(View.GONE);
    }
}
