/*
 * Closes the login dialog whatever the result and reports to MainActivity through its static
 * onLoginSuccess or onLoginFailure. Any non-null Login body counts as success. A null body is
 * routed to onFailure, so it also dismisses the dialog and calls onLoginFailure.
 */
package app.callback;

import android.content.DialogInterface;

import com.galvador.mdocdemo.Data.Login;
import com.galvador.mdocdemo.MainActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginCallback implements Callback<Login> {
    public final DialogInterface dialog;
    public final MainActivity mainActivity;

    public LoginCallback(MainActivity mainActivity, DialogInterface dialog) {
        this.mainActivity = mainActivity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Call<Login> call, Response<Login> response) {
        if (response.body() == null) { onFailure(call, new Throwable(response.message())); return; }
        dialog.dismiss();
        MainActivity.onLoginSuccess(mainActivity);
    }

    @Override
    public void onFailure(Call<Login> call, Throwable t) {
        dialog.dismiss();
        MainActivity.onLoginFailure(mainActivity);
    }
}
