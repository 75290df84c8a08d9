/*
 * Handles the reply to resetting an inventory from the choice screen. Whatever the outcome, the
 * loading bar is hidden and loadInventories runs again, so the list shows the server's state after
 * a reset or a failed one. A toast tells the user which case occurred.
 */
package app.callback;

import android.view.View;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.InventChooseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class InventChooseResetCallback implements Callback<List<Status>> {
    public final InventChooseActivity activity;

    public InventChooseResetCallback(InventChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        // ERR 0 in the first Status is success. Any other value gets the "err 1" toast, kept apart
        // from the "err 2" that onFailure shows for transport failures.
        if (response.body() != null && response.body().get(0).getERR() == 0) {
            activity.loadingBar.setVisibility(View.GONE);
            activity.loadInventories();
            Toast.makeText(activity, "Zresetowano inwentaryzację.", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(activity, "Błąd podczas próby resetowania inwentaryzacji. err 1", Toast.LENGTH_SHORT).show();
            activity.loadingBar.setVisibility(View.GONE);
            activity.loadInventories();
        }
    }

    @Override
    public void onFailure(Call<List<Status>> call, Throwable t) {
        Toast.makeText(activity, "Błąd podczas próby resetowania inwentaryzacji. err 2", Toast.LENGTH_SHORT).show();
        activity.loadingBar.setVisibility(View.GONE);
        activity.loadInventories();
    }
}
