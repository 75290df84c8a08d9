/*
 * Loads a product search result into OrderActivity's productAdapter and hides the dialog progress
 * bar. The adapter is cleared before adding, so each reply replaces the previous result. On
 * failure, including a null body, it hides the bar and empties the adapter.
 */
package app.callback;

import android.view.View;

import com.galvador.mdocdemo.Data.Towar;
import com.galvador.mdocdemo.OrderActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class OrderItemsCallback implements Callback<List<Towar>> {
    public final OrderActivity activity;

    public OrderItemsCallback(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Towar>> call, Response<List<Towar>> response) {
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        // Clearing first replaces the list instead of appending to it; a null body never reaches
        // addAll.
        activity.productAdapter.clear();
        activity.productAdapter.addAll(response.body());
        activity.productAdapter.notifyDataSetChanged();
        activity.dialogProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<List<Towar>> call, Throwable t) {
        activity.dialogProgressBar.setVisibility(View.GONE);
        // Emptying on failure keeps rows from an earlier search from staying on screen.
        activity.productAdapter.clear();
        activity.productAdapter.notifyDataSetChanged();
    }
}
