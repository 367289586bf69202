package com.obmero.ecc.agent.message;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * The envelope of the messages between the program and its agents: a MessageProto.AgentMessage with
 * the request's id, the MessageType of the content and the content.
 */
public class MessageUtils {

	/** Wraps a message's bytes, e.g. an AcquireType request, under the request id. */
	public static byte[] transForm(byte[] message, MessageType type, String id) {
		// The type is stored as type.name(), so renaming a MessageType stops envelopes sent under
		// the old name from being recognised. A null id throws, as protobuf setters refuse null.
		return MessageProto.AgentMessage.newBuilder().setId(id).setType(type.name())
				.setContent(ByteString.copyFrom(message)).build().toByteArray();
	}

	/** The content of an envelope. */
	public static byte[] getMessage(byte[] envelope) throws InvalidProtocolBufferException {
		return MessageProto.AgentMessage.parseFrom(envelope).getContent().toByteArray();
	}

	/** The request id of an envelope; null when the bytes are not one (no id or no known type). */
	public static String getId(byte[] envelope) {
		MessageType type = getType(envelope);
		// The type is checked first, so an envelope with an unknown type yields no id.
		if (type == null)
			return null;
		try {
			return MessageProto.AgentMessage.parseFrom(envelope).getId();
		} catch (InvalidProtocolBufferException e) {
			return null;
		}
	}

	/** The type of an envelope's content; null when the bytes are not an envelope. */
	public static MessageType getType(byte[] envelope) {
		try {
			MessageProto.AgentMessage m = MessageProto.AgentMessage.parseFrom(envelope);
			// An empty byte array parses as an AgentMessage without error; only a non-empty id and
			// a known type mark real envelopes.
			if (m.getId().isEmpty())
				return null;
			for (MessageType t : MessageType.values()) {
				if (t.name().equals(m.getType()))
					return t;
			}
			return null;
		} catch (InvalidProtocolBufferException e) {
			return null;
		}
	}
}
