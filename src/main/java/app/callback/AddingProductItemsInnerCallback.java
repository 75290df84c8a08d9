/*
 * Does the same job as AddingProductItemsCallback, but is owned by an AddingProduct.ItemsLoader
 * and reaches the activity through parent.activity. A Towar list replaces the found-items adapter
 * contents and hides the dialog loading bar. A failure or a null body empties the adapter and
 * hides the bar.
 */
package app.callback;

import android.view.View;

import com.galvador.mdocdemo.AddingProduct.ItemsLoader;
import com.galvador.mdocdemo.Data.Towar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class AddingProductItemsInnerCallback implements Callback<List<Towar>> {

    public final ItemsLoader parent;

    public AddingProductItemsInnerCallback(ItemsLoader parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(Call<List<Towar>> call, Response<List<Towar>> response) {
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        // Replaces rather than appends; a null body went to onFailure above.
        parent.activity.foundItemsAdapter.clear();
        parent.activity.foundItemsAdapter.addAll(response.body());
        parent.activity.foundItemsAdapter.notifyDataSetChanged();
        parent.activity.dialogLoadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<List<Towar>> call, Throwable t) {
        parent.activity.dialogLoadingBar.setVisibility(View.GONE);
        // Clearing on failure leaves an empty list rather than results from an earlier search.
        parent.activity.foundItemsAdapter.clear();
        parent.activity.foundItemsAdapter.notifyDataSetChanged();
    }
}
