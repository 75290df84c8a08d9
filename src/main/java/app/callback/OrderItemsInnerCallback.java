/*
 * Does the same job as OrderItemsCallback for searches started by OrderActivity.ItemsLoader, which
 * supplies the activity as parent.activity. A Towar list fills productAdapter and hides the dialog
 * progress bar. A failure or a null body hides the bar and leaves productAdapter empty.
 */
package app.callback;

import android.view.View;

import com.galvador.mdocdemo.Data.Towar;
import com.galvador.mdocdemo.OrderActivity.ItemsLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class OrderItemsInnerCallback implements Callback<List<Towar>> {
    public final ItemsLoader parent;

    public OrderItemsInnerCallback(ItemsLoader parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(Call<List<Towar>> call, Response<List<Towar>> response) {
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        // Replaces the adapter contents rather than appending; a null body never reaches addAll.
        parent.activity.productAdapter.clear();
        parent.activity.productAdapter.addAll(response.body());
        parent.activity.productAdapter.notifyDataSetChanged();
        parent.activity.dialogProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<List<Towar>> call, Throwable t) {
        parent.activity.dialogProgressBar.setVisibility(View.GONE);
        // Cleared on failure so the dialog does not keep rows from an earlier query.
        parent.activity.productAdapter.clear();
        parent.activity.productAdapter.notifyDataSetChanged();
    }
}
