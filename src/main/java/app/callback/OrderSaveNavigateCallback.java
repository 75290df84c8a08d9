/*
 * Handles the reply to saving an order when the save is followed by navigation. A null body goes
 * to onFailure; an error code of 2 or 3 in the first Status finishes OrderActivity, and the
 * remaining handling sits in the catch block. ERR 0 hides the progress bar, shows a toast, then
 * opens MainActivity if counter is below 100, or else clears hasChanges and goes back. Any other
 * ERR shows the server's MSG in an info_dialog alert.
 */
package app.callback;

import android.content.Intent;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.MainActivity;
import com.galvador.mdocdemo.OrderActivity;
import com.galvador.mdocdemo.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;
import androidx.appcompat.app.AlertDialog;

public class OrderSaveNavigateCallback implements Callback<List<Status>> {

    public final OrderActivity activity;

    public OrderSaveNavigateCallback(OrderActivity activity) {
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
                activity.finish();
            }
        }
        catch (Exception e)
        {
            // Reached only through an exception from the check above; the null test here is
            // already settled by the early return.
            if (response.body() != null && response.body().get(0).getERR() == 0) {
                activity.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, "Pomyślnie zapisano dokument", Toast.LENGTH_SHORT).show();

                // Example: counter 99 opens MainActivity and leaves hasChanges as it was; counter
                // 100 clears hasChanges and calls onBackPressed.
                if (activity.counter < 100) {
                    Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } else {
                    activity.hasChanges = false;
                    activity.onBackPressed();
                }

            } else {
                // The error dialog takes CustomDialogTheme through a ContextThemeWrapper and is
                // filled from info_dialog; Zamknij only dismisses it.
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogTheme));
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                View dialogView = layoutInflater.inflate(R.layout.info_dialog, null);
                builderSingle.setView(dialogView);

                TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
                builderSingle.setNegativeButton("Zamknij", (dialogInterface, id) -> dialogInterface.dismiss());
                AlertDialog alertDialog = builderSingle.create();

                tvInfo.setText(response.body().get(0).getMSG());

                alertDialog.show();
                Toast.makeText(activity, "Błąd podczas próby zapisania dokumentu", Toast.LENGTH_SHORT).show();
                activity.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFailure(Call<List<Status>> call, Throwable t) {
        // Shown for network failures and for a null body routed here from onResponse.
        Toast.makeText(activity, "Błąd podczas próby tworzenia dokumentu", Toast.LENGTH_SHORT).show();
        activity.progressBar.setVisibility(View.GONE);
    }
}
