/*
 * Base for the app's activities. It supplies a shared options menu whose logo item opens an email
 * chooser for feedback, and a toast helper that replaces the previous toast. Static getters read
 * connection and session settings from the private "shared" preferences file, each with its own
 * default. Every finish() shows a logged-out or session-expired message before closing.
 */
package com.galvador.mdocdemo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Keeps the last toast so that showMessage can cancel it instead of queueing messages behind
     * it.
     */
    public Toast toast;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the logo item is handled here; any other item goes to the superclass.
        if (id == R.id.logo) {
            sendFeedbackEmail();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // This message appears on every finish() call, whatever caused the activity to close.
        showMessage("Wylogowano lub sesja wygasła");
        super.finish();
    }

    public void showMessage(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Any request code other than 9 leaves this false, so the denial toast appears for those
        // codes too.
        boolean permissionGranted = false;
        switch (requestCode) {
            case 9: {
                permissionGranted = (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                break;
            }
        }
        if (!permissionGranted)
            Toast.makeText(BaseActivity.this, "Nie przyznano uprawnienia do wykonywania połączeń!", Toast.LENGTH_SHORT).show();
    }

    public final void sendFeedbackEmail() {
        // ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle email.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:feedback@support.example"));
        startActivity(Intent.createChooser(emailIntent, "mDoc - Zgłoszenie/Opinia"));
    }

    public static String getOwner2(Context context) {
        // Mode 0 is MODE_PRIVATE. A missing Owner, session or db defaults to a single space, so callers
        // always get a non-null string.
        SharedPreferences settings = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        String Owner = settings.getString("Owner", " ");
        Log.i(TAG, "getOwner: " + Owner);
        return Owner;
    }

    public static String getSession(Context context) {
        SharedPreferences settings = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        String session = settings.getString("session", " ");
        // Only the session value is left out of the log; the other getters log their values.
        Log.i(TAG, "getSession");
        return session;
    }

    public static String getPort(Context context) {
        SharedPreferences settings = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        // The port is stored and returned as a String, so callers add it to the JSON body as a
        // string.
        String port = settings.getString("port", "53013");
        Log.i(TAG, "getPort: " + port);
        return port;
    }

    public static String getUrl(Context context) {
        SharedPreferences settings = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        String url = settings.getString("url", "https://update.server.example:5110");
        Log.i(TAG, "getUrl: " + url);
        return url;
    }

    public static String getDb(Context context) {
        SharedPreferences settings = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        String db = settings.getString("db", " ");
        Log.i(TAG, "getDb: " + db);
        return db;
    }

    public static String getUser(Context context) {
        SharedPreferences settings = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        // Unlike the Owner, session and db getters, a missing user defaults to an empty string,
        // not a space.
        String mUser = settings.getString("user", "");
        Log.i(TAG, "getUser: " + mUser);
        return mUser;
    }

}
