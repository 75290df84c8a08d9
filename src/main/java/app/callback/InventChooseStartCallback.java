/*
 * Handles the reply to starting an inventory from the choice screen. On ERR 0 in the first Status
 * it opens InventActivity; another ERR shows the server's MSG as a toast, and an error code of 2
 * or 3 finishes the activity. Every onResponse path that has a body, and onFailure too, ends by
 * hiding the loading bar.
 */
package app.callback;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.InventActivity;
import com.galvador.mdocdemo.InventChooseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class InventChooseStartCallback implements Callback<List<Status>> {
    public final InventChooseActivity activity;

    public InventChooseStartCallback(InventChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        // The regular result is handled only when reading the error code throws
        try {
            if (response.body().get(0).getErrorCode() == 2 || response.body().get(0).getErrorCode() == 3) {
                Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                activity.finish();
            }
        } catch (Exception e) {
            if (response.body().get(0).getERR() == 0) {
                Intent intent = new Intent(activity, InventActivity.class);
                // InventActivity receives only this one extra, the key "activity" with the value
                // "inv_search".
                intent.putExtra("activity", "inv_search");
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, response.body().get(0).getMSG(), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on every onResponse path that has a body, the finish path included.
        activity.loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<List<Status>> call, Throwable t) {
        // No toast here: a failed start or a null body only clears the loading bar, leaving the
        // user on the choice screen.
        activity.loadingBar.setVisibility(View.GONE);
    }
}
