package com.xy.aliguli.app.activity.callbacks;

import com.xy.aliguli.app.view.pulltorefresh.library.j;

class LastItemVisibleListener implements j {
    final OralMessageFragment fragment;
    LastItemVisibleListener(OralMessageFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void a() {

    }

}
