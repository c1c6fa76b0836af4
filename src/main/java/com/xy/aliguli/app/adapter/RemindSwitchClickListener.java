/*
 * Handles a tap on a reminder's on/off box. A one-time reminder (empty week) whose date and time
 * are past is unchecked, a toast is shown, RemindOnceActivity is started with the reminder under
 * request code 100, and nothing is saved. Otherwise the box's new state becomes action "1" or "2",
 * is saved through RemindDao and then sent as an alarm message.
 */
package com.xy.aliguli.app.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.activity.RemindListActivity;
import com.xy.aliguli.app.activity.RemindOnceActivity;
import com.xy.aliguli.app.db.RemindDao;
import com.xy.aliguli.app.entity.RemindEntity;
import com.xy.aliguli.app.net.ImServiceCommands;
import com.xy.aliguli.app.net.ProtocolMessageBuilder;
import com.xy.aliguli.app.util.StringUtils;

import java.util.Calendar;

/**
 * 描    述：提醒开关点击，过期的单次提醒跳转重新设置，否则保存并同步开关状态
 */
class RemindSwitchClickListener implements View.OnClickListener
{
    /**
     * Its context must be a RemindListActivity, since the expiry path casts it to one.
     */
    final RemindListAdapter adapter;
    private final RemindEntity entity;
    
    RemindSwitchClickListener(RemindListAdapter aAdapter, RemindEntity entity)
    {
        adapter = aAdapter;
        this.entity = entity;
    }
    
    @Override
    public void onClick(View v)
    {
        if (StringUtils.isNullOrEmpty(entity.getWeek()))
        {
            Calendar now = Calendar.getInstance();
            Calendar remindTime = Calendar.getInstance();
            // Built as in RemindListAdapter's bind; seconds come from the current moment, so
            // within the reminder's own minute now is not yet after it.
            remindTime.set(Integer.parseInt(entity.getDate()
                                                  .split("-")[0]),
                    Integer.parseInt(entity.getDate()
                                           .split("-")[1]) - 1,
                    Integer.parseInt(entity.getDate()
                                           .split("-")[2]),
                    Integer.parseInt(entity.getTime()
                                           .split(":")[0]),
                    Integer.parseInt(entity.getTime()
                                           .split(":")[1]));
            if (now.after(remindTime))
            {
                ((CheckBox)v).setChecked(false);
                ((RemindListActivity)adapter.context).showToastResId(R.string.remind_time_out);
                Intent intent = new Intent(adapter.context, RemindOnceActivity.class);
                intent.putExtra("remind", entity);
                ((RemindListActivity)adapter.context).startActivityForResult(intent, 100);
                // The list is redrawn so the row shows the unchecked box.
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // By the time onClick runs the box has already toggled, so isChecked gives the state the
        // user chose.
        if (((CheckBox)v).isChecked())
        {
            entity.setAction("1");
        }
        else
        {
            entity.setAction("2");
        }
        RemindDao.getInstance(adapter.context.getApplicationContext())
                 .updateRemind(entity);
        ImServiceCommands.sendRequest(adapter.context,
                new ProtocolMessageBuilder().buildAlarmMessage(entity));
    }
}
