/*
 * Shows details for one item. The item search list is emptied and the list view is switched to the
 * stock adapter. The info text gets the first Info entry's long description with net and gross
 * prices, and the stock adapter is filled from the Stan list. The progress bar is hidden after
 * every response, while a failed call only hides it and shows a toast.
 */
package app.callback;

import android.view.View;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.TowarInfo;
import com.galvador.mdocdemo.TowarInfoActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TowarInfoCallback implements Callback<TowarInfo> {
    public final TowarInfoActivity activity;

    public TowarInfoCallback(TowarInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<TowarInfo> call, Response<TowarInfo> response) {
        // The switch to stanAdapter happens before the body is checked. Even a null body therefore
        // leaves the list showing stock rows, which keep whatever they held before.
        activity.towarAdapter.clear();
        activity.towarAdapter.notifyDataSetChanged();
        activity.listView.setAdapter(activity.stanAdapter);
        if (response.body() != null) {
            if (response.body().getInfo().size() > 0) {
                // Only the first Info entry is used, and both prices go through the activity's
                // priceFormat. The result is a description line followed by a second line with the
                // net and gross prices.
                activity.infoText.setText(String.format("%s\nCena netto: %s Cena brutto: %s", ((TowarInfo.Info) response.body().getInfo().get(0)).getDescr_Long(), activity.priceFormat.format(((TowarInfo.Info) response.body().getInfo().get(0)).getCenaNet()), activity.priceFormat.format(((TowarInfo.Info) response.body().getInfo().get(0)).getCenaBrt())));
            } else {
                activity.infoText.setText("Brak informacji o towarze");
            }
            if (response.body().getStan().size() > 0) {
                activity.stanAdapter.clear();
                activity.stanAdapter.addAll(response.body().getStan());
                activity.stanAdapter.notifyDataSetChanged();
            } else {
                activity.stanAdapter.clear();
                activity.stanAdapter.notifyDataSetChanged();
            }
        }
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<TowarInfo> call, Throwable t) {
        activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(activity, "Błąd.", Toast.LENGTH_SHORT).show();
    }
}
