/*
 * Handles the server's reply to a scanned production order item, acting on the activity through
 * owner.parent. Which inputs are reset depends on whether a dialog was passed: with one, the
 * dialog's quantity and item fields are cleared, and without one, the main scan fields are. On
 * success the item is merged into allPositions, positions is pointed at that same list, and the
 * filter is rerun. scanBusy is cleared at the end of onResponse and in onFailure.
 */
package app.callback;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.ProdOrderActivity.ProdOrderScanOwner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class ProdOrderScanCallback implements Callback<List<Pozycja>> {

    public final ProdOrderScanOwner owner;
    /**
     * The dialog is only tested for null, to choose which fields to reset; the code here never
     * shows or dismisses it.
     */
    public final AlertDialog dialog;

    public ProdOrderScanCallback(ProdOrderScanOwner owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
        if (response.body() != null) {
            // A non-null but empty body takes the failure path, which clears scanBusy.
            if (response.body().isEmpty()) { onFailure(call, new Throwable(response.message())); return; }
            Pozycja newPos = response.body().get(0);
            // On ERR 1 nothing is added, only the input fields are reset and the server's message
            // is shown.
            if (newPos.getERR() == 1) {

                if (dialog != null) {
                    owner.parent.activity.dialogQuantityEdit.setText("");
                    owner.parent.activity.dialogQuantityEdit.requestFocus();
                    owner.parent.activity.dialogItemEdit.setText("");
                } else {
                    owner.parent.activity.scanEdit.setText("");
                    // After an error, focus returns to scanEdit. After a success without a dialog,
                    // it goes to quantityEdit instead.
                    owner.parent.activity.scanEdit.requestFocus();
                }

                Toast.makeText(owner.parent.activity, newPos.getMSG(), Toast.LENGTH_SHORT).show();
            } else {
                owner.parent.activity.hasChanges = true;
                Toast.makeText(owner.parent.activity, "Pomyślnie dodano. Zeskanuj kolejny towar...", Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    owner.parent.activity.dialogQuantityEdit.setText("");
                    owner.parent.activity.dialogQuantityEdit.requestFocus();
                    owner.parent.activity.dialogItemEdit.setText("");
                } else {
                    owner.parent.activity.quantityEdit.setText("");
                    owner.parent.activity.scanEdit.setText("");
                    owner.parent.activity.quantityEdit.requestFocus();
                }
                // An index of -1 appends the item to allPositions, and any other index replaces
                // the matching entry.
                int index = owner.parent.activity.indexOfPosition(newPos);
                if (index == -1) {
                    owner.parent.activity.allPositions.add(newPos);
                } else {
                    owner.parent.activity.allPositions.set(index, newPos);
                }
                // positions becomes the same list object as allPositions, not a copy.
                owner.parent.activity.positions = owner.parent.activity.allPositions;
                // The filter is run with "0" before filterReady is set and with "100" afterwards.
                if (!owner.parent.activity.filterReady) {
                    owner.parent.activity.getFilter().filter("0");
                } else {
                    owner.parent.activity.getFilter().filter("100");
                }
            }
        }
        // This one assignment releases scanBusy for every onResponse branch, a null body included.
        owner.parent.activity.scanBusy = false;
    }

    @Override
    public void onFailure(Call<List<Pozycja>> call, Throwable t) {
        // onFailure leaves the input fields and focus unchanged and only reports the error and
        // releases scanBusy.
        Toast.makeText(owner.parent.activity, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();

        owner.parent.activity.scanBusy = false;
    }
}
