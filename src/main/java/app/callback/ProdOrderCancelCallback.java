/*
 * Handles the server's reply to cancelling a production order document. If the first Status has
 * ERR 0, it hides the loading bar, confirms with a toast, clears hasChanges and starts
 * MainActivity. Any other reply, and a network failure, show an error toast and hide the bar,
 * leaving the user on the order screen.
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

public class ProdOrderCancelCallback implements Callback<List<Status>> {

    public final ProdOrderActivity activity;

    public ProdOrderCancelCallback(ProdOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        // Only ERR of the first element decides success. Any non-zero value shows the same error
        // toast as a network failure.
        if (response.body() != null && response.body().get(0).getERR() == 0) {
            activity.loadingBar.setVisibility(View.GONE);
            Toast.makeText(activity, "Anulowano zmiany", Toast.LENGTH_SHORT).show();
            // hasChanges is reset before MainActivity is started.
            activity.hasChanges = false;
            Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in
            // the task, this screen included, instead of stacking a new copy on top.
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
