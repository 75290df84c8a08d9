/*
 * Handles the server's reply to saving a production order. A null or empty body goes to onFailure.
 * An error code of 2 or 3 on the first Status closes the activity. When reading the code throws,
 * the reply is treated as a save result instead: ERR 0 hides the bar, confirms, clears hasChanges
 * and returns to MainActivity, while any other value shows the server's MSG in a dialog together
 * with an error toast.
 */
package app.callback;

import android.content.Intent;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.MainActivity;
import com.galvador.mdocdemo.ProdOrderActivity;
import com.galvador.mdocdemo.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class ProdOrderSaveCallback implements Callback<List<Status>> {

    public final ProdOrderActivity activity;

    public ProdOrderSaveCallback(ProdOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        // The empty-list check makes get(0) below safe to call, so an empty reply gets the same
        // toast and hidden bar as a network failure.
        if (response.body() == null || response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }

        try {

            // A code that reads without throwing and is neither 2 nor 3 skips the catch block, so
            // the loading bar stays visible and nothing is shown.
            if ((response.body().get(0).getErrorCode() == 2) || (response.body().get(0).getErrorCode() == 3)) {

                // Everything else runs only when reading the code throws, for example on a null
                // code (an errorCode of 0).
                Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");

                // finish() closes the screen without a toast and without touching hasChanges.
                activity.finish();
            }

        } catch (Exception e) {
            // Reading the error code failed, so the response is handled as a save result
            if (response.body() != null && response.body().get(0).getERR() == 0) {
                activity.loadingBar.setVisibility(View.GONE);
                Toast.makeText(activity, "Pomyślnie zapisano dokument", Toast.LENGTH_SHORT).show();
                // hasChanges is cleared before MainActivity is started. FLAG_ACTIVITY_CLEAR_TOP
                // then finishes this screen if MainActivity is already below it in the task.
                activity.hasChanges = false;
                Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else {
                // The error dialog uses CustomDialogTheme and the info_dialog layout, and its only
                // button just dismisses it.
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogTheme));
                View dialogView = activity.getLayoutInflater().inflate(R.layout.info_dialog, null);
                builderSingle.setView(dialogView);
                TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
                builderSingle.setNegativeButton("Zamknij", (dialog, which) -> dialog.dismiss());
                final AlertDialog alertDialog = builderSingle.create();
                // The server's MSG is set after create() and before show(), so it is visible as
                // soon as the dialog opens.
                tvInfo.setText(response.body().get(0).getMSG());
                alertDialog.show();

                Toast.makeText(activity, "Błąd podczas próby zapisania dokumentu", Toast.LENGTH_SHORT).show();
                activity.loadingBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFailure(Call<List<Status>> call, Throwable t) {
        Toast.makeText(activity, "Błąd podczas próby zapisania dokumentu", Toast.LENGTH_SHORT).show();
        activity.loadingBar.setVisibility(View.GONE);
    }
}
