/*
 * Does the same list refresh as the activity-bound item callback, but reaches InventActivity
 * through the SearchListener's activity field. A reply replaces the adapter's contents and hides
 * the list progress bar. A null body or a failed call empties the list.
 */
package app.callback;

import android.view.View;

import com.galvador.mdocdemo.Data.Towar;
import com.galvador.mdocdemo.InventActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class InventItemsOwnerCallback implements Callback<List<Towar>> {
    public final InventActivity.SearchListener owner;

    public InventItemsOwnerCallback(InventActivity.SearchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<List<Towar>> call, Response<List<Towar>> response) {
        // A null body is treated as a failure, so the adapter is cleared instead of keeping the
        // previous search's items.
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        owner.activity.towarAdapter.clear();
        owner.activity.towarAdapter.addAll(response.body());
        owner.activity.towarAdapter.notifyDataSetChanged();
        owner.activity.listProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<List<Towar>> call, Throwable t) {
        owner.activity.listProgressBar.setVisibility(View.GONE);
        owner.activity.towarAdapter.clear();
        owner.activity.towarAdapter.notifyDataSetChanged();
    }
}
