/*
 * Handles the server's reply to a scanned inventory item, acting on the activity reached through
 * owner.grandparent.parent. If the first returned Pozycja has ERR 1, the inputs are cleared and
 * the server's message is shown. Otherwise hasChanges is set, positions is updated through
 * indexOfPosition, filteredPositions is aliased to it and the filter is rerun. scanBusy is
 * released only by the final assignment in onResponse, or by onFailure.
 */
package app.callback;

import android.view.View;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.InventActivity.InventScanNestedOwner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class InventScanNestedCallback implements Callback<List<Pozycja>> {

    public final InventScanNestedOwner owner;

    public InventScanNestedCallback(InventScanNestedOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
        // Hiding the bar before branching means no branch below needs to hide it.
        owner.grandparent.parent.activity.loadingBar.setVisibility(View.GONE);
        if (response.body() != null) {
            // A non-null but empty body takes the failure path, which resets scanBusy.
            if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
            // Only the first element of the reply is used.
            Pozycja newPos = response.body().get(0);

            // This branch does not clear scanBusy itself; that happens after the if block.
            if (newPos.getERR() == 1) {
                owner.grandparent.parent.activity.scanEdit.setText("");
                owner.grandparent.parent.activity.quantityEdit.setText("");
                owner.grandparent.parent.activity.scanEdit.requestFocus();

                Toast.makeText(owner.grandparent.parent.activity, newPos.getMSG(), Toast.LENGTH_SHORT).show();
            } else {
                owner.grandparent.parent.activity.hasChanges = true;
                Toast.makeText(owner.grandparent.parent.activity, "Pomyślnie dodano. Zeskanuj kolejny towar...", Toast.LENGTH_SHORT).show();
                owner.grandparent.parent.activity.scanEdit.setText("");
                owner.grandparent.parent.activity.quantityEdit.setText("");
                owner.grandparent.parent.activity.scanEdit.requestFocus();

                // An index of -1 adds the item, and any other index replaces the existing entry.
                int index = owner.grandparent.parent.activity.indexOfPosition(newPos);
                if (index == -1) {
                    owner.grandparent.parent.activity.positions.add(newPos);
                } else {
                    owner.grandparent.parent.activity.positions.set(index, newPos);
                }
                // positions and filteredPositions become one shared list, not a copy.
                owner.grandparent.parent.activity.filteredPositions = owner.grandparent.parent.activity.positions;
                if (!owner.grandparent.parent.activity.filterReady) {
                    owner.grandparent.parent.activity.getFilter().filter("0");
                } else {
                    owner.grandparent.parent.activity.getFilter().filter("100");
                }
            }
        }
        // This is the single point in onResponse that releases scanBusy, for every branch
        // including a null body.
        owner.grandparent.parent.activity.scanBusy = false;
    }

    @Override
    public void onFailure(Call<List<Pozycja>> call, Throwable t) {
        // Unlike the sibling scan handlers, onFailure here leaves the scan and quantity fields
        // untouched and only reports the error, releases scanBusy and hides the bar.
        Toast.makeText(owner.grandparent.parent.activity, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();

        owner.grandparent.parent.activity.scanBusy = false;
        owner.grandparent.parent.activity.loadingBar.setVisibility(View.GONE);
    }
}
