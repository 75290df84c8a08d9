package app.callback;

import android.content.Intent;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvador.mdocdemo.AddingProduct;
import com.galvador.mdocdemo.Data.Status;
import com.galvador.mdocdemo.MainActivity;
import com.galvador.mdocdemo.R;

import i.b;
import i.d_2;
import i.l;

import java.util.List;

/**
 * Handles the create-document reply; the success or error UI runs only when the try block throws.
 */
public class AddingProductCreateCallback implements d_2<List<Status>> {
    public final AddingProduct activity;

    public AddingProductCreateCallback(AddingProduct activity) {
        this.activity = activity;
    }

    @Override
    public void b(b<List<Status>> call, l<List<Status>> response) {
        // Error code 2 or 3 means there is no session or it has expired; the regular handling runs in the catch block.
        try {
            // errorCode 2 or 3 finishes the activity. Any other value that does not throw ends the
            // method here, leaving the loading bar visible.
            if(response.a().get(0).getErrorCode() == 2 || response.a().get(0).getErrorCode() == 3)
            {
                Log.i("BRAK SESJI ", "LUB WYGASŁA, FINISH");
                activity.finish();
            }
        }
        catch (Exception e)
        {
            // Reached only via an exception; a null body leads into the else branch, which throws
            // again on get(0).
            if (response.a() != null && response.a().get(0).getERR() == 0) {
                activity.loadingBar.setVisibility(View.GONE);
                Toast.makeText(activity, "Pomyślnie zapisano dokument", Toast.LENGTH_SHORT).show();

                // Below 100 the app returns to MainActivity. From 100 up it clears the flag and
                // goes back instead, so onBackPressed does not see unsaved changes.
                if (activity.counter < 100) {
                    Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } else {
                    activity.changed = false;
                    activity.onBackPressed();
                }
            } else {
                d.b.k.b.a builderSingle = new d.b.k.b.a(new ContextThemeWrapper(activity, R.style.CustomDialogTheme));
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                View dialogView = layoutInflater.inflate(R.layout.info_dialog, null);
                builderSingle.n(dialogView);

                TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
                builderSingle.h("Zamknij", (dialogInterface, id) -> dialogInterface.dismiss());
                d.b.k.b alertDialog = builderSingle.a();

                // Shows the server's message for the first status in an info dialog, alongside a
                // toast.
                tvInfo.setText(response.a().get(0).getMSG());

                alertDialog.show();
                Toast.makeText(activity, "Błąd podczas próby tworzenia dokumentu", Toast.LENGTH_SHORT).show();
                activity.loadingBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void a(b<List<Status>> call, Throwable t) {
        Toast.makeText(activity, "Błąd podczas próby tworzenia dokumentu", Toast.LENGTH_SHORT).show();
        activity.loadingBar.setVisibility(View.GONE);
    }
}
