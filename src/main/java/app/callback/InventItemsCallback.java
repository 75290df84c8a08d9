/*
 * Fills the inventory screen's item list from a search reply. The adapter's contents are replaced
 * by the returned Towar list and the list progress bar is hidden. A null body goes to onFailure,
 * which empties the list instead.
 */
package app.callback;

import android.view.View;

import com.galvador.mdocdemo.Data.Towar;
import com.galvador.mdocdemo.InventActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class InventItemsCallback implements Callback<List<Towar>> {
    public final InventActivity activity;

    public InventItemsCallback(InventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Towar>> call, Response<List<Towar>> response) {
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        // Clearing before addAll replaces old results rather than appending to them, so an empty
        // reply leaves the list empty.
        activity.towarAdapter.clear();
        activity.towarAdapter.addAll(response.body());
        activity.towarAdapter.notifyDataSetChanged();
        activity.listProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<List<Towar>> call, Throwable t) {
        // Clearing here stops results from an earlier search from showing after a failed one.
        activity.listProgressBar.setVisibility(View.GONE);
        activity.towarAdapter.clear();
        activity.towarAdapter.notifyDataSetChanged();
    }
}
