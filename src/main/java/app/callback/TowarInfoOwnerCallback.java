/*
 * Does the same list refresh as the activity-bound item info list callback, but reaches
 * TowarInfoActivity through the SearchListener's activity field. A returned Towar list replaces
 * the search results and hides the progress bar, and an empty list also clears infoText.
 */
package app.callback;

import android.view.View;

import com.galvador.mdocdemo.Data.Towar;
import com.galvador.mdocdemo.TowarInfoActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class TowarInfoOwnerCallback implements Callback<List<Towar>> {
    public final TowarInfoActivity.SearchListener owner;

    public TowarInfoOwnerCallback(TowarInfoActivity.SearchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<List<Towar>> call, Response<List<Towar>> response) {
        // A null body falls through to onFailure and so gets the fuller reset below.
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        owner.activity.towarAdapter.clear();
        owner.activity.towarAdapter.addAll(response.body());
        owner.activity.towarAdapter.notifyDataSetChanged();
        owner.activity.progressBar.setVisibility(View.GONE);
        if (response.body().size() == 0) {
            owner.activity.infoText.setText("");
        }
    }

    @Override
    public void onFailure(Call<List<Towar>> call, Throwable t) {
        // Unlike the activity-bound variant, failure here also empties stanAdapter, so no stock
        // rows remain from the previously shown item.
        owner.activity.progressBar.setVisibility(View.GONE);
        owner.activity.towarAdapter.clear();
        owner.activity.towarAdapter.notifyDataSetChanged();
        owner.activity.infoText.setText("");
        owner.activity.stanAdapter.clear();
        owner.activity.stanAdapter.notifyDataSetChanged();
    }
}
