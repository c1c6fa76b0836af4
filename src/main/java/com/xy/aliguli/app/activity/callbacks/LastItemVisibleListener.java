/*
 * Listener handed to the pull-to-refresh list for last-row events; its callback is empty, so
 * reaching the bottom of the list triggers nothing.
 */
package com.xy.aliguli.app.activity.callbacks;

import com.xy.aliguli.app.view.pulltorefresh.library.OnLastItemVisibleListener;

class LastItemVisibleListener implements OnLastItemVisibleListener {
    final OralMessageFragment fragment;
    LastItemVisibleListener(OralMessageFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onLastItemVisible() {

    }

}
