/*
 * Decodes inbound MINA bytes into a UTF-8 string, emitting the whole accumulated buffer only once
 * it ends with the two-byte "$$" marker; until then the bytes stay buffered for the next read.
 */
package com.xy.aliguli.app.net;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class MessageDecoder extends CumulativeProtocolDecoder {
	
	
	@Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws CharacterCodingException {
		CharsetDecoder cs = Charset.forName("UTF-8").newDecoder(); 
		int oldPos = in.position();         
        int cursor;                  
                
        // Indexes are absolute, and cursor starts at remaining()-1, the last byte while the
        // position is 0. For "ab$$" remaining is 4 and bytes 3 and 2 are '$', so "ab$$" is written
        // whole; the handler later splits it on "$$".
        cursor = in.remaining() -1;
        // 消息以 "$$" 结尾时才输出
        if (cursor >= 1)
        {
	    	if (in.get(cursor) == (byte) '$')
	        {   
	    		cursor -= 1;
	    		if (in.get(cursor) == (byte) '$')
		        {
	    			out.write(in.getString(cs));
		            return true;
		        }
	        }
        }
        // Returning false tells CumulativeProtocolDecoder to keep the bytes and call again when
        // more arrive.
        in.position(oldPos);         
	    return false; 
	}
	
}
