/*
 * Pull-to-refresh handler: each refresh gesture raises the fragment's pageIndex by one and starts
 * another message load, so successive pulls ask for later pages.
 */
package com.xy.aliguli.app.activity.callbacks;

import com.xy.aliguli.app.view.pulltorefresh.library.RefreshEvent;
import com.xy.aliguli.app.view.pulltorefresh.library.OnRefreshListener;

class PageLoadListener implements OnRefreshListener {
    final OralMessageFragment fragment;
    PageLoadListener(OralMessageFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onRefresh(RefreshEvent event) {
        fragment.pageIndex++;
        fragment.loadMessages();
    }
}
