/*
 * Fills the item search list on the item info screen from the returned Towar list and hides the
 * progress bar. A null body is treated as a failure, which empties both the list and the info
 * text.
 */
package app.callback;

import android.view.View;

import com.galvador.mdocdemo.Data.Towar;
import com.galvador.mdocdemo.TowarInfoActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class TowarInfoListCallback implements Callback<List<Towar>> {
    public final TowarInfoActivity activity;

    public TowarInfoListCallback(TowarInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Towar>> call, Response<List<Towar>> response) {
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        activity.towarAdapter.clear();
        activity.towarAdapter.addAll(response.body());
        activity.towarAdapter.notifyDataSetChanged();
        activity.progressBar.setVisibility(View.GONE);
        // Only an empty result clears infoText; a non-empty one leaves the text from the last
        // shown item in place.
        if (response.body().size() == 0) {
            activity.infoText.setText("");
        }
    }

    @Override
    public void onFailure(Call<List<Towar>> call, Throwable t) {
        // Clearing both the list and infoText keeps a failed search from showing results or
        // details left over from an earlier one.
        activity.progressBar.setVisibility(View.GONE);
        activity.towarAdapter.clear();
        activity.towarAdapter.notifyDataSetChanged();
        activity.infoText.setText("");
    }
}
