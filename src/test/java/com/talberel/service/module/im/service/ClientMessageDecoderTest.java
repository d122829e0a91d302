package com.talberel.service.module.im.service;

import static org.junit.Assert.assertEquals;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilter.NextFilter;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chat socket's decoder, fed socket reads as MINA hands them over: a frame (4-byte big-endian
 * length + UTF-8 JSON) may come split over reads, and several frames may share one read.
 */
public class ClientMessageDecoderTest {

	private static final String A = "{\"messageType\":\"reply\",\"code\":\"0\"}";
	private static final String B = "{\"messageType\":\"chat_message\",\"body\":\"您好\"}";
	private static final String C = "{\"messageType\":\"end_chat\",\"messageId\":\"e1\"}";

	private static byte[] frames(String... texts) {
		int size = 0;
		for (String t : texts) {
			size += 4 + t.getBytes(StandardCharsets.UTF_8).length;
		}
		ByteBuffer buf = ByteBuffer.allocate(size);
		for (String t : texts) {
			byte[] b = t.getBytes(StandardCharsets.UTF_8);
			buf.putInt(b.length).put(b);
		}
		return buf.array();
	}

	/** Decodes the bytes handed over in reads cut at the given offsets; returns the texts. */
	private static List<String> decode(byte[] bytes, int... cuts) throws Exception {
		DummySession session = new DummySession();
		// A TCP session, whose reads can cut a frame anywhere.
		session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true,
				InetSocketAddress.class, IoSessionConfig.class, IoBuffer.class));
		ProtocolDecoder decoder = new MessageCodecFactory().getDecoder(session);
		final List<String> out = new ArrayList<String>();
		ProtocolDecoderOutput output = new ProtocolDecoderOutput() {
			@Override
			public void write(Object message) {
				out.add((String) message);
			}

			@Override
			public void flush(NextFilter nextFilter, IoSession s) {
			}
		};
		int from = 0;
		for (int i = 0; i <= cuts.length; i++) {
			int to = i < cuts.length ? cuts[i] : bytes.length;
			decoder.decode(session, IoBuffer.wrap(Arrays.copyOfRange(bytes, from, to)), output);
			from = to;
		}
		return out;
	}

	@Test
	public void frameSplitOverReads_inThePrefixAndInsideACharacter() throws Exception {
		byte[] b = frames(B);
		// cut inside the length, inside the JSON, and between the bytes of the last character
		assertEquals(Arrays.asList(B), decode(b, 2, 9, b.length - 4));
	}

	@Test
	public void framesSharingReads_twoInOneAndATailWithTheNextStart() throws Exception {
		byte[] b = frames(A, B, C);
		int secondEnds = b.length - 4 - C.length();
		assertEquals(Arrays.asList(A, B, C), decode(b, secondEnds + 6));
		assertEquals(Arrays.asList(A, B, C), decode(b, 10, secondEnds + 2));
	}
}
