/*
 * Receives the result of one voice file download started by MinaClientHandler and completes
 * delivery of the message it belongs to. On finish it stores the message, and only if the store
 * reports success does it broadcast the message and show a notification. The acknowledgement is
 * sent to the server in either case. Progress and errors are only printed, so on error no
 * acknowledgement goes out.
 */
package com.xy.aliguli.app.net;

import android.content.Intent;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.activity.callbacks.OralMessageFragment;
import com.xy.aliguli.app.download.ProgressListener;
import com.xy.aliguli.app.entity.MessageEntity;

class VoiceDownloadCallback implements ProgressListener {
	private final MessageEntity message;
	private final String ack;
	final MinaClientHandler clientHandler;
	
	
	VoiceDownloadCallback(MinaClientHandler clientHandler, MessageEntity message, String ack) {
		this.clientHandler = clientHandler;
		this.message = message;
		this.ack = ack;
	}

	@Override
	public void onProgress(int progress) {
		System.out.println("progress=" + progress);
	}

	  @Override
	  public void onFinish(String filePath) {
		  System.out.println("filePath=" + filePath);
		  
		  // Rereads the "sound" preference so that a change made since the handler was created
		  // applies to this notification.
		  clientHandler.soundEnabled = clientHandler.preferences.getBoolean("sound", true);
		  System.out.println("playSound=" + clientHandler.soundEnabled);
		  
		  if (clientHandler.messageStore.saveMessage(this.message) == true)
		  {
			  Intent intent = new Intent();
			  intent.setAction("com.aliguli.im.MESSAGE_RECEIVED");
			  intent.putExtra("message", this.message);
			  clientHandler.context.sendBroadcast(intent);
			  

			  ((BaseApplication)(this.clientHandler.context.getApplicationContext())).showNotification(this.clientHandler.context, OralMessageFragment.class,
					  this.clientHandler.context.getText(R.string.oral_notification).toString(), this.clientHandler.context.getText(R.string.app_name).toString(), 
					  this.clientHandler.context.getText(R.string.oral_notification).toString(), this.clientHandler.soundEnabled);
		  }
		  // Sent whether or not saving succeeded, so a message that failed to store is still
		  // acknowledged.
		  ImServiceCommands.sendRequest(clientHandler.context, this.ack);
	  }

	@Override
	public void onError(int errorCode) {
		System.out.println("errorCode=" + errorCode);

	}

}
