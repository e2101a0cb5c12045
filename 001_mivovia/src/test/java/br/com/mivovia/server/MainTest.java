/*
 * Drives the WebSocket signing server end to end. connect starts Main.main on its own thread,
 * polls port 8888 until it accepts, then opens a Tyrus client whose handler queues every text
 * frame. next takes queued messages in order and parses them as JSON, and credentials sends one
 * request and unwraps the CREDENTIALS answer, whose data field is itself a JSON string. Each test
 * ends by waiting for the server thread to finish, and the token is rebuilt with one certificate
 * once per class.
 */
package br.com.mivovia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.mivovia.testsupport.Stubs;
import br.com.mivovia.testsupport.Ui;

import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.json.Json;
import javax.json.JsonObject;
import javax.websocket.ClientEndpointConfig;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.glassfish.tyrus.client.ClientManager;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A page's WebSocket client against the signing server, with a SoftHSM token.
 */
public class MainTest {

	/**
	 * The fixed text the login signature is checked against; ISO-8859-1 gives exactly one byte per
	 * character, and the signature must verify over exactly these bytes.
	 */
	private static final byte[] LOGIN = "Imagination will often carry us to worlds that never were. But without it we go nowhere."
			.getBytes(StandardCharsets.ISO_8859_1);

	/**
	 * Filled by the client's message handler on a client thread and drained by next on the test
	 * thread, so it must be a thread-safe blocking queue.
	 */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	private Thread server;
	private Session page;

	@BeforeClass
	public static void token() throws Exception {
		Stubs.token(false);
	}

	private void connect() throws Exception {
		server = new Thread(() -> Main.main(new String[0]));
		server.start();
		Endpoint endpoint = new Endpoint() {
			@Override
			public void onOpen(Session session, EndpointConfig config) {
				session.addMessageHandler(new MessageHandler.Whole<String>() {
					@Override
					public void onMessage(String message) {
						received.add(message);
					}
				});
			}
		};
		// The check comes before the sleep, so there are at most 300 tries 100 ms apart, about 30
		// seconds, before the test fails.
		for (int i = 0; !listening(); i++) {
			assertTrue("the server does not listen", i < 300);
			Thread.sleep(100);
		}
		page = ClientManager.createClient().connectToServer(endpoint, ClientEndpointConfig.Builder.create().build(),
				new URI("ws://localhost:8888/server/connectionhandler"));
		// The server sends this greeting first on a new connection; reading it here means later
		// calls to next see only answers to requests.
		assertEquals("CONNECTION_OPENED", next().getString("cmd"));
	}

	private static boolean listening() {
		// A throwaway connection only to learn whether the port accepts; try-with-resources closes
		// it at once.
		try (Socket socket = new Socket("localhost", 8888)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private JsonObject next() throws InterruptedException {
		// Waits at most 60 seconds; a null means nothing arrived, and the test fails instead of
		// hanging.
		String message = received.poll(60, TimeUnit.SECONDS);
		assertTrue("no answer", message != null);
		return Json.createReader(new StringReader(message)).readObject();
	}

	private JsonObject credentials(String request) throws Exception {
		page.getBasicRemote().sendText(request);
		JsonObject answer = next();
		assertEquals("CREDENTIALS", answer.getString("cmd"));
		return Json.createReader(new StringReader(answer.getString("data"))).readObject();
	}

	private void assertServerStops() throws InterruptedException {
		// join gives up after 30 seconds, so isAlive is what tells whether Main.main really
		// returned.
		server.join(30_000);
		assertFalse(server.isAlive());
	}

	@Test
	public void signsTheLoginAndADocumentThenQuits() throws Exception {
		connect();
		Ui.later(() -> {
			Ui.pin("1234");
			Ui.pin("1234");
			return null;
		});
		JsonObject login = credentials("{\"type\":\"text\",\"cmd\":\"SIGN_LOGIN\",\"useProviderDLL\":false}");
		assertTrue(Stubs.verifies(login.getString("certChain"), LOGIN, login.getString("signature")));

		byte[] document = "<p>olá</p>".getBytes(StandardCharsets.UTF_8);
		JsonObject signed = credentials("{\"type\":\"text\",\"cmd\":\"SIGN_DOCUMENT\",\"useBase64Function\":true,\"data\":\""
				+ Base64.getEncoder().encodeToString(document) + "\"}");
		assertTrue(Stubs.verifies(signed.getString("certChain"), document, signed.getString("signature")));

		page.getBasicRemote().sendText("{\"type\":\"text\",\"cmd\":\"QUIT\"}");
		assertServerStops();
	}

	/**
	 * This part's own KeyStoreAction takes a canceled PIN for a blank one, which may be tried
	 * again: the third ends the connection.
	 */
	@Test
	public void cancelingThePinStopsTheServer() throws Exception {
		connect();
		Ui.later(() -> {
			for (int i = 0; i < 3; i++) {
				Ui.cancelPin();
				assertTrue(Ui.message().contains("Senha em branco."));
			}
			return null;
		});
		page.getBasicRemote().sendText("{\"type\":\"text\",\"cmd\":\"SIGN_LOGIN\"}");
		assertServerStops();
	}
}
