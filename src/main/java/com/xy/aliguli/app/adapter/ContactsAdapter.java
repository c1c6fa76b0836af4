/*
 * Shows a numbered, editable list of contacts, each row with name and phone inputs and a delete
 * button. contacts is the displayed list as passed in; contactsCopy starts as a shallow copy of it
 * and receives non-empty name edits through ContactNameWatcher. A delete removes the same index
 * from both lists, clears the selected flag on the first matching entry of the application's
 * systemContacts, and redraws.
 */
package com.xy.aliguli.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.entity.SystemContactsEntity;
import com.xy.aliguli.app.util.StringUtils;

import java.util.ArrayList;

/**
 * 描    述：通讯录
 */
public class ContactsAdapter extends BaseAdapter
{
    private ArrayList contacts;
    /**
     * Shares entity objects with contacts, so a name edit stored through it also changes the
     * displayed entity.
     */
    public ArrayList contactsCopy = new ArrayList();
    private LayoutInflater inflater;
    
    public ContactsAdapter(Context c, ArrayList data)
    {
        inflater = LayoutInflater.from(c);
        this.contacts = data;
        this.contactsCopy.addAll(this.contacts);
    }
    
    /**
     * removeContact:移除指定位置的联系人，并取消其在全局联系人列表中的选中状态
     */
    final void removeContact(int position)
    {
        // Positions at or past the end of contacts are ignored.
        if (contacts.size() > position)
        {
            SystemContactsEntity entity = (SystemContactsEntity)contacts.remove(position);
            try
            {
                // When the copy is shorter, e.g. empty after clearContactsCopy, this remove throws
                // and the copy is rebuilt from contacts, which has already lost the entry.
                contactsCopy.remove(position);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                contactsCopy.clear();
                contactsCopy.addAll(contacts);
            }
            SystemContactsEntity contact = null;
            // Only the first entry matching both name and phone is deselected; TextUtils.equals
            // counts two null names as equal.
            for (Object obj : BaseApplication.getInstance().systemContacts)
            {
                SystemContactsEntity item = (SystemContactsEntity)obj;
                if (TextUtils.equals(entity.getContactsName(), item.getContactsName())
                        && TextUtils.equals(entity.getPhoneNumber(), item.getPhoneNumber()))
                {
                    contact = item;
                    break;
                }
            }
            if (contact != null)
            {
                contact.setSelected(false);
            }
        }
    }
    
    /**
     * Rebuilds the copy from contacts in its current order and returns the same list object, so a
     * caller holding it sees later rebuilds and clears.
     */
    public ArrayList getContactsCopy()
    {
        if (contactsCopy != null)
        {
            contactsCopy.clear();
            contactsCopy.addAll(contacts);
        }
        return contactsCopy;
    }
    
    /**
     * After this, a removeContact at any valid position finds the copy too short and takes its
     * rebuild path.
     */
    public void clearContactsCopy()
    {
        if (contactsCopy != null)
        {
            contactsCopy.clear();
        }
    }
    
    @Override
    public int getCount()
    {
        return (contacts != null) ? contacts.size() : 0;
    }
    
    @Override
    public Object getItem(int position)
    {
        return (contacts != null) ? contacts.get(position) : null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        EditItemHolder holder = null;
        // Views are looked up only when a row is first inflated; a recycled row brings its holder
        // back through the tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.phone_book_item, null);
            holder = new EditItemHolder(this);
            holder.numberText = (TextView)convertView.findViewById(R.id.phone_book_id);
            holder.nameInput = (EditText)convertView.findViewById(R.id.phone_book_name);
            holder.phoneInput = (EditText)convertView.findViewById(R.id.phone_book_phone);
            holder.deleteButton = (ImageButton)convertView.findViewById(R.id.phone_book_del);
            holder.line = (TextView)convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        }
        else
        {
            holder = (EditItemHolder)convertView.getTag();
        }
        // The divider under the last row is hidden.
        if (position == (contacts.size() - 1))
        {
            holder.line.setVisibility(View.GONE);
        }
        else
        {
            holder.line.setVisibility(View.VISIBLE);
        }
        SystemContactsEntity item = (SystemContactsEntity)contacts.get(position);
        String name = item.getContactsName();
        // The watcher of the row's previous position goes first, so setText reaches no watcher
        // and the row keeps one, for its current position.
        holder.nameInput.removeTextChangedListener(holder.nameWatcher);
        // A name watcher is attached only when the contact already has a name, so text typed into
        // an initially empty name is not written back.
        if (!StringUtils.isNullOrEmpty(name))
        {
            holder.nameInput.setText(name);
            holder.nameWatcher = new ContactNameWatcher(this, position);
            holder.nameInput.addTextChangedListener(holder.nameWatcher);
        }
        else
        {
            holder.nameInput.setText("");
        }
        String phone = item.getPhoneNumber();
        if (!StringUtils.isNullOrEmpty(phone))
        {
            holder.phoneInput.setText(phone);
        }
        else
        {
            holder.phoneInput.setText("");
        }
        // Rows are numbered from 1.
        holder.numberText.setText((position + 1) + "");
        // Each bind installs a fresh delete listener holding the current position, replacing the
        // one from the row's earlier use.
        holder.deleteButton.setOnClickListener(new RemoveClickListener(position));
        return convertView;
    }
    
    //通讯录移除
    class RemoveClickListener implements View.OnClickListener
    {
        private final int position;
        
        RemoveClickListener(int position)
        {
            this.position = position;
        }
        
        @Override
        public void onClick(View v)
        {
            removeContact(position);
            // Redrawing after the removal makes numbers, dividers and listener positions follow
            // the shortened list.
            notifyDataSetChanged();
        }
        
    }
}
