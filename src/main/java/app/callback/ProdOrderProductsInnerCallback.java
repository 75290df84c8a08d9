/*
 * Fills a dialog's product list from the server's reply, acting on ProdOrderActivity through
 * owner.activity. On a body, the adapter is cleared, refilled with every returned Towar and
 * notified, and then the dialog's loading bar is hidden. On a null body or a network failure, the
 * bar is hidden and the adapter is emptied.
 */
package app.callback;

import android.view.View;

import com.galvador.mdocdemo.Data.Towar;
import com.galvador.mdocdemo.ProdOrderActivity.ProdOrderProductsOwner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class ProdOrderProductsInnerCallback implements Callback<List<Towar>> {

    public final ProdOrderProductsOwner owner;

    public ProdOrderProductsInnerCallback(ProdOrderProductsOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<List<Towar>> call, Response<List<Towar>> response) {
        // A null body goes to onFailure, so the list ends up empty rather than keeping older
        // results.
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        // Wyczyszczenie listy towarów i zresetowanie adaptera
        owner.activity.towarAdapter.clear();
        // Dodajemy nowe towary do listy
        owner.activity.towarAdapter.addAll(response.body());
        owner.activity.towarAdapter.notifyDataSetChanged();
        owner.activity.dialogLoadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<List<Towar>> call, Throwable t) {
        owner.activity.dialogLoadingBar.setVisibility(View.GONE);
        owner.activity.towarAdapter.clear();
        owner.activity.towarAdapter.notifyDataSetChanged();
    }
}
