/*
 * Handles the server's reply to cancelling changes on the inventory choice screen. On every
 * outcome it hides the activity's loading bar and reloads the inventory list, and only the toast
 * differs. The first Status in the reply decides success: ERR 0 means the cancel went through.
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

public class InventChooseCancelCallback implements Callback<List<Status>> {
    public final InventChooseActivity activity;

    public InventChooseCancelCallback(InventChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        // Only the first Status is read. The "err 1" toast marks a reply the server rejected,
        // while "err 2" in onFailure marks a request that got no usable reply.
        if (response.body() != null && response.body().get(0).getERR() == 0) {
            activity.loadingBar.setVisibility(View.GONE);
            activity.loadInventories();
            Toast.makeText(activity, "Anulowano zmiany", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(activity, "Błąd podczas próby anulowania zmian. err 1", Toast.LENGTH_SHORT).show();
            activity.loadingBar.setVisibility(View.GONE);
            activity.loadInventories();
        }
    }

    @Override
    public void onFailure(Call<List<Status>> call, Throwable t) {
        Toast.makeText(activity, "Błąd podczas próby anulowania zmian. err 2", Toast.LENGTH_SHORT).show();
        activity.loadingBar.setVisibility(View.GONE);
        activity.loadInventories();
    }
}
