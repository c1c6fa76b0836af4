/*
 * Reacts to a tap on a voice message row. An incoming item is marked read, a failed outgoing one
 * gets a resend dialog, and any other item with a local file toggles playback through the shared
 * AudioController. Throughout, the adapter's current message is kept as the only row shown as
 * playing.
 */
package com.xy.aliguli.app.activity.callbacks;

import android.annotation.SuppressLint;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.adapter.OnMessageClickListener;
import com.xy.aliguli.app.dialog.DialogUtils;
import com.xy.aliguli.app.entity.MessageEntity;
import com.xy.aliguli.app.media.AudioController;

/**
 * @ClassName: MessageClickListener
 * @Description: 列表点击播放
 *
 */
 class MessageClickListener implements OnMessageClickListener {

    final OralMessageFragment fragment;
    MessageClickListener(OralMessageFragment fragment){
        this.fragment=fragment;
    }

    @Override
    @SuppressLint("NewApi")
    public void onMessageClick(MessageEntity msgItem) {
        // Remembered so onPause can reset its play state.
        fragment.playingMessage = msgItem; //当前播放消息
        System.out.println("msgItem.getPlayState="+msgItem.getPlayState()+","+msgItem.getLocalFilepath());
        // comeFlag 1 is the incoming side; state 4 is saved as read before playback.
        if (msgItem.getComeFlag() == 1) {
            //更新读取状态
            msgItem.setMsgState(4);
            fragment.messageStore.updateMessageState(msgItem);
        }else if (msgItem.getMsgState() == 5) {
            //显示提示是否重发
            DialogUtils
                    .showRadioDialog(
                            fragment.getActivity(),
                            fragment.getString(R.string.alert_send_failure_contant),
                            fragment.getResources()
                                    .getStringArray(
                                            R.array.yes_o_no_menu),
                            new ResendDialogListener(this, msgItem), false,
                            null);
        }
        // An outgoing message in state 5 is left to the dialog above; everything else plays only
        // if it has a local path.
        if ((msgItem.getComeFlag() != 0
                || msgItem.getMsgState() != 5) && msgItem!= null && msgItem.getLocalFilepath() != null) {

            if (fragment.recorder == null) {
                fragment.recorder = AudioController.getInstance();
            }
            if (fragment.adapter.getCurrentMessage() == null) {
                fragment.adapter.setCurrentMessage(msgItem);
            }
            // Switching rows resets the previous row's play state to 0, so only one row shows as
            // playing.
            if (fragment.adapter.getCurrentMessage() != null
                    && fragment.adapter.getCurrentMessage() != msgItem) {
                fragment.adapter.getCurrentMessage().setPlayState(
                        0);
                fragment.adapter.setCurrentMessage(msgItem);
            }

            // Play state 1 means playing, so a second tap on the same row stops it.
            if (msgItem.getPlayState() == 1) {
                fragment.recorder.stop();//如果当前正在播放，点击之后停止播放

                msgItem.setPlayState(0);
                fragment.adapter.notifyDataSetChanged();
            }else {

                msgItem.setPlayState(1);
                fragment.adapter.notifyDataSetChanged();
                // When playUrl reports failure, the clip is fetched from its download URL instead,
                // which also gives the item a new local path.
                if(!fragment.recorder.playUrl(msgItem.getLocalFilepath(),new PlayCompletionListener(this, msgItem))){
                    fragment.downloadVoiceMessage(msgItem);
                }

                fragment.listView.callOnClick();
            }
        }
    }
}
