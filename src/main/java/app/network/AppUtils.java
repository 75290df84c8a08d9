/*
 * Two static helpers: an MD5 digest rendered as lowercase hex, and a routine that hides the soft
 * keyboard for an activity.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

public class AppUtils {
    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            final MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes alike only
            // where that charset matches.
            digest.update(s.getBytes());
            final byte[] messageDigest = digest.digest();

            // Create Hex String

            final StringBuilder builder = new StringBuilder();
            for (final byte b : messageDigest) {
                // Masking with 0xFF turns a signed byte into 0..255, so -1 becomes ff. Values
                // under 16, such as 10, give "a" and are padded to "0a", so the result is always
                // 32 characters.
                String h = Integer.toHexString(0xFF & b);
                while (h.length() < 2)
                    h = String.format("0%s",h);
                builder.append(h);
            }
            return builder.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }

    public static void hideKeyboard(Context context) {
        try {
            ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            if (((Activity)context).getCurrentFocus() != null && Objects.requireNonNull(((Activity)context).getCurrentFocus()).getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(context.getSystemService(Activity.INPUT_METHOD_SERVICE));
                imm.hideSoftInputFromWindow(Objects.requireNonNull(((Activity)context).getCurrentFocus()).getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
