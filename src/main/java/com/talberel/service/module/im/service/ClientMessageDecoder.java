/*
 * Splits a MINA byte stream into length-prefixed UTF-8 strings. Each read is appended to a buffer
 * kept as a session attribute, every complete frame is decoded and written out, and any partial
 * frame stays in the buffer for the next read.
 */
package com.talberel.service.module.im.service;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class ClientMessageDecoder extends CumulativeProtocolDecoder {

    /**
     * Session attribute key; with one Context per session, bytes from different sessions never
     * mix.
     */
    private final AttributeKey CONTEXT = new AttributeKey(getClass(), "context");

    /**
     * Returns true when at least one frame was decoded. Appending copies all of `in` into the
     * context buffer, which consumes it.
     */
    @Override
    public boolean doDecode(IoSession session, IoBuffer in,
                            ProtocolDecoderOutput out) throws Exception {
        boolean complete = false;
        Context ctx = getContext(session);
        ctx.append(in);
        IoBuffer buf = ctx.getBuffer();
        // Switches the accumulating buffer from writing to reading, from position 0 to the end of
        // the stored data.
        buf.flip();
        // Frames are a 4-byte length prefix followed by UTF-8 text
        while (buf.prefixedDataAvailable(4)) {
            // prefixedDataAvailable(4) checks that the 4-byte length and that many bytes are
            // present; for example, a length of 5 followed by only 3 bytes stops the loop and
            // waits for more.
            int length = buf.getInt();
            byte[] bytes = new byte[length];
            buf.get(bytes);
            complete = true;
            String msg = new String(bytes, "UTF-8");
            System.out.println(msg);
            out.write(msg);
        }
        // Keep what follows the last whole frame for the next read
        buf.compact();
        return complete;
    }

    /**
     * Creates the session's context lazily on its first read.
     */
    private Context getContext(IoSession session) {
        Context context = (Context) session.getAttribute(CONTEXT);
        if (context == null) {
            context = new Context();
            session.setAttribute(CONTEXT, context);
        }
        return context;
    }

    private class Context {

        private final IoBuffer innerBuffer;

        public Context() {
            // Starts at 320 bytes and grows as needed, so frames larger than that still
            // accumulate.
            innerBuffer = IoBuffer.allocate(320).setAutoExpand(true);
        }

        public void append(IoBuffer in) {
            innerBuffer.put(in);
        }

        public IoBuffer getBuffer() {
            return innerBuffer;
        }
    }
}
