/*
 * Runs a WebSocket server endpoint that keeps the process alive until a session ends or a timeout
 * passes, and routes client commands to smart card signing. startListening starts the server and
 * blocks on a shared static latch. onOpen gives each connection its messenger, and onMessage
 * dispatches by command. Closing, QUIT, a failed signing or any caught exception counts the latch
 * down, which lets startListening stop the server.
 */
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

@ServerEndpoint(
        value = "/connectionhandler",
        encoders = {MessageEncoder.class},
        decoders = {MessageDecoder.class}
)
public class ConnectionHandler {

    // Shared by every endpoint instance and by startListening. It is created with a count of one,
    // so the first countDown from any session releases the waiting thread, and later countDowns
    // change nothing.
    private static CountDownLatch latch;
    // Set in onOpen and passed to each SmartCardSigner, so the signer's replies go through this
    // same messenger.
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
     * listen the port 8888 for connections and 600 seconds keeps the software
     * appliction open
     */
    public static void startListening() {
        Server server = null;
        try {
            server = new Server(
                    Constant.Connection.HOST_NAME,
                    Constant.Connection.PORT,
                    Constant.Connection.ROOT_PATH,
                    ConnectionHandler.class);
            if (null != server) {
                // Created before server.start(), so a session that reaches closeConnection already
                // finds a latch to count down.
                latch = new CountDownLatch(1);
                server.start();
                // Blocks until some session counts the latch down or the timeout elapses. A
                // timeout returns without an exception, and either way control reaches finally,
                // which stops the server.
                ConnectionHandler.getLatch().await(Constant.Connection.TIME_TO_WAIT_BEFORE_CLOSE_CONNECTION, TimeUnit.SECONDS);
            }
        } catch (InterruptedException ex) {
            // An interrupt while waiting is only reported; the finally block still stops the
            // server.
            new ExceptionHandler(ConnectionHandler.class, ex);
        } catch (DeploymentException ex) {
            new ExceptionHandler(ConnectionHandler.class, ex);
        } finally {
            // Runs after release, timeout or a caught failure, so the server is stopped on each of
            // these paths.
            if (null != server) {
                server.stop();
            }
        }
    }

    @OnOpen
    public void onOpen(Session session) {
        try {
            logInfo(String.format(I10n.Connection.OPENED, session.getId()));
            // A new messenger for each opened session; it must exist before signLogin or
            // signDocument hand it to the signer.
            initializeMessenger();
            getMessenger().sendConnectionOpened(session);
        } catch (IOException ex) {
            logExceptionAndCloseConnection(ex, session);
        } catch (EncodeException ex) {
            logExceptionAndCloseConnection(ex, session);
        }
    }

    @OnMessage
    public void onMessage(Message message, Session session) {
        try {
            logInfo(String.format(I10n.Message.RECEIVED,
                    session.getId(),
                    message.getJson().toString()));

            // Commands other than these three are logged and otherwise ignored, and the connection
            // stays open.
            String command = message.getCommand();
            if ("SIGN_LOGIN".equals(command)) {
                signLogin(session, message);
            } else if ("SIGN_DOCUMENT".equals(command)) {
                signDocument(session, message);
            } else if ("QUIT".equals(command)) {
                closeConnection(session);
            }
        } catch (Exception ex) {
            logExceptionAndCloseConnection(ex, session);
        }
    }

    private void signLogin(Session session, Message message) {
        try {
            SmartCardSigner controller = new SmartCardSigner(getMessenger(), session, message);
            // A false result from the signer is treated like a failure: the latch is released,
            // which ends the listening wait.
            if (!controller.signLogin(message)) {
                closeConnection(session);
            }
        } catch (Exception ex) {
            logExceptionAndCloseConnection(ex, session);
        }
    }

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

    @OnClose
    public void onClose(Session session) {
        logInfo(String.format(I10n.Connection.CLOSED, session.getId()));
        closeConnection(session);
    }

    // The session argument is unused. Releasing the latch lets startListening return and stop the
    // whole server, not only this connection.
    private void closeConnection(Session session) {
        getLatch().countDown();
    }

    // Every catch in this endpoint goes through here, so any error ends the listening wait.
    private void logExceptionAndCloseConnection(Exception ex, Session session) {
        new ExceptionHandler(this.getClass(), ex);
        closeConnection(session);
    }

    private void logInfo(String msg) {
        logger.info(msg);
    }
}
