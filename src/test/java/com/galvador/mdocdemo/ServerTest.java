package com.galvador.mdocdemo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import mdocserver.MdocServer;

/** Starts the server stand-in on a free port and points the app's settings at it. */
public abstract class ServerTest {
    static {
        // Retrofit hands replies to the main looper, as on a device, when the VM says it is Android's.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected MdocServer server;

    @Before
    public void startServer() throws Exception {
        server = new MdocServer(MdocServer.DEFAULT_DATA);
        int port = server.start(0);
        prefs().edit().putString("url", "http://127.0.0.1:" + port).putString("port", "53013")
                .putString("db", "MDOC").commit();
    }

    @After
    public void stopServer() {
        // A reply still on its way is handled in this test, not in the next test's main looper.
        waitFor(ServerTest::settled);
        server.stop();
    }

    /** No OkHttp call runs (it names its thread after the call's URL meanwhile) and the main looper has nothing due. */
    private static boolean settled() {
        return shadowOf(Looper.getMainLooper()).isIdle()
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http"));
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("shared", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (server replies arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in through LoginActivity and returns the intent it starts. */
    protected static Intent logIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameInput.setText(user);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    protected static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The row of a stand-in table whose key has that value, as the app's Data class. */
    protected <T> T row(String table, String key, String value, Class<T> type) {
        for (JsonElement e : server.table(table)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return new Gson().fromJson(e, type);
            }
        }
        return null;
    }

    /** The stand-in's stored row of that table with that GUID. */
    protected JsonObject stored(String table, String guid) {
        for (JsonElement e : server.table(table)) {
            if (e.getAsJsonObject().get("GUID").getAsString().equals(guid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    protected static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message() {
        return ((TextView) latest().findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the main looper until the latest dialog shows that message, not another showing one. */
    protected static void waitForMessage(String text) {
        waitFor(() -> latest() != null && latest().isShowing() && text.equals(message()));
    }

    /** Presses a button of the latest (androidx) dialog; its listener runs from the main looper. */
    protected static void press(int which) {
        latest().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enter as a barcode scanner sends it: key down, then key up. */
    protected static void scannerEnter(View field) {
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    protected static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
