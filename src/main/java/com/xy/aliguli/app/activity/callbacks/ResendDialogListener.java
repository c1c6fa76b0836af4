/*
 * Answer to the resend dialog from MessageClickListener: choosing the first menu item re-uploads
 * the failed message from its stored local file, and any other choice does nothing.
 */
package com.xy.aliguli.app.activity.callbacks;

import com.xy.aliguli.app.dialog.OnItemChosenListener;
import com.xy.aliguli.app.entity.MessageEntity;

class ResendDialogListener implements OnItemChosenListener {
    final MessageClickListener itemListener;
    private final MessageEntity message;

    ResendDialogListener(MessageClickListener itemListener, MessageEntity message){
        this.itemListener = itemListener;
        this.message = message;
    }
    @Override
    public void onItemChosen(int which, String itemText) {
        switch(which){
            case 0:
                itemListener.fragment.uploadVoiceMessage(message,message.getLocalFilepath());
                break;
        }
    }
}
