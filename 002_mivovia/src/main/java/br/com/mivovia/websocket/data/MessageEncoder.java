/*
 * Sends a Message back to the WebSocket peer as the text of its JSON object; init and destroy have
 * nothing to set up.
 */
package br.com.mivovia.websocket.data;

import javax.websocket.EncodeException;
import javax.websocket.Encoder;
import javax.websocket.EndpointConfig;

public class MessageEncoder implements Encoder.Text<Message> {

	@Override
	public String encode(Message message) throws EncodeException {
		return message.getJson().toString();
	}

	@Override
	public void init(EndpointConfig config) {
	}

	@Override
	public void destroy() {
	}
}
