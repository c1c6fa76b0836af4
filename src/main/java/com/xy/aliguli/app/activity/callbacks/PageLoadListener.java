package com.xy.aliguli.app.activity.callbacks;

import com.xy.aliguli.app.view.pulltorefresh.library.e;
import com.xy.aliguli.app.view.pulltorefresh.library.l;

class PageLoadListener implements l {
    final OralMessageFragment fragment;
    PageLoadListener(OralMessageFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void a(e event) {
        fragment.pageIndex++;
        fragment.loadMessages();
    }
}
