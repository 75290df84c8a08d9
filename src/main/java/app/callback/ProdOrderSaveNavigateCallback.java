/*
 * Handles the reply to saving a production order document. A null or empty body goes to onFailure,
 * and an error code of 2 or 3 finishes the activity. ERR 0 in the first Status shows a success
 * toast and navigates according to selectedIndex, and any other ERR opens an info dialog with the
 * server's MSG. The failure, success and dialog paths hide the loading bar, but the finish path
 * leaves it alone.
 */
package app.callback;

import android.content.Intent;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.MainActivity;
import com.galvador.mdocdemo.ProdOrderActivity;
import com.galvador.mdocdemo.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;
import androidx.appcompat.app.AlertDialog;

public class ProdOrderSaveNavigateCallback implements Callback<List<Status>> {
    public final ProdOrderActivity activity;

    public ProdOrderSaveNavigateCallback(ProdOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        if (response.body() == null || response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
        // The regular result is handled only when reading the error code throws
        try {
            // Both codes are read from the first Status. On 2 or 3 the activity closes without a
            // toast and without hiding the loading bar.
            if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                activity.finish();
            }
        } catch (Exception e) {
            // A nonzero ERR in the first Status leads to the dialog below; a null body or an empty
            // list has taken the failure path above.
            if (response.body() != null && response.body().get(0).getERR() == 0) {
                activity.loadingBar.setVisibility(View.GONE);
                Toast.makeText(activity, "Pomyślnie zapisano dokument", Toast.LENGTH_SHORT).show();
                // With selectedIndex below 100, say 2, MainActivity is brought forward with
                // FLAG_ACTIVITY_CLEAR_TOP so the screens above it are dropped. With 100 or more,
                // hasChanges is reset and onBackPressed goes back instead.
                if (activity.selectedIndex < 100) {
                    Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } else {
                    activity.hasChanges = false;
                    activity.onBackPressed();
                }
            } else {
                // The dialog uses the info_dialog layout under CustomDialogTheme. The MSG is set
                // on tvInfo after create() and before show(), and "Zamknij" only dismisses it, so
                // the document screen stays open for another try.
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogTheme));
                View dialogView = activity.getLayoutInflater().inflate(R.layout.info_dialog, null);
                builderSingle.setView(dialogView);
                TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
                builderSingle.setNegativeButton("Zamknij", (dialog, which) -> dialog.dismiss());
                AlertDialog alertDialog = builderSingle.create();
                tvInfo.setText(response.body().get(0).getMSG());
                alertDialog.show();
                Toast.makeText(activity, "Błąd podczas próby zapisania dokumentu", Toast.LENGTH_SHORT).show();
                activity.loadingBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFailure(Call<List<Status>> call, Throwable t) {
        // A failed request or an unreadable reply reaches this method. The activity stays open.
        Toast.makeText(activity, "Błąd podczas próby tworzenia dokumentu", Toast.LENGTH_SHORT).show();
        activity.loadingBar.setVisibility(View.GONE);
    }
}
