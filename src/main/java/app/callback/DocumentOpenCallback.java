/*
 * Handles the server's reply when a document chosen from the DocumentsActivity list is opened; the
 * list position is supplied at construction. The first Status element decides the outcome. Error
 * code 2 or 3 closes the activity. ERR 0 makes the adapter item at that position the shared
 * selected document and opens AddingProduct or OrderActivity. Any other ERR shows the server
 * message. A network failure shows a fixed error toast.
 */
package app.callback;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galvador.mdocdemo.AddingProduct;
import com.galvador.mdocdemo.Data.Document;
import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.DocumentsActivity;
import com.galvador.mdocdemo.OrderActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class DocumentOpenCallback implements Callback<List<Status>> {

    public final DocumentsActivity activity;
    /**
     * Index into activity.documentAdapter, read only after a successful reply, so the adapter must
     * still hold the same items at that point.
     */
    public final int position;

    public DocumentOpenCallback(DocumentsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
        try {
            // Codes 2 and 3 end the activity; the log text marks them as a missing or expired
            // session.
            if (response.body().get(0).getErrorCode() == 2 ||
                    response.body().get(0).getErrorCode() == 3) {
                Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                activity.finish();
            }
        } catch (Exception e) {
            if (response.body() != null) {
                Status status = response.body().get(0);

                activity.loadingBar.setVisibility(View.GONE);

                if (status.getERR() == 0) {
                    Document.setSelectedDocument(activity.documentAdapter.getItem(position));

                    // A flag of 0 opens AddingProduct; any other value opens OrderActivity with an
                    // extra naming this screen as the caller.
                    if (Document.getSelectedDocument().getIs_ZM_to_MAG_Scan() == 0) {
                        Intent intent = new Intent(activity, AddingProduct.class);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, OrderActivity.class);
                        intent.putExtra("activity", "documents");
                        activity.startActivity(intent);
                    }
                } else {
                    Toast.makeText(activity, status.getMSG(), Toast.LENGTH_LONG).show();
                    activity.loadingBar.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onFailure(Call<List<Status>> call, Throwable t) {
        Toast.makeText(activity, "Błąd przy tworzeniu lub pobieraniu dokumentu", Toast.LENGTH_SHORT).show();
        activity.loadingBar.setVisibility(View.GONE);
    }
}
