/*
 * Hooks session close in the MINA filter chain that ConnectTask builds and works on that task's
 * client fields directly. The handler runs on the thread that reports the close and blocks it
 * until a reconnect succeeds or the auto-reconnect flag reads false.
 */
package com.xy.aliguli.app.net;

import android.util.Log;

import com.xy.aliguli.app.crash.CrashLogger;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoFilter;
import org.apache.mina.common.IoFilterAdapter;
import org.apache.mina.common.IoSession;

/**
 * When a session closes, reconnects in a loop while the client's auto-reconnect flag is true, then
 * sends a login for the stored account.
 */
class ReconnectFilter extends IoFilterAdapter {
	final ConnectTask connectTask;

	ReconnectFilter(ConnectTask connectTask) {
		this.connectTask = connectTask;
	}

	@Override
	public void sessionClosed(IoFilter.NextFilter nextFilter, IoSession session) {
		// Reopen the closed connection

		while (true) {
			try {
				// 仅在该标志为true时重连
				if (connectTask.client.isAutoReconnect()) {
					// Closes the stored session, which may be the one that just closed, before
					// replacing it.
					if (connectTask.client.session != null) {
						connectTask.client.session.close();
					}
					// Every pass, including one after an exception, waits 3 seconds first, so
					// retries come no faster than every 3 seconds.
					Thread.sleep(3000);

					// Make a new connection
					ConnectFuture future = connectTask.client.connector
							.connect();
					// Reuses the existing connector and its default remote address, so the same
					// filter chain and handler apply to the new session.
					future.awaitUninterruptibly();
					connectTask.client.session = future.getSession();

					// If the new session is not connected, the loop goes round again without
					// logging.
					if (connectTask.client.session.isConnected()) {
						MinaClientHandler.getInstance(
								connectTask.client.context).setSession(
								connectTask.client.session);

						// The login uses the account stored by ImServiceCommands.setAccount; if
						// none was saved the user field is the text null.
						String userid = ImPrefs.getString(
								connectTask.client.context,
								ImPrefs.KEY_ACCOUNT);

						// 构造登录消息
						ProtocolMessageBuilder builder = new ProtocolMessageBuilder();
						String loginMsg = builder.buildLoginMessage(
								builder.currentTimestamp(), userid);
						// 这里应该让客户端发送登录信息
						connectTask.client.send(loginMsg);

						Log.d("mina",
								"断线重连["
										+ connectTask.client.connector
												.getDefaultRemoteAddress()
												.getHostName()
										+ ":"
										+ connectTask.client.connector
												.getDefaultRemoteAddress()
												.getPort() + "]成功");
						CrashLogger.writeLog(CrashLogger.getLogFile(), "MinaClient", "断线重连["
										+ connectTask.client.connector
												.getDefaultRemoteAddress()
												.getHostName()
										+ ":"
										+ connectTask.client.connector
												.getDefaultRemoteAddress()
												.getPort() + "]成功", null);
						break;
					}
				} else {
					break;
				}
			} catch (Exception e) {
				// An exception does not end the loop; the next pass checks the flag and tries
				// again.
				e.printStackTrace();
				Log.d("mina", "重连服务器登录失败,3秒再连接一次:" + e.getMessage());

				CrashLogger.writeLog(CrashLogger.getLogFile(), "MinaClient", "重连服务器登录失败,3秒再连接一次:", null);
			}
		}
	}
}
