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
     * Envia uma mensagem textual.
     * 
     * @param session Representa a sessão da conexão com um cliente
     * @param command Comando da mensagem
     * @param message Texto a ser enviado
     * @throws EncodeException Exceção para erro de codificação
     * @throws IOException Exceção para erro de IO
     */
    private void sendText(final Session session, final String command, final String message)
            throws EncodeException, IOException {

        String messageParsed = message;
        if (messageParsed == null) {
            messageParsed = "";
        }
        Message messageJson = new Message(getJsonBuilderTextCommand(command).add("data", messageParsed).build());
        sendMessage(session, messageJson);
    }

    /**
     * Envia uma mensagem textual utilizando um JsonObjectBuilder.
     * 
     * @param session Representa a sessão da conexão com um cliente
     * @param command Comando da mensagem
     * @param jsonBuilder Objeto do tipo JsonObjectBuilder contendo o modelo da mensagem a ser enviada
     * @throws EncodeException Exceção para erro de codificação
     * @throws IOException Exceção para erro de IO
     */
    private void sendText(final Session session, final String command, final JsonObjectBuilder jsonBuilder)
            throws EncodeException, IOException {
        if (jsonBuilder == null) {
            throw new InvalidParameterException(I10n.Exception.JSON_BUILDER_CANNOT_BE_NULL);
        }
        sendText(session, command, jsonBuilder.build().toString());
    }

    /**
     * Cria um objeto do tipo JsonObjectBuilder contendo um nó com um comando.
     * 
     * @param command Comando (e.g.: cmd:"QUIT")
     * @return Objeto do tipo JsonObjectBuilder contendo um nó com o comando passado
     */
    private JsonObjectBuilder getJsonBuilderTextCommand(final String command) {
        return Json.createObjectBuilder().add("type", "text").add("cmd", command);
    }

    /**
     * Envia uma mensagem utilizando um objeto do tipo Message.
     * 
     * @param session Representa a sessão da conexão com um cliente
     * @param message Objeto contendo a mensagem a ser enviada
     * @throws EncodeException Exceção para erro de codificação
     * @throws IOException Exceção para erro de IO
     */
    private void sendMessage(final Session session, final Message message)
            throws EncodeException, IOException {
        session.getBasicRemote().sendObject(message);
    }

    /**
     * Envia mensagem informando que a conexão foi aberta.
     * 
     * @param session Representa a sessão da conexão com um cliente
     * @throws EncodeException Exceção para erro de codificação
     * @throws IOException Exceção para erro de IO
     */
    public void sendConnectionOpened(Session session) throws EncodeException, IOException {
        sendText(session, "CONNECTION_OPENED", String.format(I10n.Connection.OPENED, session.getId()));
    }

    /**
     * Envia um código Javascript para ser executado no cliente.
     * 
     * @param session Representa a sessão da conexão com um cliente
     * @param action Código Javascript.
     * @throws EncodeException Exceção para erro de codificação
     * @throws IOException Exceção para erro de IO
     */
    public void sendJsAction(Session session, String action) throws EncodeException, IOException {
        sendText(session, "JS_ACTION", action);
    }

    /**
     * Envia um json com informações sobre a certificação do smartcard e uma assinatura
     * 
     * @param session Representa a sessão da conexão com um cliente
     * @param certChain String de chains de certificados (e.g cadeia de Certificados do ICP-Brasil)
     * @param signature Assinatura do usuário no Certificado
     * @throws EncodeException Exceção para erro de codificação
     * @throws IOException Exceção para erro de IO
     */
    public void sendCredentials(Session session, String certChain, String signature) throws EncodeException, IOException {
        JsonObjectBuilder jsonBuilder = Json.createObjectBuilder()
                .add("certChain", certChain)
                .add("signature", signature);
        sendText(session, "CREDENTIALS", jsonBuilder);
    }

    /**
     * Encerra a conexão com o cliente, informando o motivo do encerramento.
     * 
     * @param session Representa a sessão da conexão com um cliente
     * @throws IOException Exceção para erro de IO
     */
    public void sendQuit(Session session) throws IOException {
        session.close(new CloseReason(CloseReason.CloseCodes.NORMAL_CLOSURE, String.format(I10n.Connection.CLOSED, session.getId())));
    }
}
