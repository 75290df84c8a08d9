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
 * Handles the reply to an inventory confirmation. Only ERR 0 or 1 in the first status is acted on;
 * any other value, or a null body, leaves the loading bar showing.
 */
public class InventoryConfirmCallback implements Callback<List<Status>> {
    public final InventChooseActivity activity;

    public InventoryConfirmCallback(InventChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        // An empty list throws IndexOutOfBoundsException here, because only null is checked.
        if (response.body() != null && response.body().get(0).getERR() == 0) {
            activity.loadingBar.setVisibility(View.GONE);
            activity.loadInventories();
            Toast.makeText(activity, "Zatwierdzono inwentaryzację.", Toast.LENGTH_SHORT).show();
        }
        else if(response.body() != null && response.body().get(0).getERR() == 1){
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
