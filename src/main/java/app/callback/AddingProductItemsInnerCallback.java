package app.callback;

import android.view.View;

import com.galvador.mdocdemo.AddingProduct.ItemsLoader;
import com.galvador.mdocdemo.Data.Towar;

import i.b;
import i.d_2;
import i.l;

import java.util.List;

/**
 * Same as AddingProductItemsCallback, but the activity is reached through the ItemsLoader it was
 * given.
 */
public class AddingProductItemsInnerCallback implements d_2<List<Towar>> {

    public final ItemsLoader parent;

    public AddingProductItemsInnerCallback(ItemsLoader parent) {
        this.parent = parent;
    }

    @Override
    public void b(b<List<Towar>> call, l<List<Towar>> response) {
        // Replaces rather than appends; a null body throws at addAll.
        parent.activity.itemsAdapter.clear();
        parent.activity.itemsAdapter.addAll(response.a());
        parent.activity.itemsAdapter.notifyDataSetChanged();
        parent.activity.dialogLoadingBar.setVisibility(View.GONE);
    }

    @Override
    public void a(b<List<Towar>> call, Throwable t) {
        // On failure the bar is hidden and the list emptied so stale items are not shown.
        parent.activity.dialogLoadingBar.setVisibility(View.GONE);
        parent.activity.itemsAdapter.clear();
        parent.activity.itemsAdapter.notifyDataSetChanged();
    }
}
