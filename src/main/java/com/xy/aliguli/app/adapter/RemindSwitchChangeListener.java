/*
 * Receives checked-state changes of a reminder's box and ignores them; saving happens in
 * RemindSwitchClickListener.
 */
package com.xy.aliguli.app.adapter;

import android.widget.CompoundButton;

/**
 * 描    述：提醒开关状态改变，不做处理
 */
class RemindSwitchChangeListener implements CompoundButton.OnCheckedChangeListener
{
    final RemindListAdapter adapter;
    
    RemindSwitchChangeListener(RemindListAdapter aAdapter)
    {
        adapter = aAdapter;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
    }
}
