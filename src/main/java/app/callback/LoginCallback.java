package app.callback;

import android.content.DialogInterface;

import com.galvador.mdocdemo.Data.Login;
import com.galvador.mdocdemo.MainActivity;

import i.b;
import i.d_2;
import i.l;

/**
 * Closes the dialog before handing off, so it is dismissed on either outcome.
 */
public class LoginCallback implements d_2<Login> {
    public final DialogInterface dialog;
    public final MainActivity mainActivity;

    public LoginCallback(MainActivity mainActivity, DialogInterface dialog) {
        this.mainActivity = mainActivity;
        this.dialog = dialog;
    }

    @Override
    public void b(b<Login> call, l<Login> response) {
        dialog.dismiss();
        MainActivity.onLoginSuccess(mainActivity);
    }

    @Override
    public void a(b<Login> call, Throwable t) {
        dialog.dismiss();
        MainActivity.onLoginFailure(mainActivity);
    }
}
