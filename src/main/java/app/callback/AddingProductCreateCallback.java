/*
 * Handles the reply to creating a document in AddingProduct. A null body goes to onFailure;
 * otherwise an error code of 2 or 3 in the first Status finishes the activity, and the success and
 * error handling sit in the catch block. On ERR 0 it shows a toast and either opens MainActivity
 * or, when counter is 100 or more, clears changed and goes back. Any other ERR shows the server's
 * MSG in an info_dialog alert, with an error toast and the loading bar hidden.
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

public class AddingProductCreateCallback implements Callback<List<Status>> {
    public final AddingProduct activity;

    public AddingProductCreateCallback(AddingProduct activity) {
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
                // Ends AddingProduct directly; the loading bar and toasts are left alone on this
                // path.
                activity.finish();
            }
        }
        catch (Exception e)
        {
            // Reached only via an exception; a null body went to onFailure above, as the else branch throws
            // again on get(0).
            if (response.body() != null && response.body().get(0).getERR() == 0) {
                activity.loadingBar.setVisibility(View.GONE);
                Toast.makeText(activity, "Pomyślnie zapisano dokument", Toast.LENGTH_SHORT).show();

                // Example: counter 5 goes to MainActivity; counter 100 sets changed to false first
                // and then calls onBackPressed.
                if (activity.counter < 100) {
                    Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } else {
                    activity.changed = false;
                    activity.onBackPressed();
                }
            } else {
                // The dialog takes CustomDialogTheme by wrapping the activity and uses the
                // info_dialog layout; its single Zamknij button only dismisses it.
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogTheme));
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                View dialogView = layoutInflater.inflate(R.layout.info_dialog, null);
                builderSingle.setView(dialogView);

                TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
                builderSingle.setNegativeButton("Zamknij", (dialogInterface, id) -> dialogInterface.dismiss());
                AlertDialog alertDialog = builderSingle.create();

                // The text comes from the first Status's MSG and is set after create but before
                // show, so the dialog opens with it.
                tvInfo.setText(response.body().get(0).getMSG());

                alertDialog.show();
                Toast.makeText(activity, "Błąd podczas próby tworzenia dokumentu", Toast.LENGTH_SHORT).show();
                activity.loadingBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onFailure(Call<List<Status>> call, Throwable t) {
        Toast.makeText(activity, "Błąd podczas próby tworzenia dokumentu", Toast.LENGTH_SHORT).show();
        activity.loadingBar.setVisibility(View.GONE);
    }
}
