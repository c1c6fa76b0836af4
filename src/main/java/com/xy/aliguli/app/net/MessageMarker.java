package com.xy.aliguli.app.net;

/**
 * 标记接口
 */
public interface MessageMarker {
	
}
