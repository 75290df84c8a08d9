/*
 * Fills the product list of a dialog in ProdOrderActivity from the server's reply. A body replaces
 * the adapter's contents and hides the dialog's loading bar. A null body, or a network failure,
 * empties the adapter and hides the bar instead, so earlier products are not left on screen.
 */
package app.callback;

import android.view.View;

import com.galvador.mdocdemo.Data.Towar;
import com.galvador.mdocdemo.ProdOrderActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class ProdOrderProductsCallback implements Callback<List<Towar>> {

    public final ProdOrderActivity activity;

    public ProdOrderProductsCallback(ProdOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Towar>> call, Response<List<Towar>> response) {
        // A null body is handled exactly like a network failure, which clears the adapter.
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        // Wyczyszczenie listy towarów i zresetowanie adaptera
        activity.towarAdapter.clear();
        // Dodajemy nowe towary do listy
        activity.towarAdapter.addAll(response.body());
        // The notify call runs after both clear and addAll, so the list redraws once with the new
        // contents.
        activity.towarAdapter.notifyDataSetChanged();
        activity.dialogLoadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<List<Towar>> call, Throwable t) {
        // The bar is hidden before clearing, so the user sees the empty list once loading ends.
        activity.dialogLoadingBar.setVisibility(View.GONE);
        activity.towarAdapter.clear();
        activity.towarAdapter.notifyDataSetChanged();
    }
}
