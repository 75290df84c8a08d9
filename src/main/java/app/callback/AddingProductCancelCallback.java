/*
 * Handles the server's reply to cancelling a document in AddingProduct. An ERR of 0 in the first
 * Status hides the loading bar, shows a toast, clears the activity's changed flag and returns to
 * MainActivity. Any other reply, or a failed request, shows an error toast and hides the bar.
 */
package app.callback;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.galvador.mdocdemo.AddingProduct;
import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.MainActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class AddingProductCancelCallback implements Callback<List<Status>> {
    public final AddingProduct activity;

    public AddingProductCancelCallback(AddingProduct activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        // Only the first Status in the list is read; a null body or an ERR other than 0 falls to
        // the else branch.
        if (response.body() != null && response.body().get(0).getERR() == 0) {
            activity.loadingBar.setVisibility(View.GONE);
            Toast.makeText(activity, "Anulowano zmiany", Toast.LENGTH_SHORT).show();
            activity.changed = false;
            Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
            // CLEAR_TOP makes Android reuse a MainActivity already in the task and close the
            // activities above it, instead of stacking a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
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
