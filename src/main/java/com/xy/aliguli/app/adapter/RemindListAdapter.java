/*
 * Lists alarm reminders, each row showing a time, an on/off box and a description. A reminder with
 * an empty week is one-time: when its date and time are already past at bind time, its box is
 * unchecked and action "2" is saved through RemindDao. The description comes from the week
 * indexes, or the date for one-time reminders, with the remark in front when set. Taps on the box
 * go to RemindSwitchClickListener.
 */
package com.xy.aliguli.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.db.RemindDao;
import com.xy.aliguli.app.entity.RemindEntity;
import com.xy.aliguli.app.util.StringUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 描    述：闹铃提醒列表适配器
 */
public class RemindListAdapter extends BaseAdapter
{
    private List data;
    private LayoutInflater inflater;
    /**
     * Package-visible for RemindSwitchClickListener, which casts it to RemindListActivity.
     */
    Context context;
    /**
     * Reassigned on each bind; only the row being bound uses it.
     */
    RemindViewHolder holder;
    
    public RemindListAdapter(List data, Context context)
    {
        this.data = data;
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount()
    {
        return (data != null) ? data.size() : 0;
    }
    
    @Override
    public Object getItem(int position)
    {
        return (data != null) ? data.get(position) : null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RemindEntity entity = null;
        try
        {
            entity = (RemindEntity)data.get(position);
            // The new holder is kept only for a freshly inflated row; a recycled row replaces it
            // with the holder from its tag.
            holder = new RemindViewHolder();
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.activity_remind_list_item, null);
                holder.remarkText = (TextView)convertView.findViewById(R.id.remark);
                holder.timeText = (TextView)convertView.findViewById(R.id.time);
                holder.switchBox = (CheckBox)convertView.findViewById(R.id.remind_switch);
                convertView.setTag(holder);
            }
            else
            {
                holder = (RemindViewHolder)convertView.getTag();
            }
            holder.timeText.setText(entity.getTime());
            // Action "1" means on; any other value shows the box unchecked.
            if (entity.getAction()
                      .equals("1"))
            {
                holder.switchBox.setChecked(true);
            }
            else
            {
                holder.switchBox.setChecked(false);
            }
            if (StringUtils.isNullOrEmpty(entity.getWeek()))
            {
                Calendar now = Calendar.getInstance();
                Calendar remindTime = Calendar.getInstance();
                // The date is split at '-' into year, month and day, the month lowered by one
                // because Calendar counts months from 0, and the time at ':' into hour and minute;
                // seconds and milliseconds stay those of the current moment.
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
                // An expired one-time reminder is switched off and written back on every bind that
                // finds it past, not only the first.
                if (now.after(remindTime))
                {
                    holder.switchBox.setChecked(false);
                    entity.setAction("2");
                    RemindDao.getInstance(context.getApplicationContext())
                             .updateRemind(entity);
                }
            }
            // Both listeners are replaced on each bind so a recycled box acts on the entity now
            // shown; the change listener does nothing.
            holder.switchBox.setOnClickListener(new RemindSwitchClickListener(this, entity));
            holder.switchBox.setOnCheckedChangeListener(new RemindSwitchChangeListener(this));
            String description = "";
            if (!StringUtils.isNullOrEmpty(entity.getWeek()))
            {
                // Each comma-separated entry indexes the repeat_date array and the names are
                // joined by commas, so week "1,3" gives descs[1], a comma, then descs[3]; seven or
                // more entries show the every-day string instead.
                String[] weeks = entity.getWeek()
                                       .split(",");
                if (weeks.length <= 6)
                {
                    String desc = "";
                    String[] descs = context.getResources()
                                            .getStringArray(R.array.repeat_date);
                    for (int i = 0; i < weeks.length; i++)
                    {
                        desc += descs[Integer.parseInt(weeks[i])] + ",";
                    }
                    description = desc.substring(0, desc.length() - 1);
                }
                else
                {
                    description = context.getResources()
                                         .getString(R.string.repeat_everday);
                }
            }
            else
            {
                description = entity.getDate();
            }
            String remark = "";
            if (!StringUtils.isNullOrEmpty(entity.getRemark()))
            {
                // The remark and the description are joined by one space.
                remark = entity.getRemark() + " " + description;
            }
            else
            {
                remark = description;
            }
            holder.remarkText.setText(remark);
        }
        catch (Exception e)
        {
            // Any failure, such as a date or time not in the split format, is printed and the row
            // is returned as bound so far.
            e.printStackTrace();
        }
        return convertView;
    }
}
