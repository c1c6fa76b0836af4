/*
 * Lists group members as rows with avatar, name, username and a check box. At most one row is
 * checked: the one at selectedPosition, which starts at -1 for none and changes only through
 * setSelectedPosition. Rows are reused through the view tag, and the hide flag given to the
 * constructor hides every row's box.
 */
package com.xy.aliguli.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.entity.SetAdminEntity;
import com.xy.aliguli.app.util.StringUtils;
import com.xy.aliguli.app.view.RoundImageView;

import java.util.ArrayList;

/**
 * 描    述：设置群主
 */
public class SetAdminAdapter extends BaseAdapter
{
    /**
     * Compared with each row's position on bind, so a new value shows only after the list is
     * redrawn.
     */
    private int selectedPosition = -1;
    private ArrayList items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Reassigned on each bind to the row being bound.
     */
    private AdminViewHolder holder = null;
    private boolean hideCheckBox = false;
    
    public SetAdminAdapter(Context c, ArrayList data, boolean hide)
    {
        context = c;
        // The list is held as passed, so getCount and the last-row check follow later changes to
        // it.
        items = data;
        inflater = LayoutInflater.from(context);
        hideCheckBox = hide;
    }
    
    public int getSelectedPosition()
    {
        return selectedPosition;
    }
    
    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }
    
    @Override
    public int getCount()
    {
        return (items != null) ? items.size() : 0;
    }
    
    @Override
    public Object getItem(int position)
    {
        return (items != null) ? items.get(position) : null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            holder = new AdminViewHolder(this);
            convertView = inflater.inflate(R.layout.layout_setadmin, null);
            convertView.setTag(holder);
        }
        else
        {
            holder = (AdminViewHolder)convertView.getTag();
        }
        // The views are looked up on every bind, even for a recycled row whose holder already has
        // them.
        holder.headImage = (RoundImageView)convertView.findViewById(R.id.image_head_portrait);
        holder.checkBox = (CheckBox)convertView.findViewById(R.id.check_admin_box);
        holder.nameText = (TextView)convertView.findViewById(R.id.tv_admin_name);
        holder.phoneText = (TextView)convertView.findViewById(R.id.tv_admin_phone);
        holder.divider = (ImageView)convertView.findViewById(R.id.line);
        SetAdminEntity entity = (SetAdminEntity)items.get(position);
        // A missing name shows as blank text; the username goes in the phone text view.
        if (!StringUtils.isNullOrEmpty(entity.getName()))
        {
            holder.nameText.setText(entity.getName());
        }
        else
        {
            holder.nameText.setText("");
        }
        holder.phoneText.setText(entity.getUsername());
        if (position == selectedPosition)
        {
            holder.checkBox.setChecked(true);
        }
        else
        {
            holder.checkBox.setChecked(false);
        }
        if (hideCheckBox)
        {
            holder.checkBox.setVisibility(View.GONE);
        }
        else
        {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        // The divider under the last row is hidden.
        if (position == (items.size() - 1))
        {
            holder.divider.setVisibility(View.GONE);
        }
        else
        {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // The avatar is requested from ImageLoader on every bind with the member's image URL.
        ImageLoader.getInstance().displayImage(entity.getIamgeUrl(), holder.headImage);
        return convertView;
    }
}
