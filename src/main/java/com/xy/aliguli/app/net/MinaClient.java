/*
 * Holds the shared connection state for the IM socket: server address, MINA connector, current
 * session and the auto-reconnect flag. connect starts a ConnectTask thread that fills connector
 * and session, ReconnectFilter replaces the session after a close, and send writes lines through
 * whichever session is current.
 */
package com.xy.aliguli.app.net;

import android.content.Context;
import android.util.Log;

import com.xy.aliguli.app.crash.CrashLogger;

import org.apache.mina.common.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaClient {
	private static MinaClient instance = null;
	String host; // 要连接的服务端IP地址
	int port; // 要连接的服务端对应的监听端口
	NioSocketConnector connector;
	IoSession session = null;
	
	private boolean autoReconnect = false;

	Context context = null;

	private MinaClient(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the context from the first call; later calls return the same instance and ignore their
	 * argument.
	 */
	public synchronized static MinaClient getInstance(Context cxt) {
		if (null == instance) {
			instance = new MinaClient(cxt);
		}
		return instance;
	}

	public void send(String message) {
		try {
			if (session != null && session.isConnected()) {
				// Any message containing the text login goes out at once; every other message
				// waits on the handler's loggedIn flag and is dropped while it is false.
				if (message.contains("login")) {// 如果是登录的包，直接发送
					session.write(message);

					// Only the first $-separated field, the command word, is logged, e.g. login
					// for a login message.
					CrashLogger.writeLog(CrashLogger.getLogFile(), "MinaClient", "send:"+message.split("\\$")[0], null);

				} else {

					if (MinaClientHandler.getInstance(context).loggedIn) {
						session.write(message);

					    CrashLogger.writeLog(CrashLogger.getLogFile(), "MinaClient", "send:"+message.split("\\$")[0], null);

					}
				}
			}else{
				// With no live session a login message is retried every 3 seconds by recursion on
				// the calling thread until a session connects; other messages are dropped.
				if(message.contains("login")){
					try {
						Thread.sleep(3000);
						send(message);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			session.close(true);
		}
	}

	public void setServer(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}

	public boolean isConnected() {
		return session != null ? session.isConnected() : false;
	}

	/**
	 * Each call starts a new thread; ConnectTask itself returns early if a session is already
	 * connected.
	 */
	public void connect() {

		new Thread(new ConnectTask(this)).start();

	}

	

	public boolean isAutoReconnect() {
		return this.autoReconnect;
	}

	
	public void disconnect() {
		try {
			if (session != null) {
				session.close();
			}
			if (connector != null) {
				connector.dispose();
			}

			Log.d("mina", "客户端断开...");

			CrashLogger.writeLog(CrashLogger.getLogFile(), "MinaClient", "客户端断开...", null);
			
		} catch (Exception e) {
			e.printStackTrace();

			CrashLogger.writeLog(CrashLogger.getLogFile(), "MinaClient", "stop Exception ", null);
		}

	}


}
