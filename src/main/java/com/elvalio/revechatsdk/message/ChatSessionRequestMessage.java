package com.elvalio.revechatsdk.message;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper (type 22) around the Stanza that carries the chat session request ("initiate" or
 * "terminate").
 */
public class ChatSessionRequestMessage extends Message {
	@SerializedName("stanza")
	private Stanza stanza;

	public void setStanza(Stanza stanza) {
		this.stanza = stanza;
	}
}
