/*
 * Hands MINA the same encoder and decoder for every session, whatever session is passed. Both are
 * created once with the factory, so any state they keep is shared by all sessions using this
 * factory.
 */
package com.talberel.service.module.im.service;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * The chat socket's codec: 4-byte-length frames of UTF-8 text both ways.
 */
public class MessageCodecFactory implements ProtocolCodecFactory {

	private final ClientMessageEncoder mEncoder = new ClientMessageEncoder();
	private final ClientMessageDecoder mDecoder = new ClientMessageDecoder();

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return mEncoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return mDecoder;
	}
}
