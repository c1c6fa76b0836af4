/*
 * Builds a fresh MINA socket connector for the shared client and blocks until a session to the
 * client's host and port opens, retrying every 5 seconds after a connect failure. The filter chain
 * runs the reconnect filter first, then a UTF-8 text-line codec, then a keep-alive filter fed by
 * HeartbeatFactory, and the handler singleton receives each new session. If the client already has
 * a connected session, nothing is rebuilt. It runs on the thread started by MinaClient.connect and
 * writes the client's connector and session fields directly.
 */
package com.xy.aliguli.app.net;

import android.util.Log;

import com.xy.aliguli.app.crash.CrashLogger;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.RuntimeIoException;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

class ConnectTask implements Runnable {
	/**
	 * Shared with ReconnectFilter, which reads this client's connector, session and auto-reconnect
	 * flag after a close.
	 */
	final MinaClient client;

	ConnectTask(MinaClient client) {
		this.client = client;
	}

	public void run() {
		try {
			// Rebuilds only when there is no connector, no session, or the session has dropped; a
			// live session goes to the else branch and returns.
			if (client.connector == null || client.session == null || !client.session.isConnected()) {
				
				
				
				System.out.println("MinaClient connect");
				CrashLogger.writeLog(CrashLogger.getLogFile(), "MinaClient", "connect()", null);
				// Closes any old session and disposes the old connector before the field is
				// replaced, so the previous one is not left open.
				client.disconnect();
				// 创建连接对象。
				client.connector = new NioSocketConnector();
				client.connector.setConnectTimeout(90000 * 1);
				try {
					// addFirst puts the reconnect filter ahead of the codec and heartbeat filters
					// added below; a failure to add any filter is swallowed and setup continues
					// without it.
					client.connector.getFilterChain().addFirst("reconnection",
							new ReconnectFilter(this));
				} catch (Exception e2) {

				}

				// 配置会话参数。
				TextLineCodecFactory factory = new TextLineCodecFactory(Charset
						.forName("UTF-8"));
				try {
					client.connector.getFilterChain().addLast(
							"codec",
							new ProtocolCodecFilter(factory));
				} catch (Exception e2) {

				}

				client.connector.getSessionConfig().setIdleTime(
						IdleStatus.BOTH_IDLE, 80000);
				client.connector.getSessionConfig().setIdleTime(
						IdleStatus.READER_IDLE, 80000);
				client.connector.getSessionConfig().setIdleTime(
						IdleStatus.WRITER_IDLE, 80000);
				HeartbeatFactory hf = new HeartbeatFactory(client.context);
				final KeepAliveFilter heartbeatFilter = new KeepAliveFilter(hf);

				// Keep-alive requests are asked for at an interval of 30 with a timeout of 80, in
				// the filter's own time unit.
				heartbeatFilter.setKeepAliveRequestInterval(30);
				heartbeatFilter.setKeepAliveRequestTimeout(80);
				try {
					client.connector.getFilterChain().addLast("heartbeat",
							heartbeatFilter);
				} catch (Exception e) {
				}
				// 创建消息处理器。接受，来自外部的请求
				client.connector.setHandler(MinaClientHandler.getInstance(client.context));

				// 设置连接的远程地址
				client.connector.setDefaultRemoteAddress(new InetSocketAddress(
						client.host, client.port));

				// Loops until a session opens: success breaks out, a RuntimeIoException is logged
				// and retried after 5 seconds, and any other exception, including an interrupt
				// during the sleep, leaves the loop for the outer catch.
				do {
					try {
						// Make a new connection
						ConnectFuture future = client.connector
								.connect();
						// Blocks this thread until the attempt finishes; getSession then yields
						// the session, and a failed attempt surfaces as the RuntimeIoException
						// caught below.
						future.awaitUninterruptibly();
						client.session = future.getSession();
						// Hands the new session to the handler singleton so the handler and the
						// client refer to the same session.
						MinaClientHandler.getInstance(client.context)
								.setSession(client.session);
						Log.d("mina", "连接服务端"
								+ client.host
								+ ":"
								+ client.port
								+ "[成功],,时间:"
								+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
										.format(new Date()));

						CrashLogger.writeLog(CrashLogger.getLogFile(), "MinaClient", "连接服务端"
										+ client.host
										+ ":"
										+ client.port
										+ "[成功],,时间:"
										+ new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss")
												.format(new Date()), null);

						break;
					} catch (RuntimeIoException e) {

						Log.d("mina",
								"连接服务端"
										+ client.host
										+ ":"
										+ client.port
										+ "失败,,时间:"
										+ new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss")
												.format(new Date())
										+ ", 连接MSG异常,请检查MSG端口、IP是否正确,MSG服务是否启动,异常内容:"
										+ e.getMessage(), e);

						CrashLogger.writeLog(CrashLogger.getLogFile(), "MinaClient",
								"连接服务端"
										+ client.host
										+ ":"
										+ client.port
										+ "失败,,时间:"
										+ new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss")
												.format(new Date())
										+ ", 连接MSG异常,请检查MSG端口、IP是否正确,MSG服务是否启动,异常内容:"
										+ e.getMessage(), null);
						
						Thread.sleep(5 * 1000);
					}

				} while (true);

			}else{
				System.out.println("session is Connected");
				CrashLogger.writeLog(CrashLogger.getLogFile(), "MinaClient", "session is Connected return", null);
			}
		} catch (Exception e) {
			// Reached by any exception other than RuntimeIoException; this attempt ends and no
			// retry is scheduled here.
			e.printStackTrace();
			Log.d("mina", "客户端链接异常...");

			CrashLogger.writeLog(CrashLogger.getLogFile(), "MinaClient", "客户端链接异常..." + e.getMessage(), e);
		}
	}
}
