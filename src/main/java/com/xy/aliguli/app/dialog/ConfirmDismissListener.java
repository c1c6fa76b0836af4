/*
 * Click handler that only dismisses its ButtonDialog; it is the confirm action when no listener is
 * supplied.
 */
package com.xy.aliguli.app.dialog;

import android.view.View;

class ConfirmDismissListener implements View.OnClickListener {
    final ButtonDialog dialog;

    ConfirmDismissListener(ButtonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        dialog.dismiss();
    }
}
