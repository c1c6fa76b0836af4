package com.xy.aliguli.app.adapter;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Holds one row's views for ContactsAdapter. The package-private fields are assigned from within
 * this package.
 */
public class EditItemHolder
{
    ImageButton deleteButton;

    TextView numberText;

    EditText nameInput;
    
    EditText phoneInput;
    
    TextView line;

    /**
     * The name field's watcher for the position last bound; removed on the next bind.
     */
    ContactNameWatcher nameWatcher;

    final ContactsAdapter adapter;

    /**
     * 构造函数。
     * 
     * @param av
     *            该ViewHolder使用的Adapter对象。
     */
    public EditItemHolder(ContactsAdapter av)
    {
        adapter = av;
    }
}
