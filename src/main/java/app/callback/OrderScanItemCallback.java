/*
 * Handles the reply to adding a scanned item to an order, and reaches OrderActivity through
 * parent.handler.loader.activity. The progress bar is hidden as soon as a reply arrives. An ERR of
 * 1 in the first Pozycja clears the quantity and scan inputs and shows its MSG. Any other value
 * marks hasChanges, clears the inputs, inserts or replaces the position in allPositions and
 * reapplies the filter. A failed request clears the inputs and shows an error toast; both methods
 * end with isBusy false.
 */
package app.callback;

import android.view.View;
import android.widget.Toast;

import com.galvador.mdocdemo.Data.Pozycja;
import com.galvador.mdocdemo.OrderActivity.ScanListener.AddHandler.AddResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class OrderScanItemCallback implements Callback<List<Pozycja>> {
    public final AddResult parent;

    public OrderScanItemCallback(AddResult parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(Call<List<Pozycja>> call, Response<List<Pozycja>> response) {
        // Hidden before the body is inspected, so a null body still clears the progress bar.
        parent.handler.loader.activity.progressBar.setVisibility(View.GONE);
        if (response.body() != null) {
            Pozycja newPos = response.body().get(0);
            if (newPos.getERR() == 1) {
                parent.handler.loader.activity.quantityEdit.setText("");
                parent.handler.loader.activity.scanEdit.setText("");
                parent.handler.loader.activity.quantityEdit.requestFocus();
                parent.handler.loader.activity.progressBar.setVisibility(View.GONE);
                parent.handler.loader.activity.isBusy = false;
                Toast.makeText(parent.handler.loader.activity, newPos.getMSG(), Toast.LENGTH_SHORT).show();
            } else {
                parent.handler.loader.activity.hasChanges = true;
                Toast.makeText(parent.handler.loader.activity, "Pomyślnie dodano. Zeskanuj kolejny towar...", Toast.LENGTH_SHORT).show();
                parent.handler.loader.activity.quantityEdit.setText("");
                parent.handler.loader.activity.scanEdit.setText("");
                parent.handler.loader.activity.quantityEdit.requestFocus();
                parent.handler.loader.activity.progressBar.setVisibility(View.GONE);
                parent.handler.loader.activity.isBusy = false;
                // An index of -1 appends the returned position; any other index replaces that
                // entry, e.g. index 2 overwrites the third element.
                int index = parent.handler.loader.activity.indexOfPosition(newPos);
                if (index == -1) {
                    parent.handler.loader.activity.allPositions.add(newPos);
                } else {
                    parent.handler.loader.activity.allPositions.set(index, newPos);
                }
                // positions now refers to allPositions itself; the filter then runs with 0 or 100
                // depending on showReady.
                parent.handler.loader.activity.positions = parent.handler.loader.activity.allPositions;
                if (!parent.handler.loader.activity.showReady) {
                    parent.handler.loader.activity.getFilter().filter("0");
                } else {
                    parent.handler.loader.activity.getFilter().filter("100");
                }
            }
        }

        // Reset once more after the branches, so it is also false when the body is null.
        parent.handler.loader.activity.isBusy = false;
    }

    @Override
    public void onFailure(Call<List<Pozycja>> call, Throwable t) {
        Toast.makeText(parent.handler.loader.activity, "Wystąpił błąd! Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
        parent.handler.loader.activity.quantityEdit.setText("");
        parent.handler.loader.activity.scanEdit.setText("");
        parent.handler.loader.activity.quantityEdit.requestFocus();
        parent.handler.loader.activity.progressBar.setVisibility(View.GONE);
        parent.handler.loader.activity.isBusy = false;
    }
}
