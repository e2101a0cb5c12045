/*
 * Builds JSON text messages and sends them to a WebSocket session, and can close a session. Each
 * public sender picks a command name and payload. sendText wraps them in an object with type, cmd
 * and data fields, and sendMessage pushes it through the session's basic remote, where the
 * endpoint's registered encoder serializes it.
 */
package br.com.mivovia.websocket.data;

import br.com.mivovia.l10n.I10n;

import java.io.IOException;
import java.security.InvalidParameterException;

import javax.json.Json;
import javax.json.JsonObjectBuilder;
import javax.websocket.CloseReason;
import javax.websocket.EncodeException;
import javax.websocket.Session;

public class Messenger {

    /**
     * A null message is sent as an empty data string. Example: command JS_ACTION with action
     * reload gives {"type":"text","cmd":"JS_ACTION","data":"reload"}.
     */
    private void sendText(Session session, String command, String message) throws EncodeException, IOException {
        if (null == message) {
            message = "";
        }
        Message messageJson = new Message(
                getJsonBuilderTextCommand(command)
                .add("data", message).build());
        sendMessage(session, messageJson);
    }

    /**
     * Serializes the builder and sends the result as data, so the payload arrives as JSON text
     * inside a string, not as a nested object.
     */
    private void sendText(Session session, String command, JsonObjectBuilder jsonBuilder) throws EncodeException, IOException {
        if (null == jsonBuilder) {
            throw new InvalidParameterException(I10n.Exception.JSON_BUILDER_CANNOT_BE_NULL);
        }
        sendText(session, command, jsonBuilder.build().toString());
    }

    private JsonObjectBuilder getJsonBuilderTextCommand(String command) {
        return Json.createObjectBuilder()
                .add("type", "text")
                .add("cmd", command);
    }

    private void sendMessage(Session session, Message message) throws EncodeException, IOException {
        // The basic remote sends in a blocking way, so this returns once the message is written or
        // an exception is thrown.
        session.getBasicRemote().sendObject(message);
    }

    public void sendConnectionOpened(Session session) throws EncodeException, IOException {
        sendText(session, "CONNECTION_OPENED", String.format(I10n.Connection.OPENED, session.getId()));
    }

    public void sendJsAction(Session session, String action) throws EncodeException, IOException {
        sendText(session, "JS_ACTION", action);
    }

    /**
     * data becomes the text {"certChain":...,"signature":...}; a null argument makes the JSON
     * builder throw before anything is sent.
     */
    public void sendCredentials(Session session, String certChain, String signature) throws EncodeException, IOException {
        JsonObjectBuilder jsonBuilder = Json.createObjectBuilder()
                .add("certChain", certChain)
                .add("signature", signature);
        sendText(session, "CREDENTIALS", jsonBuilder);
    }

    /**
     * Closes with the normal closure code and a reason naming the session id; the peer sees the
     * close, and the endpoint's close handler runs.
     */
    public void sendQuit(Session session) throws IOException {
        session.close(new CloseReason(CloseReason.CloseCodes.NORMAL_CLOSURE,
                String.format(I10n.Connection.CLOSED, session.getId())));
    }
}
