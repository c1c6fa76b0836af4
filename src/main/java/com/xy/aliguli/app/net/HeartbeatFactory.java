/*
 * Supplies keep-alive messages for the MINA heartbeat filter built in ConnectTask. Every message
 * is reported as neither request nor response; getRequest logs a heartbeat line built for the
 * current user and returns null, and getResponse also returns null.
 */
package com.xy.aliguli.app.net;

import android.content.Context;
import android.util.Log;

import com.xy.aliguli.app.BaseApplication;

import org.apache.mina.common.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

// 保持心跳的接口KeepAliveMessageFactory,并实现对应方法
class HeartbeatFactory implements KeepAliveMessageFactory {
	private Context context = null;

	public HeartbeatFactory(Context context) {
		this.context = context;
	}

	public boolean isRequest(IoSession session, Object message) {
		return false;
	}

	public boolean isResponse(IoSession session, Object message) {
		return false;
	}

	/**
	 * The context's application context must be a BaseApplication, otherwise the cast throws
	 * ClassCastException.
	 */
	public Object getRequest(IoSession session) {
		// 构造心跳消息并仅记录日志
		String userid = ((BaseApplication) context.getApplicationContext())
				.getPersonInfo().getUsername(context);

		ProtocolMessageBuilder builder = new ProtocolMessageBuilder();
		String heartbeat = builder.buildHeartbeatMessage(builder.currentTimestamp(),
				userid);
		Log.d("mina", "请求信息: " + heartbeat);
		return null;
	}

	public Object getResponse(IoSession session, Object message) {
		return null;
	}
}
