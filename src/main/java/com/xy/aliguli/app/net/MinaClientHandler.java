/*
 * Handles the IM connection's events by splitting each inbound text on "$$". Segments containing
 * "ACK" are treated as replies and broadcast. The rest are parsed as group chat messages whose
 * voice file is downloaded before the message is stored and acknowledged. A missed-heartbeat
 * counter and a logged-in flag are shared between messageReceived and sessionIdle: idle events
 * send a login message until a reply containing "login" arrives, then heartbeats, and the session
 * is closed once the counter passes 2. One handler instance is kept, built from the first Context
 * passed in.
 */
package com.xy.aliguli.app.net;

import android.content.Context;
import android.content.Intent;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.crash.CrashLogger;
import com.xy.aliguli.app.db.MessageDao;
import com.xy.aliguli.app.download.DownloadTask;
import com.xy.aliguli.app.entity.MessageEntity;
import com.xy.aliguli.app.util.SharedPrefs;
import com.xy.aliguli.app.util.StoragePaths;

import java.io.File;
import java.util.UUID;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

public class MinaClientHandler extends IoHandlerAdapter {
	Context context;
	SharedPrefs preferences;
	private static MinaClientHandler	instance;
	MessageDao messageStore;
	/**
	 * Notification sound flag from the "sound" preference, default true; VoiceDownloadCallback
	 * rereads it before each notification.
	 */
	boolean soundEnabled = true;
	
	private MinaClientHandler(Context context)
	{
		this.context = context;
		preferences = SharedPrefs.getInstance(this.context);
		this.soundEnabled = preferences.getBoolean("sound", true);
		BaseApplication app = (BaseApplication) context.getApplicationContext();
		messageStore = app.getMessageDao();
	}
	public static synchronized MinaClientHandler getInstance(Context context)
	{
		if (instance == null)
		{
			// Only the first caller's Context is kept; later calls get the same instance whatever
			// Context they pass.
			instance = new MinaClientHandler(context);
		}
		return instance;
	}

	/**
	 * 客户端与服务器端的连接
	 */
	private IoSession session = null;
	public boolean loggedIn = false;
	/**
	 * Counts heartbeats sent on idle that have had no reply yet; a reply containing "login", or an
	 * ACK segment starting with "heartbeat", resets it.
	 */
	public int missedHeartbeats = 0;

	public void setSession(IoSession session) {
		this.session = session;
	}

	/**
	 * 收到消息事件
	 */
	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {		
		System.out.println("MinaClientHandler Received:" + message.toString());
		String reply = message.toString();
		CrashLogger.writeLog(CrashLogger.getLogFile(), "MinaClientHandler", "messageReceived(session:"+session+"):"+reply, null);
		// A logout arriving on a session other than the one set by setSession is dropped whole, so
		// an old connection cannot log the current one out; with no session set, every logout is
		// processed.
		if (reply.contains("logout") && this.session != null && !this.session.equals(session)) {
			CrashLogger.writeLog(CrashLogger.getLogFile(), "MinaClientHandler", "session not match,return):", null);
			return;
		}
		
		// For "a$$b$$" the split gives ["a","b"], because String.split drops trailing empty
		// strings.
		String msgs[] = reply.split("\\$\\$");
		
		if (reply.contains("login"))
		{
			loggedIn = true;
			missedHeartbeats = 0;
		}
		if (reply.contains("logout"))
		{
			Intent intent = new Intent();
			intent.setAction("com.aliguli.im.ACTION_LOGOUT");
			context.sendBroadcast(intent);
			loggedIn = false;
		}
		for (int i = 0; i < msgs.length; i++)
		{
			// Segments without "ACK" are incoming chat messages; those the builder cannot parse
			// come back null and are skipped.
			if (!msgs[i].contains("ACK"))
			{
				ProtocolMessageBuilder protocolMessageBuilder = new ProtocolMessageBuilder();
				MessageEntity msg = protocolMessageBuilder.parseGroupChatMessage(msgs[i]);
				
				if (msg != null)
				{
					msg.setMsgState(3);
					msg.setCreateTime(System.currentTimeMillis());
					// The ack is built now but only sent once the voice file download finishes, in
					// VoiceDownloadCallback.onFinish.
					String ack = protocolMessageBuilder.buildAckMessage("groupchat", msg.getMsgId(), protocolMessageBuilder.parseUserId(msgs[i]));
					
					this.downloadVoiceMessage(msg, ack);
				}
			}
			else
			{			
				//收到回复信息后,如果是心跳信息,则把重连计数清为0
				if (msgs[i].startsWith("heartbeat"))
				{
					missedHeartbeats = 0;
				}
				//广播这条回复信息
				Intent intent = new Intent();
				intent.setAction("com.aliguli.im.REPLY_RECEIVED");
				intent.putExtra("message", msgs[i]);
				context.sendBroadcast(intent);
			}
			
		}
		
		super.messageReceived(session, reply);
	}
	
	/**
	 * 下载语音消息文件
	 * @param message MessageEntity
	 * @param ack 回执
	 */
	private void downloadVoiceMessage(MessageEntity message, String ack) {
		// A random UUID file name keeps concurrent downloads from writing to the same file.
		String filePath = String.valueOf(StoragePaths.getMediaDir()) + File.separator + UUID.randomUUID().toString() + ".amr";
		message.setLocalFilepath(filePath);
		message.setNotification(1);
		DownloadTask downloadTask = new DownloadTask(message.getDownloadUrl() + "&format=json", new VoiceDownloadCallback(this, message, ack));
		downloadTask.setSavePath(filePath);
		downloadTask.start();
	}
	
	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		System.err.println("messageSent:" + message.toString());
		super.messageSent(session, message);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) {
		System.err.println("-客户端与服务端连接[空闲] - " + status.toString());
		try
		{
			// Trace: with no replies, each idle heartbeat raises the counter 0→1→2→3, and on the
			// fourth idle event 3 > 2 closes the session.
			if (missedHeartbeats > 2)
			{
				session.close();
			}
			
			if (session != null && session.isConnected()) {
				String account = null;
				ProtocolMessageBuilder protocolMessageBuilder = null;
				String heartbeat = null;
				
				if (loggedIn)
				{
					account = ImPrefs.getString(context, ImPrefs.KEY_ACCOUNT);
					protocolMessageBuilder = new ProtocolMessageBuilder();
					
					heartbeat = protocolMessageBuilder.buildHeartbeatMessage(protocolMessageBuilder.currentTimestamp(), account);
					
					session.write(heartbeat);
					// Incremented after every heartbeat sent; only a heartbeat ACK or a "login"
					// reply brings it back to 0.
					missedHeartbeats += 1;
					CrashLogger.writeLog(CrashLogger.getLogFile(), "MinaClientHandler", "sessionIdle send:"+heartbeat, null);
				}
				else
				{
					// While not logged in, each idle event resends the login message instead of a
					// heartbeat, and the counter is left unchanged.
					account = ImPrefs.getString(context, ImPrefs.KEY_ACCOUNT);
					protocolMessageBuilder = new ProtocolMessageBuilder();
					
					String login = protocolMessageBuilder.buildLoginMessage(protocolMessageBuilder.currentTimestamp(), account);
					session.write(login);
					CrashLogger.writeLog(CrashLogger.getLogFile(), "MinaClientHandler", "sessionIdle send:"+login, null);
				}				
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			// Any failure while building or writing the idle message closes the session
			// immediately.
			session.close(true);
		}
	}
}
