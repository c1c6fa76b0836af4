package com.xy.aliguli.app.activity.callbacks;

import com.xy.aliguli.app.view.pulltorefresh.library.OnRefreshCompleteListener;

class LastItemVisibleListener implements OnRefreshCompleteListener {
    final OralMessageFragment fragment;
    LastItemVisibleListener(OralMessageFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onRefreshComplete() {

    }

}
