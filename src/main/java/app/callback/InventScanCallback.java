/*
 * Handles the server's reply to a scanned inventory item, acting on the activity reached through
 * owner.parent. If the first returned Pozycja has ERR 1, the inputs are cleared and the server's
 * message is shown. Otherwise the activity is marked as changed, the item is merged into positions
 * by indexOfPosition, filteredPositions is pointed at that same list and the filter is rerun. Each
 * outcome handled here clears scanBusy, so the next scan can be sent.
 */
package app.callback;

import android.view.View;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.InventActivity.InventScanOwner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class InventScanCallback implements Callback<List<Pozycja>> {

    public final InventScanOwner owner;

    public InventScanCallback(InventScanOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
        owner.parent.activity.loadingBar.setVisibility(View.GONE);
        if (response.body() != null) {
            // A non-null but empty body takes the failure path, which resets scanBusy.
            if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
            // Only the first element is used, and any later elements are ignored.
            Pozycja newPos = response.body().get(0);

            if (newPos.getERR() == 1) {
                owner.parent.activity.scanEdit.setText("");
                owner.parent.activity.quantityEdit.setText("");
                owner.parent.activity.scanEdit.requestFocus();
                owner.parent.activity.loadingBar.setVisibility(View.GONE);
                owner.parent.activity.scanBusy = false;

                Toast.makeText(owner.parent.activity, newPos.getMSG(), Toast.LENGTH_SHORT).show();
            } else {
                owner.parent.activity.hasChanges = true;
                Toast.makeText(owner.parent.activity, "Pomyślnie dodano. Zeskanuj kolejny towar...", Toast.LENGTH_SHORT).show();
                owner.parent.activity.scanEdit.setText("");
                owner.parent.activity.quantityEdit.setText("");
                owner.parent.activity.scanEdit.requestFocus();
                owner.parent.activity.loadingBar.setVisibility(View.GONE);
                owner.parent.activity.scanBusy = false;
                // An index of -1 means no position matched, so the item is appended. Any other
                // index is replaced in place, so a rescanned item updates its existing entry
                // instead of adding a duplicate.
                int index = owner.parent.activity.indexOfPosition(newPos);
                if (index == -1) {
                    owner.parent.activity.positions.add(newPos);
                } else {
                    owner.parent.activity.positions.set(index, newPos);
                }

                // This assigns the same list object, not a copy, so later changes to positions
                // also show in filteredPositions.
                owner.parent.activity.filteredPositions = owner.parent.activity.positions;
                // The filter is rerun with "0" while filterReady is false and with "100" once it
                // is true.
                if (!owner.parent.activity.filterReady) {
                    owner.parent.activity.getFilter().filter("0");
                } else {
                    owner.parent.activity.getFilter().filter("100");
                }
            }
        }
        // This is the only reset of scanBusy when the body is null, because that case has no
        // branch of its own.
        owner.parent.activity.scanBusy = false;
    }

    @Override
    public void onFailure(Call<List<Pozycja>> call, Throwable t) {
        Toast.makeText(owner.parent.activity, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();

        owner.parent.activity.scanEdit.setText("");
        owner.parent.activity.quantityEdit.setText("");
        owner.parent.activity.scanEdit.requestFocus();
        owner.parent.activity.loadingBar.setVisibility(View.GONE);
        owner.parent.activity.scanBusy = false;
    }
}
