/*
 * Dialog button listener built from an OrderUploadBase; its constructor and onClick run no code.
 */
package billing.ui;

import android.content.DialogInterface;

public class DialogClickListener implements DialogInterface.OnClickListener {

    public DialogClickListener(OrderUploadBase helper) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
