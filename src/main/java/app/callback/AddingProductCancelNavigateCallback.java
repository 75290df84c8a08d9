/*
 * Handles the reply to cancelling an AddingProduct document and picks where to go next. On ERR 0
 * in the first Status it hides the loading bar and shows a toast. It then opens MainActivity when
 * the activity's counter is below 100, or else clears changed and goes back. Other replies and
 * failures show an error toast and hide the bar.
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

public class AddingProductCancelNavigateCallback implements Callback<List<Status>> {

    public final AddingProduct activity;

    public AddingProductCancelNavigateCallback(AddingProduct activity)
    {
        this.activity = activity;
    }
    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        if(response.body() != null && response.body().get(0).getERR() == 0) {
            activity.loadingBar.setVisibility(View.GONE);
            Toast.makeText(activity, "Anulowano zmiany", Toast.LENGTH_SHORT).show();
            // Example: counter 42 opens MainActivity and leaves changed as it was; counter 100 or
            // more takes the back path.
            if(activity.counter < 100){
                Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else {
                // changed is set to false first, so it is already false when onBackPressed runs.
                activity.changed = false;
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
