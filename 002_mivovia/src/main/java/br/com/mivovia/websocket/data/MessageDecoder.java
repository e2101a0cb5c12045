/*
 * Turns each WebSocket text frame into a Message by parsing it as one JSON object. Text that is
 * not a JSON object becomes a DecodeException carrying the original text, and willDecode accepts
 * any non-null text, so all parse errors surface from decode.
 */
package br.com.mivovia.websocket.data;

import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonReader;
import javax.websocket.DecodeException;
import javax.websocket.Decoder;
import javax.websocket.EndpointConfig;

public class MessageDecoder implements Decoder.Text<Message> {

	@Override
	public Message decode(String text) throws DecodeException {
		try (JsonReader reader = Json.createReader(new StringReader(text))) {
			return new Message(reader.readObject());
		} catch (JsonException e) {
			throw new DecodeException(text, e.getMessage(), e);
		}
	}

	@Override
	public boolean willDecode(String text) {
		return text != null;
	}

	@Override
	public void init(EndpointConfig config) {
	}

	@Override
	public void destroy() {
	}
}
