/*
 * Fills AddingProduct's found-items adapter with the Towar list returned by a search and hides the
 * dialog's loading bar. On failure, including a null body, it hides the bar and empties the
 * adapter, so results from an earlier search do not stay visible.
 */
package app.callback;

import android.view.View;

import com.galvador.mdocdemo.AddingProduct;
import com.galvador.mdocdemo.Data.Towar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class AddingProductItemsCallback implements Callback<List<Towar>> {

    public final AddingProduct activity;

    public AddingProductItemsCallback(AddingProduct activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Towar>> call, Response<List<Towar>> response) {
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        // Cleared first so results replace the old ones; a null body went to onFailure above.
        activity.foundItemsAdapter.clear();
        activity.foundItemsAdapter.addAll(response.body());
        // Tells the list view bound to the adapter to redraw with the new contents.
        activity.foundItemsAdapter.notifyDataSetChanged();
        activity.dialogLoadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<List<Towar>> call, Throwable t) {
        activity.dialogLoadingBar.setVisibility(View.GONE);
        activity.foundItemsAdapter.clear();
        activity.foundItemsAdapter.notifyDataSetChanged();
    }
}
