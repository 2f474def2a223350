/*
 * Stand-in for the search dialog library (searchdialog.*), which no registry serves: the dialog
 * handed to ResultListener, so the listener can dismiss it.
 */
package searchdialog.core;

import android.app.Dialog;
import android.content.Context;

public class SearchDialogBase extends Dialog {
    public SearchDialogBase(Context context) {
        super(context);
    }
}
