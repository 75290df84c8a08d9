/*
 * Handles the reply to cancelling changes to an order in OrderActivity. ERR 0 in the first Status
 * hides the progress bar, shows a toast, clears hasChanges and returns to MainActivity. A null
 * body, any other ERR or a failed request shows an error toast and hides the progress bar.
 */
package app.callback;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.MainActivity;
import com.galvador.mdocdemo.OrderActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class OrderCancelCallback implements Callback<List<Status>>{
    public final OrderActivity activity;

    public OrderCancelCallback(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        if (response.body() != null && response.body().get(0).getERR() == 0) {
            activity.progressBar.setVisibility(View.GONE);
            Toast.makeText(activity, "Anulowano zmiany", Toast.LENGTH_SHORT).show();
            // hasChanges is reset only on success; on error it keeps its value.
            activity.hasChanges = false;
            Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
            // CLEAR_TOP reuses a MainActivity already in the task and removes the activities above
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "Błąd podczas próby anulowania dokumentu", Toast.LENGTH_SHORT).show();
            activity.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(Call<List<Status>> call, Throwable t) {
        Toast.makeText(activity, "Błąd podczas próby anulowania dokumentu", Toast.LENGTH_SHORT).show();
        activity.progressBar.setVisibility(View.GONE);
    }
}
