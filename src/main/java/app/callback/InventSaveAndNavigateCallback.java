/*
 * Handles the reply to saving an inventory from InventActivity and then leaves the screen. A null
 * or empty body is routed to onFailure, and an error code of 2 or 3 finishes the activity. ERR 0
 * in the first Status reports success and navigates, and any other ERR shows the server's MSG in
 * an info dialog. Where success navigates depends on the activity's selectedIndex.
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

public class InventSaveAndNavigateCallback implements Callback<List<Status>> {
    public final InventActivity activity;

    public InventSaveAndNavigateCallback(InventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        // Both guards pass the HTTP message to onFailure, which toasts and hides the progress bar,
        // so get(0) below only runs on a non-empty list.
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
        // The regular result is handled only when reading the error code throws
        try {
            if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                activity.finish();
            }
        } catch (Exception e) {
            // A nonzero ERR goes to the error dialog. No null body or empty list throws from
            // get(0).
            if (response.body() != null && response.body().get(0).getERR() == 0) {
                activity.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, "Pomyślnie zapisano.", Toast.LENGTH_SHORT).show();
                // selectedIndex decides where to go. A value below 100, such as 5, brings
                // MainActivity forward with FLAG_ACTIVITY_CLEAR_TOP, which drops the activities
                // stacked above an existing MainActivity. A value of 100 or more returns to the
                // previous screen instead.
                if (activity.selectedIndex < 100) {
                    Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } else {
                    // hasChanges is cleared before onBackPressed, so the back handling runs with
                    // the flag already false.
                    activity.hasChanges = false;
                    activity.onBackPressed();
                }
            } else {
                // The error branch inflates info_dialog under CustomDialogTheme and passes the
                // close label "Zamknij" with a handler that dismisses the dialog. It fills tvInfo
                // with the first Status's MSG before show(), then toasts and hides the progress
                // bar while the activity stays open.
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
        // Unlike the success path, nothing navigates here and hasChanges is left untouched.
        Toast.makeText(activity, "Błąd podczas próby zapisu.", Toast.LENGTH_SHORT).show();
        activity.progressBar.setVisibility(View.GONE);
    }
}
