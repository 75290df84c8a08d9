package app.callback;

import android.view.View;

import com.galvador.mdocdemo.Data.Towar;
import com.galvador.mdocdemo.OrderActivity.ItemsLoader;

import i.b;
import i.d_2;
import i.l;

import java.util.List;

/**
 * Same handling as OrderItemsCallback, but it reaches the activity through the ItemsLoader it was
 * given.
 */
public class OrderItemsInnerCallback implements d_2<List<Towar>> {
    public final ItemsLoader parent;

    public OrderItemsInnerCallback(ItemsLoader parent) {
        this.parent = parent;
    }

    @Override
    public void b(b<List<Towar>> call, l<List<Towar>> response) {
        // Replaces the adapter contents rather than appending; a null body throws at addAll.
        parent.activity.productAdapter.clear();
        parent.activity.productAdapter.addAll(response.a());
        parent.activity.productAdapter.notifyDataSetChanged();
        parent.activity.dialogProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void a(b<List<Towar>> call, Throwable t) {
        // On failure the bar is hidden and the list emptied so stale items do not remain.
        parent.activity.dialogProgressBar.setVisibility(View.GONE);
        parent.activity.productAdapter.clear();
        parent.activity.productAdapter.notifyDataSetChanged();
    }
}
