/*
 * Handles the server's reply to cancelling a document's changes in DocumentsActivity. A first
 * Status with ERR 0 hides the loading bar, shows a toast and reloads the current documents; any
 * other reply, and a network failure, show an error toast and hide the bar.
 */
package app.callback;

import android.view.View;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.DocumentsActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class DocumentCancelCallback implements Callback<List<Status>> {

    public final DocumentsActivity activity;

    public DocumentCancelCallback(DocumentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        // Only the first element of the body is read: ERR 0 counts as success, and any other value
        // goes to the error branch.
        if (response.body() != null && response.body().get(0).getERR() == 0) {
            activity.loadingBar.setVisibility(View.GONE);
            Toast.makeText(activity, "Anulowano zmiany", Toast.LENGTH_SHORT).show();
            activity.loadActualDocuments();
        } else {
            Toast.makeText(activity, "Błąd podczas próby anulowania", Toast.LENGTH_SHORT).show();
            activity.loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(Call<List<Status>> call, Throwable t) {
        Toast.makeText(activity, "Błąd podczas próby anulowania", Toast.LENGTH_SHORT).show();
        activity.loadingBar.setVisibility(View.GONE);
    }
}
