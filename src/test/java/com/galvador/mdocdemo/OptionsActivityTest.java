/*
 * Checks OptionsActivity directly against the "shared" preferences file, without the server base
 * class. Stored url, port and db must appear in the fields when the screen opens. A valid save
 * must write the edited values back and close the screen. A db name or url that is too short must
 * only show an error toast and leave every value unsaved.
 */
package com.galvador.mdocdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The job "server settings": OptionsActivity shows and stores url, port and db. */
@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    private SharedPreferences prefs() {
        // The activity is expected to read and write this same preferences file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("shared", Context.MODE_PRIVATE);
    }

    @Test
    public void showsStoredSettingsAndSavesEditedOnes() {
        // commit writes synchronously, so the values are in place before the activity is built.
        prefs().edit().putString("url", "http://127.0.0.1:8080").putString("port", "1234").putString("db", "MAG").commit();
        OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        assertEquals("http://127.0.0.1:8080", activity.urlInput.getText().toString());
        assertEquals("1234", activity.portInput.getText().toString());
        assertEquals("MAG", activity.dbInput.getText().toString());

        activity.urlInput.setText("http://10.0.2.2:9000");
        activity.portInput.setText("53013");
        activity.dbInput.setText(" FIRMA"); // typed after the " " a new install shows
        activity.saveButton.performClick();

        assertEquals("http://10.0.2.2:9000", prefs().getString("url", null));
        assertEquals("53013", prefs().getString("port", null));
        // The stored db name is trimmed, so " FIRMA" is saved as "FIRMA".
        assertEquals("FIRMA", prefs().getString("db", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesShortDbOrUrl() {
        OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        activity.urlInput.setText("http://127.0.0.1:8080");
        // After trimming, " X " is one character long and is refused even though the url is filled
        // in.
        activity.dbInput.setText(" X ");
        activity.saveButton.performClick();
        assertEquals("Błędny port, adres lub nazwa bazy", ShadowToast.getTextOfLatestToast());

        activity.dbInput.setText("MAG");
        activity.urlInput.setText("http:");
        activity.saveButton.performClick();
        assertEquals("Błędny port, adres lub nazwa bazy", ShadowToast.getTextOfLatestToast());
        // Neither refused save wrote anything, and the screen stays open for another try.
        assertFalse(prefs().contains("db"));
        assertFalse(prefs().contains("url"));
        assertFalse(activity.isFinishing());
    }
}
