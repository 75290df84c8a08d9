/*
 * Handles the reply to cancelling a production order document and leaves the screen on success.
 * ERR 0 in the first Status hides the loading bar, shows a cancel toast and navigates according to
 * the activity's selectedIndex. Any other ERR, a null body or a failed call shows an error toast,
 * hides the loading bar and keeps the user on the screen.
 */
package app.callback;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.MainActivity;
import com.galvador.mdocdemo.ProdOrderActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class ProdOrderCancelNavigateCallback implements Callback<List<Status>> {
    public final ProdOrderActivity activity;

    public ProdOrderCancelNavigateCallback(ProdOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        if (response.body() != null && response.body().get(0).getERR() == 0) {
            activity.loadingBar.setVisibility(View.GONE);
            Toast.makeText(activity, "Anulowano zmiany", Toast.LENGTH_SHORT).show();
            // Below 100, for example 0, MainActivity is brought forward with
            // FLAG_ACTIVITY_CLEAR_TOP. At 100 or above, hasChanges is cleared first and
            // onBackPressed returns to the previous screen.
            if (activity.selectedIndex < 100) {
                Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else {
                activity.hasChanges = false;
                activity.onBackPressed();
            }
        } else {
            Toast.makeText(activity, "Błąd podczas próby anulowania dokumentu", Toast.LENGTH_SHORT).show();
            activity.loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(Call<List<Status>> call, Throwable t) {
        Toast.makeText(activity, "Błąd podczas próby anulowania dokumentu", Toast.LENGTH_SHORT).show();
        activity.loadingBar.setVisibility(View.GONE);
    }
}
