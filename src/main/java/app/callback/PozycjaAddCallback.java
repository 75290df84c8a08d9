/*
 * Handles the reply to adding a scanned item to an open inventory, and the first Pozycja decides
 * the outcome. ERR 1 shows its MSG and clears the inputs. Anything else marks the document
 * changed, merges the position into the activity's list and runs the filter again according to
 * showCompleted. The dialog field picks which inputs are reset, and isProcessing is released on
 * every outcome.
 */
package app.callback;

import android.widget.Toast;

import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.InventActivity;

import d.b.k.b;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class PozycjaAddCallback implements Callback<List<Pozycja>> {
    public final InventActivity.PositionListener.AddListener owner;
    /**
     * Only compared with null. Non-null selects dialogCodeInput and dialogQuantityInput for reset;
     * null selects codeInput and quantityInput.
     */
    public final b dialog;

    public PozycjaAddCallback(InventActivity.PositionListener.AddListener owner, b dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
        if (response.body() != null) {
            Pozycja newPos = response.body().get(0);

            // Any ERR other than 1 is handled as a successful add.
            if (newPos.getERR() == 1) {
                if (dialog != null) {
                    owner.parent.activity.dialogCodeInput.setText("");
                    owner.parent.activity.dialogCodeInput.requestFocus();
                    owner.parent.activity.dialogQuantityInput.setText("");
                } else {
                    owner.parent.activity.codeInput.setText("");
                    owner.parent.activity.quantityInput.setText("");
                    owner.parent.activity.codeInput.requestFocus();
                }
                Toast.makeText(owner.parent.activity, newPos.getMSG(), Toast.LENGTH_SHORT).show();
            } else {
                owner.parent.activity.hasChanges = true;
                Toast.makeText(owner.parent.activity, "Pomyślnie dodano. Zeskanuj kolejny towar...", Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    owner.parent.activity.dialogCodeInput.setText("");
                    owner.parent.activity.dialogCodeInput.requestFocus();
                    owner.parent.activity.dialogQuantityInput.setText("");
                } else {
                    owner.parent.activity.codeInput.setText("");
                    owner.parent.activity.quantityInput.setText("");
                    owner.parent.activity.codeInput.requestFocus();
                }
                // The index from indexOfPosition chooses the merge: -1 appends the returned
                // position, and any other index overwrites that slot. Each successful reply
                // therefore adds at most one element.
                int index = owner.parent.activity.indexOfPosition(newPos);
                if (index == -1) {
                    owner.parent.activity.positions.add(newPos);
                } else {
                    owner.parent.activity.positions.set(index, newPos);
                }
                // filteredPositions is pointed at the same list object as positions before the
                // filter runs again.
                owner.parent.activity.filteredPositions = owner.parent.activity.positions;

                // The filter string follows showCompleted: "0" when it is false, "100" when it is
                // true.
                if (!owner.parent.activity.showCompleted) {
                    owner.parent.activity.getFilter().filter("0");
                } else {
                    owner.parent.activity.getFilter().filter("100");
                }
            }
        }
        // Cleared after every response, including a null body, which otherwise does nothing: no
        // toast and no input reset.
        owner.parent.activity.isProcessing = false;
    }

    @Override
    public void onFailure(Call<List<Pozycja>> call, Throwable t) {
        Toast.makeText(owner.parent.activity, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
        // Failure leaves the inputs as typed, so the user can retry the same code and quantity.
        owner.parent.activity.isProcessing = false;
    }
}
