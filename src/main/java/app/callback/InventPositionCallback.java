/*
 * Handles the server check for one inventory position. A non-empty Pozycja list lets the activity
 * go on with processPosition for the code and amount given at construction. An empty list or a
 * failed call shows a save error toast, and the progress bar is hidden on every path.
 */
package app.callback;

import android.view.View;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.InventActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class InventPositionCallback implements Callback<List<Pozycja>> {
    public final InventActivity.PositionListener owner;
    /**
     * code and amount are only carried through to processPosition; the reply's own Pozycja
     * contents are never read.
     */
    public final String code;
    public final Double amount;

    public InventPositionCallback(InventActivity.PositionListener owner, String code, Double amount) {
        this.owner = owner;
        this.code = code;
        this.amount = amount;
    }

    @Override
    public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
        owner.activity.progressBar.setVisibility(View.GONE);
        // A null body does nothing beyond hiding the progress bar: no toast and no processPosition
        // call.
        if (response.body() != null) {
            if (response.body().size() > 0) {
                owner.activity.processPosition(true, code, amount);
            } else {
                Toast.makeText(owner.activity, "Błąd podczas próby zapisu.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(Call<List<Pozycja>> call, Throwable t) {
        Toast.makeText(owner.activity, "Błąd podczas próby zapisu.", Toast.LENGTH_SHORT).show();
        owner.activity.progressBar.setVisibility(View.GONE);
    }
}
