package br.com.mivovia.websocket.data;

import br.com.mivovia.constant.Constant;

import javax.json.JsonObject;

/**
 * Uma mensagem JSON trocada com a página pelo WebSocket.
 */
public class Message {

	private final JsonObject json;

	public Message(JsonObject json) {
		this.json = json;
	}

	public JsonObject getJson() {
		return json;
	}

	public String getCommand() {
		return json.getString(Constant.JsonParameter.COMMAND, null);
	}
}
