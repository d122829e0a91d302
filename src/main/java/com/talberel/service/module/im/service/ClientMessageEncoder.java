/*
 * Writes any object as its toString text in UTF-8, preceded by a 4-byte big-endian byte count,
 * which is the framing ClientMessageDecoder reads.
 */
package com.talberel.service.module.im.service;

import android.util.Log;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class ClientMessageEncoder extends ProtocolEncoderAdapter {
    @Override
    public void encode(IoSession session, Object message,
                       ProtocolEncoderOutput out) throws Exception {
        String content = message.toString();
        Log.e("imclient", "send content: " + message.toString());
        // The prefix counts bytes, not characters: "héllo" has 5 characters but 6 UTF-8 bytes, so
        // the prefix is 6.
        byte[] contents = content.getBytes(Charset.forName("UTF-8"));
        // A heap buffer sized exactly for the prefix and body; flip sets position 0 and the limit
        // at the end before writing.
        IoBuffer buffer = IoBuffer.allocate(contents.length + 4, false);
        buffer.putInt(contents.length);
        buffer.put(contents);
        buffer.flip();
        out.write(buffer);
    }

}
