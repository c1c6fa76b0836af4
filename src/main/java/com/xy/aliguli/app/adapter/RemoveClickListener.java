/*
 * Click handler that removes one contact from a ContactsAdapter, at a position fixed when the
 * listener is built, and then refreshes the list.
 */
package com.xy.aliguli.app.adapter;

import android.view.View;

class RemoveClickListener implements View.OnClickListener
{

    /**
     * 用户选择的删除联系人的位置
     */
    private final int position;

    final ContactsAdapter adapter;

    /**
     * 构造函数。
     * 
     * @param i
     *            删除的联系人的位置。
     */
    RemoveClickListener(ContactsAdapter adapter, int i)
    {
        this.adapter = adapter;
        position = i;
    }

    @Override
    public void onClick(View v)
    {
        adapter.removeContact(position);
        // Redraws the rows so that their positions match the shortened list.
        adapter.notifyDataSetChanged();
    }
}
