/*
 * Stores a row's edited name into the entity at its fixed position in ContactsAdapter.contactsCopy
 * after each change. Empty text is skipped, so a name cannot be cleared this way; since the copy
 * shares entities with the displayed list, the edit shows there too.
 */
package com.xy.aliguli.app.adapter;

import android.text.Editable;
import android.text.TextWatcher;

import com.xy.aliguli.app.entity.SystemContactsEntity;
import com.xy.aliguli.app.util.StringUtils;

/**
 * 描    述：联系人姓名输入监听，将非空的新姓名写回副本列表
 */
class ContactNameWatcher implements TextWatcher
{
    private final int position;
    final ContactsAdapter adapter;
    
    ContactNameWatcher(ContactsAdapter aAdapter, int position)
    {
        adapter = aAdapter;
        this.position = position;
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
        if (s != null)
        {
            SystemContactsEntity entity = (SystemContactsEntity)adapter.contactsCopy.get(position);
            String name = s.toString();
            if (!StringUtils.isNullOrEmpty(name))
            {
                entity.setContactsName(name);
            }
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
