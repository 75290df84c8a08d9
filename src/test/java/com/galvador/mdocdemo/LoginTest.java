/*
 * Drives LoginActivity and MainActivity through Robolectric against the server that ServerTest
 * provides. It checks a good login, a wrong password, a missing database setting, and logging out
 * from the main menu. A good login is judged by the started intent and by the values left in the
 * shared preferences. Logout is judged afterwards by sending the old session cookie straight to
 * the server with OkHttp.
 */
package com.galvador.mdocdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Log in and log out against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    @Test
    public void knownUserOpensMainAndStoresSession() {
        // On a new install the user name is typed into the field as the screen shows it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Appending leaves whatever text the field starts with in place, yet the stored user must
        // still come out as exactly the typed name.
        login.usernameInput.append("jan");
        login.passwordInput.setText("magazyn1");
        login.loginButton.performClick();
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored session is a ready cookie string starting with "session=", the form that post
        // later sends as the Cookie header.
        assertTrue(prefs().getString("session", "").startsWith("session="));
        assertEquals("jan", prefs().getString("user", null));
        assertEquals("GALVADOR", prefs().getString("Owner", null));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameInput.setText("jan");
        login.passwordInput.setText("zle");
        login.loginButton.performClick();
        // The toast is read only once loginAttempts reaches 2 and the loading bar is hidden, so
        // the assertion runs after the request has finished rather than while it is in flight.
        waitFor(() -> login.loginAttempts == 2 && login.loadingBar.getVisibility() != android.view.View.VISIBLE);
        assertEquals("Błędny użytkownik lub hasło", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void missingDbOpensOptions() {
        // commit writes synchronously, so the removal is in place before the activity reads its
        // settings.
        prefs().edit().remove("db").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.loginButton.performClick();
        assertEquals(OptionsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromMainMenuEndsSession() throws Exception {
        logIn("jan", "magazyn1");
        String session = prefs().getString("session", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the main menu, back opens the logout confirmation instead of leaving the screen.
        main.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // "Tak, wyloguj!" is the dialog's negative button.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(main::isFinishing);
        // The cookie saved before logout is replayed, and a reply carrying errorCode 2 shows that
        // the server no longer accepts that session.
        assertTrue(post("/getMenu", session).contains("\"errorCode\":2"));
    }

    /**
     * Sends a blocking POST on the test thread to the stored base url plus path, with a fixed JSON
     * body naming db and port and the given Cookie header, and returns the raw reply body.
     */
    private String post(String path, String cookie) throws Exception {
        String url = prefs().getString("url", "") + path;
        RequestBody body = RequestBody.create(MediaType.get("application/json"), "{\"db\":\"MDOC\",\"port\":\"53013\"}");
        Request request = new Request.Builder().url(url).header("Cookie", cookie).post(body).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }
}
