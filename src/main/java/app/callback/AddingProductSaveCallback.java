/*
 * Handles the reply to saving a document in AddingProduct. A null body goes to onFailure;
 * otherwise an error code of 2 or 3 in the first Status finishes the activity, and the success and
 * error handling sit in the catch block. ERR 0 hides the loading bar, shows a toast, clears
 * changed and returns to MainActivity. Any other ERR shows the server's MSG in an info_dialog
 * alert together with an error toast. Unlike the create reply, a successful save goes to
 * MainActivity without checking counter.
 */
package app.callback;

import android.content.Intent;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.mdocdemo.AddingProduct;
import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.MainActivity;
import com.galvador.mdocdemo.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;
import androidx.appcompat.app.AlertDialog;

public class AddingProductSaveCallback implements Callback<List<Status>> {

    public final AddingProduct activity;

    public AddingProductSaveCallback(AddingProduct activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        // Error code 2 or 3 means there is no session or it has expired; the regular handling runs in the catch block.
        try {
            if(response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3)
            {
                Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                // Finishes without hiding the loading bar or showing a toast.
                activity.finish();
            }
        }
        catch (Exception e)
        {

            // Reached only through an exception, for example a null error code. A null body went to
            // onFailure above, as it would fail again on the else path.
            if (response.body() != null && response.body().get(0).getERR() == 0) {
                activity.loadingBar.setVisibility(View.GONE);
                Toast.makeText(activity, "Pomyślnie zapisano dokument", Toast.LENGTH_SHORT).show();
                // changed is cleared on success only; the error dialog path leaves it as it was.
                activity.changed = false;
                Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity and removes the activities stacked
                // above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else {
                // The alert is built on a ContextThemeWrapper, so CustomDialogTheme applies only
                // to this dialog, and info_dialog supplies its body view.
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogTheme));
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                View dialogView = layoutInflater.inflate(R.layout.info_dialog, null);
                builderSingle.setView(dialogView);

                TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
                builderSingle.setNegativeButton("Zamknij", (dialogInterface, id) -> dialogInterface.dismiss());
                AlertDialog alertDialog = builderSingle.create();

                // Shows the first Status's MSG, so the user sees the server's reason for the
                // failed save.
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
