package br.com.mivovia.connection;

import br.com.mivovia.constant.Constant;
import br.com.mivovia.engine.controller.SmartCardSigner;
import br.com.mivovia.exception.ExceptionHandler;
import br.com.mivovia.l10n.I10n;
import br.com.mivovia.websocket.data.Message;
import br.com.mivovia.websocket.data.MessageDecoder;
import br.com.mivovia.websocket.data.MessageEncoder;
import br.com.mivovia.websocket.data.Messenger;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.websocket.DeploymentException;
import javax.websocket.EncodeException;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.glassfish.tyrus.server.Server;

@ServerEndpoint(value = "/connectionhandler", encoders = MessageEncoder.class, decoders = MessageDecoder.class)
public class ConnectionHandler {

    private static CountDownLatch latch;
    private Messenger messenger;
    private Logger logger = Logger.getLogger(this.getClass().getName());

    private static CountDownLatch getLatch() {
        return latch;
    }

    private void initializeMessenger() {
        messenger = new Messenger();
    }

    private Messenger getMessenger() {
        return messenger;
    }

    /**
     * Inicializa um servidor para se comunicar com o cliente através de WebSockets.
     */
    public static void startListening() {
        Server server = null;
        try {
            server = new Server(Constant.Connection.HOST_NAME, Constant.Connection.PORT, Constant.Connection.ROOT_PATH, ConnectionHandler.class);
            if (server != null) {
                latch = new CountDownLatch(1);
                server.start();
                getLatch().await(Constant.Connection.TIME_TO_WAIT_BEFORE_CLOSE_CONNECTION, TimeUnit.SECONDS);
            }
        } catch (InterruptedException | DeploymentException ex) {
            new ExceptionHandler(ConnectionHandler.class, ex);
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /**
     * Ao se conectar, envia mensagem ao cliente.
     * 
     * @param session Representa a sessão da conexão com um cliente
     */
    @OnOpen
    public void onOpen(Session session) {
        try {
            logInfo(String.format(I10n.Connection.OPENED, session.getId()));
            initializeMessenger();
            getMessenger().sendConnectionOpened(session);
        } catch (IOException | EncodeException ex) {
            logExceptionAndCloseConnection(ex, session);
        }
    }

    /**
     * Ao receber uma mensagem, encaminha para o respectivo processador de comando.
     * 
     * @param message Uma mensagem recebida do cliente
     * @param session Representa a sessão da conexão com um cliente
     */
    @OnMessage
    public void onMessage(Message message, Session session) {
        try {
            logInfo(String.format(I10n.Message.RECEIVED, session.getId(), message.getJson().toString()));
            switch (message.getCommand()) {
                case "QUIT":
                    closeConnection(session);
                    break;
                case "SIGN_LOGIN":
                    signLogin(session, message);
                    break;
                case "SIGN_DOCUMENT":
                    signDocument(session, message);
                default:
                    break;
            }
        } catch (Exception ex) {
            logExceptionAndCloseConnection(ex, session);
        }
    }

    /**
     * Assina o token de login.
     * 
     * @param session Representa a sessão da conexão com um cliente
     * @param message Uma mensagem recebida do cliente
     */
    private void signLogin(Session session, Message message) {
        try {
            SmartCardSigner controller = new SmartCardSigner(getMessenger(), session, message);
            if (!controller.signLogin(message)) {
                closeConnection(session);
            }
        } catch (Exception ex) {
            logExceptionAndCloseConnection(ex, session);
        }
    }

    /**
     * Assina um documento.
     * 
     * @param session Representa a sessão da conexão com um cliente
     * @param message Uma mensagem recebida do cliente
     */
    private void signDocument(Session session, Message message) {
        try {
            SmartCardSigner controller = new SmartCardSigner(getMessenger(), session, message);
            if (!controller.signDocuments(message)) {
                closeConnection(session);
            }
        } catch (Exception ex) {
            logExceptionAndCloseConnection(ex, session);
        }
    }

    /**
     * Chamado quando o cliente encerra a conexão.
     * 
     * @param session Representa a sessão da conexão com um cliente
     */
    @OnClose
    public void onClose(Session session) {
        logInfo(String.format(I10n.Connection.CLOSED, session.getId()));
        closeConnection(session);
    }
    
    /**
     * Libera o latch de espera, o que leva ao encerramento do servidor.
     * 
     * @param session Representa a sessão da conexão com um cliente
     */
    private void closeConnection(Session session) {
        getLatch().countDown();
    }

    /**
     * Coloca no log a exceção recebida e encerra a conexão com o cliente.
     * 
     * @param ex Uma exceção com informações sobre o erro ocorrido.
     * @param session Representa a sessão da conexão com um cliente
     */
    private void logExceptionAndCloseConnection(final Exception ex, Session session) {
        new ExceptionHandler(this.getClass(), ex);
        closeConnection(session);
    }

    private void logInfo(final String msg) {
        logger.info(msg);
    }
}
