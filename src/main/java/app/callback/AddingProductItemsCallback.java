package app.callback;

import android.view.View;

import com.galvador.mdocdemo.AddingProduct;
import com.galvador.mdocdemo.Data.Towar;

import i.b;
import i.d_2;
import i.l;

import java.util.List;

/**
 * Replaces the AddingProduct item list with the server reply.
 */
public class AddingProductItemsCallback implements d_2<List<Towar>> {

    public final AddingProduct activity;

    public AddingProductItemsCallback(AddingProduct activity) {
        this.activity = activity;
    }

    @Override
    public void b(b<List<Towar>> call, l<List<Towar>> response) {
        // Cleared first so results replace the old ones; a null body throws at addAll.
        activity.itemsAdapter.clear();
        activity.itemsAdapter.addAll(response.a());
        activity.itemsAdapter.notifyDataSetChanged();
        activity.dialogLoadingBar.setVisibility(View.GONE);
    }

    @Override
    public void a(b<List<Towar>> call, Throwable t) {
        // On failure the list is emptied so old items do not look like current results.
        activity.dialogLoadingBar.setVisibility(View.GONE);
        activity.itemsAdapter.clear();
        activity.itemsAdapter.notifyDataSetChanged();
    }
}
