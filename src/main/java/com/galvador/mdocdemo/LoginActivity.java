/*
 * Signs the user in with the typed name and password plus the stored port and db, then opens the
 * main screen. onCreate forces light mode, binds the views, and wires the login and options
 * buttons. attemptLogin sends a User through ApiService.login. Its callback saves the Set-Cookie
 * session through saveSession before judging the verify status. While loginAttempts is below 2, a
 * failed status resends the login at once. Missing db or port sends the user to the options
 * screen.
 */
package com.galvador.mdocdemo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.galvador.mdocdemo.Data.Login;
import com.galvador.mdocdemo.Data.User;

import androidx.appcompat.app.AppCompatDelegate;

import app.network.RetrofitFactory;
import app.network.ApiService;
import app.network.AppUtils;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Call;

public class LoginActivity extends BaseActivity {

    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public Button loginButton;
    public Button optionsButton;
    public ProgressBar loadingBar;

    public ApiService apiService;
    /**
     * Counts every attemptLogin call over the activity's life; it is never reset. It is compared
     * with 2 in the response handler to decide whether to resend.
     */
    public int loginAttempts = 0;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // wyłącza tryb nocny
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_login);
        setTitle("Logowanie "+ getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        apiService = RetrofitFactory.createRetrofit(this).create(ApiService.class);
        bindViews();
        loginButton.setOnClickListener(v -> {
            // A single-space db or port counts as not configured, so the options screen opens
            // instead of a request.
            if (!getDb(this).equals(" ") && !getPort(this).equals(" ")) {
                attemptLogin();
            }
            else {
                Toast.makeText(LoginActivity.this, "Brak zdefiniowanego portu i bazy danych!", Toast.LENGTH_SHORT).show();
                openOptions();
            }
        });
        optionsButton.setOnClickListener(view -> {
            openOptions();
        });
    }


    public void bindViews()
    {
        usernameInput = (TextInputEditText)findViewById(R.id.username);
        passwordInput = (TextInputEditText)findViewById(R.id.password);
        loginButton = (Button)findViewById(R.id.login);
        optionsButton=(Button)findViewById(R.id.options);
        loadingBar = (ProgressBar)findViewById(R.id.loading);

        // Prefills the stored user; when one exists, focus jumps to the password field.
        usernameInput.setText(getUser(this));
        if (getUser(this).length() > 0)
        {
           passwordInput.requestFocus();
        }
    }

    @Override
    public void onResume() {
        // Rebuilt on every resume, so returning from the options screen gets a fresh service made
        // from the current context.
        apiService = RetrofitFactory.createRetrofit(this).create(ApiService.class);
        super.onResume();
    }

    public void attemptLogin() {
        // The button stays disabled until a reply path re-enables it, which blocks a second
        // concurrent request.
        loginButton.setEnabled(false);
        AppUtils.hideKeyboard(this);
        loginAttempts ++;
        loadingBar.setVisibility(View.VISIBLE);
        apiService.login(new User(usernameInput.getText().toString(), passwordInput.getText().toString(),getPort(this),getDb(this))).enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                Log.i("LoginActivity", "onResponse: "+ response.body());
                // The cookie is read and saved before the status is checked, so a present
                // Set-Cookie is stored even for a failed status; with a null body, owner is saved
                // as null.
                String cookie = response.headers().get("Set-Cookie");

                saveSession(cookie, response.body() != null ? response.body().getOwner() : null);
                if(response.body() != null) { // response.body() to odpowiedź Login
                    // Only an exact "OK" status navigates on; a null status is treated as a
                    // failure.
                    if ((response.body().get_Verify_Status() != null) && response.body().get_Verify_Status().equals("OK"))  {
                        response.body().getOwner();
                        navigateToMain();
                    }
                    else {
                        loginButton.setEnabled(true);
                        // On the first press loginAttempts becomes 1, and a failed status resends
                        // because 1 < 2; the resend makes it 2, and a second failure shows the
                        // message. Later presses start above 1, so they never resend.
                        if (loginAttempts < 2)
                        {
                            attemptLogin();
                        }
                        else {

                            loadingBar.setVisibility(View.GONE);
                            // A non-null, non-OK status shows the server's MSG text; a null status
                            // shows the generic login error string.
                            if (((response.body().get_Verify_Status() != null) && !response.body().get_Verify_Status().equals("OK")))
                            {
                                Toast.makeText(LoginActivity.this,response.body().get_MSG(),Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(LoginActivity.this, getString(R.string.blad_logowania), Toast.LENGTH_LONG).show();
                                loadingBar.setVisibility(View.GONE);
                            }

                        }
                    }
                } // jest Login
                else { // nie ma odpowiedzi Login
                    // A null body, such as an HTTP error with no parseable Login, gets the
                    // connection-error message and re-enables the button.
                    Toast.makeText(LoginActivity.this, getString(R.string.blad_logowania_polacznia), Toast.LENGTH_LONG).show();
                    loginButton.setEnabled(true);
                    loadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable throwable) {
                // Transport failures show the throwable's own message and re-enable the button for
                // another try.
                Toast.makeText(LoginActivity.this, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                loadingBar.setVisibility(View.GONE);
                loginButton.setEnabled(true);
            }
        });
    }

    public void saveSession(String cookie,String owner) {
        Log.i("LoginActivity","cookie present: "+(cookie != null));
        // Without a cookie nothing is written, so the previously stored session, user and owner
        // stay as they were.
        if (cookie != null) {
            SharedPreferences sharedPref = getSharedPreferences("shared", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("session", cookie);

            // The typed username and the response owner are stored together with the cookie under
            // "user" and "Owner".
            editor.putString("user", usernameInput.getText().toString());
            editor.putString("Owner",owner);
            Log.i("LoginActivity", "setSession");
            // apply() writes asynchronously, so the values may not be on disk yet when
            // MainActivity starts.
            editor.apply();
        }
    }


    public void navigateToMain() {



        // The bar and button are reset before leaving, and this activity is not finished, so
        // pressing back returns to a usable login screen.
        loadingBar.setVisibility(View.GONE);
        loginButton.setEnabled(true);
        Intent intent = new Intent(this, MainActivity.class);

        startActivity(intent);
    }

    public void openOptions()
    {
        Intent i = new Intent(LoginActivity.this,OptionsActivity.class);
        startActivity(i);
    }


}
