package app.callback;

import android.view.View;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.InventChooseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

/**
 * Handles the reply to an inventory confirmation. ERR 0 in the first status confirms it; any
 * other value shows the server's message. Every outcome hides the loading bar.
 */
public class InventoryConfirmCallback implements Callback<List<Status>> {
    public final InventChooseActivity activity;

    public InventoryConfirmCallback(InventChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        // A null body or an empty list takes the failure path, as a failed request does.
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
        if (response.body() != null && response.body().get(0).getERR() == 0) {
            activity.loadingBar.setVisibility(View.GONE);
            activity.loadInventories();
            Toast.makeText(activity, "Zatwierdzono inwentaryzację.", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(activity, response.body().get(0).getMSG(), Toast.LENGTH_SHORT).show();
            activity.loadingBar.setVisibility(View.GONE);
            activity.loadInventories();
        }
    }

    @Override
    public void onFailure(Call<List<Status>> call, Throwable t) {
        // On a transport failure the bar is hidden and the inventories are reloaded anyway.
        Toast.makeText(activity, "Błąd podczas próby zatwierdzania inwentaryzacji. err 2", Toast.LENGTH_SHORT).show();
        activity.loadingBar.setVisibility(View.GONE);
        activity.loadInventories();
    }
}
