/*
 * Handles the reply to adding a position to an order from OrderActivity's
 * PositionAdder.ScanHandler, and reaches the activity through parent.loader.activity. The dialog
 * field picks which inputs are reset: the dialog's quantity and product fields when it is set, the
 * main scan and quantity fields when it is null. An ERR of 1 in the first Pozycja shows its MSG.
 * Any other value marks hasChanges, inserts or replaces the position in allPositions and reapplies
 * the filter. isBusy is cleared at the end of both methods.
 */
package app.callback;

import android.widget.Toast;

import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.OrderActivity.PositionAdder.ScanHandler;

import androidx.appcompat.app.AlertDialog;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;
import retrofit2.Call;

public class OrderAddItemCallback implements Callback<List<Pozycja>> {
    public final ScanHandler parent;
    public final AlertDialog dialog;

    public OrderAddItemCallback(ScanHandler parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {

        // A null or empty body skips all handling and only clears isBusy below; no toast is shown.
        if (response.body() != null && !response.body().isEmpty()) {
            Pozycja newPos = response.body().get(0);

            if (newPos.getERR() == 1) {
                if (dialog != null) {
                    parent.loader.activity.dialogQuantityEdit.setText("");
                    parent.loader.activity.dialogQuantityEdit.requestFocus();
                    parent.loader.activity.dialogProductEdit.setText("");
                } else {
                    parent.loader.activity.scanEdit.setText("");
                    parent.loader.activity.scanEdit.requestFocus();
                }
                Toast.makeText(parent.loader.activity, newPos.getMSG(), Toast.LENGTH_SHORT).show();
            } else {
                parent.loader.activity.hasChanges = true;
                Toast.makeText(parent.loader.activity, "Pomyślnie dodano. Zeskanuj kolejny towar...", Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    parent.loader.activity.dialogQuantityEdit.setText("");
                    parent.loader.activity.dialogQuantityEdit.requestFocus();
                    parent.loader.activity.dialogProductEdit.setText("");
                } else {
                    parent.loader.activity.quantityEdit.setText("");
                    parent.loader.activity.scanEdit.setText("");
                    parent.loader.activity.quantityEdit.requestFocus();
                }
                // An index of -1 appends the returned position; any other index overwrites that
                // entry, e.g. 3 replaces the fourth element.
                int index = parent.loader.activity.indexOfPosition(newPos);
                if (index == -1) {
                    parent.loader.activity.allPositions.add(newPos);
                } else {
                    parent.loader.activity.allPositions.set(index, newPos);
                }
                // positions is pointed at the same list as allPositions before filtering, and the
                // filter argument is 0 or 100 depending on showReady.
                parent.loader.activity.positions = parent.loader.activity.allPositions;
                if(!parent.loader.activity.showReady){
                    parent.loader.activity.getFilter().filter("0");
                }
                else{
                    parent.loader.activity.getFilter().filter("100");
                }
            }
        }
        parent.loader.activity.isBusy = false;
    }

    @Override
    public void onFailure(Call<List<Pozycja>> call, Throwable t) {
        Toast.makeText(parent.loader.activity, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
        parent.loader.activity.isBusy = false;
    }
}
