/*
 * Reacts to the server's answer to a cancel request from OrderActivity: on success it hides the
 * progress bar and leaves the screen, otherwise it shows an error toast; both failure paths hide
 * the bar too.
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

public class OrderCancelNavigateCallback implements Callback<List<Status>> {

    public final OrderActivity activity;

    public OrderCancelNavigateCallback(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        // Success needs a non-null body whose first Status has ERR 0; an empty list would make
        // get(0) throw.
        if (response.body() != null && response.body().get(0).getERR() == 0) {
            activity.progressBar.setVisibility(View.GONE);

            Toast.makeText(activity, "Anulowano zmiany", Toast.LENGTH_SHORT).show();
            // A counter below 100 (for example 42) returns to MainActivity and clears the
            // activities above it. A counter of 100 or more resets hasChanges and then goes back
            // instead.
            if (activity.counter < 100) {
                Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else {
                activity.hasChanges = false;
                activity.onBackPressed();
            }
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
