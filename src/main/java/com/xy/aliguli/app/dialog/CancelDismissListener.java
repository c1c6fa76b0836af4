/*
 * Click handler that closes the ButtonDialog it was built with; the cancel button uses it.
 */
package com.xy.aliguli.app.dialog;

import android.view.View;

class CancelDismissListener implements View.OnClickListener {
    final ButtonDialog dialog;

    CancelDismissListener(ButtonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        dialog.dismiss();
    }
}
