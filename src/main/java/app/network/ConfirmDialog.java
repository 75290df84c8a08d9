/*
 * Holds the settings of a themed AlertDialog and builds and shows it on demand. The fields are
 * public and read only in show(), so they may be changed between construction and display. The
 * short constructor leaves both listeners null.
 */
package app.network;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.galvador.mdocdemo.R;

public class ConfirmDialog {
    public Context context;
    public boolean cancelable;
    public String title;
    public String message;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public ConfirmDialog(Context context, boolean cancelable, String title, String message) {
        this.context = context;
        this.cancelable = cancelable;
        this.title = title;
        this.message = message;
    }

    public ConfirmDialog(Context context, boolean cancelable, String title, String message, String positiveBtnText, DialogInterface.OnClickListener positiveListener,  String negativeBtnText, DialogInterface.OnClickListener negativeListener) {
        this.context = context;
        this.cancelable = cancelable;
        this.title = title;
        this.message = message;
        positiveText = positiveBtnText;
        this.positiveListener = positiveListener;
        negativeText = negativeBtnText;
        this.negativeListener = negativeListener;
    }

    public void show() {
        // Wrapping the context applies CustomDialogTheme to this dialog without changing the
        // caller's theme.
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogTheme));
        builderSingle.setCancelable(cancelable);
        builderSingle.setTitle(title);
        builderSingle.setMessage(message);
        // Each button is added only when its listener is set, so a null listener hides the button
        // even if its text is given. With neither listener set, the dialog has no buttons and the
        // user can dismiss it only when cancelable is true.
        if(negativeListener != null) {
            builderSingle.setNegativeButton(negativeText, negativeListener);
        }
        if(positiveListener != null) {
            builderSingle.setPositiveButton(positiveText, positiveListener);
        }
        AlertDialog alertDialog = builderSingle.create();
        alertDialog.show();
    }
}
