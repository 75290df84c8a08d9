/*
 * Handles the server's reply to a scanned production order item, acting on the activity through
 * owner.grandparent.parent. The loading bar is hidden first. If the first returned Pozycja has ERR
 * 1, the quantity and scan fields are cleared and the server's message is shown. Otherwise
 * hasChanges is set, the item is merged into allPositions, positions is aliased to it and the
 * filter is rerun. Both branches, a null body and onFailure all reset the inputs where they apply
 * and release scanBusy.
 */
package app.callback;

import android.view.View;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.ProdOrderActivity.ProdOrderScanNestedOwner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class ProdOrderScanNestedCallback implements Callback<List<Pozycja>> {

    public final ProdOrderScanNestedOwner owner;

    public ProdOrderScanNestedCallback(ProdOrderScanNestedOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
        // Hiding the bar up front covers a null body, which has no branch of its own. The later
        // hide calls in each branch repeat this step.
        owner.grandparent.parent.activity.loadingBar.setVisibility(View.GONE);
        if (response.body() != null) {
            // A non-null but empty body takes the failure path, which clears scanBusy.
            if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
            // Only the first element is used, and any others in the list are ignored.
            Pozycja newPos = response.body().get(0);
            if (newPos.getERR() == 1) {
                owner.grandparent.parent.activity.quantityEdit.setText("");
                owner.grandparent.parent.activity.scanEdit.setText("");
                // Focus goes back to quantityEdit rather than scanEdit, both after an error and
                // after a success.
                owner.grandparent.parent.activity.quantityEdit.requestFocus();
                owner.grandparent.parent.activity.loadingBar.setVisibility(View.GONE);
                owner.grandparent.parent.activity.scanBusy = false;

                Toast.makeText(owner.grandparent.parent.activity, newPos.getMSG(), Toast.LENGTH_SHORT).show();
            } else {
                owner.grandparent.parent.activity.hasChanges = true;
                Toast.makeText(owner.grandparent.parent.activity, "Pomyślnie dodano. Zeskanuj kolejny towar...", Toast.LENGTH_SHORT).show();
                owner.grandparent.parent.activity.quantityEdit.setText("");
                owner.grandparent.parent.activity.scanEdit.setText("");
                owner.grandparent.parent.activity.quantityEdit.requestFocus();
                owner.grandparent.parent.activity.loadingBar.setVisibility(View.GONE);
                owner.grandparent.parent.activity.scanBusy = false;

                // An index of -1 appends the item to allPositions, and any other index replaces
                // the existing entry, so rescanning updates it.
                int index = owner.grandparent.parent.activity.indexOfPosition(newPos);
                if (index == -1) {
                    owner.grandparent.parent.activity.allPositions.add(newPos);
                } else {
                    owner.grandparent.parent.activity.allPositions.set(index, newPos);
                }
                // This assigns the same list object, so positions shows every later change made to
                // allPositions.
                owner.grandparent.parent.activity.positions = owner.grandparent.parent.activity.allPositions;
                // The filter is run with "0" while filterReady is false and with "100" once it is
                // true.
                if (!owner.grandparent.parent.activity.filterReady) {
                    owner.grandparent.parent.activity.getFilter().filter("0");
                } else {
                    owner.grandparent.parent.activity.getFilter().filter("100");
                }
            }
        }
        // This repeats the release already done in both branches, and it is the only release for a
        // null body.
        owner.grandparent.parent.activity.scanBusy = false;
    }

    @Override
    public void onFailure(Call<List<Pozycja>> call, Throwable t) {
        // Unlike the non-nested scan handler, the failure path also clears both inputs, refocuses
        // quantityEdit and hides the loading bar before releasing scanBusy.
        Toast.makeText(owner.grandparent.parent.activity, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();

        owner.grandparent.parent.activity.quantityEdit.setText("");
        owner.grandparent.parent.activity.scanEdit.setText("");
        owner.grandparent.parent.activity.quantityEdit.requestFocus();
        owner.grandparent.parent.activity.loadingBar.setVisibility(View.GONE);
        owner.grandparent.parent.activity.scanBusy = false;
    }
}
