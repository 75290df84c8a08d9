/*
 * Handles the server's reply after an inventory entry is saved, and reaches the activity through
 * owner.parent. The loading bar is hidden first on every response. A non-empty list hands the
 * values captured at construction back to saveScan(false, code, amount), an empty list shows an
 * error toast, and a null body does nothing more.
 */
package app.callback;

import android.view.View;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.InventActivity.InventSaveOwner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class InventSaveCallback implements Callback<List<Pozycja>> {

    public final InventSaveOwner owner;
    /**
     * code and amount are stored until the reply arrives and are then passed unchanged to
     * saveScan.
     */
    public final String code;
    public final Double amount;

    public InventSaveCallback(InventSaveOwner owner, String code, Double amount) {
        this.owner = owner;
        this.code = code;
        this.amount = amount;
    }

    @Override
    public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
        owner.parent.activity.loadingBar.setVisibility(View.GONE);

        if (response.body() != null) {
            if (response.body().size() > 0) {
                owner.parent.activity.saveScan(false, code, amount);
            } else {
                Toast.makeText(owner.parent.activity, "Błąd podczas próby zapisu.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(Call<List<Pozycja>> call, Throwable t) {
        Toast.makeText(owner.parent.activity, "Błąd podczas próby zapisu.", Toast.LENGTH_SHORT).show();
        owner.parent.activity.loadingBar.setVisibility(View.GONE);
    }
}
