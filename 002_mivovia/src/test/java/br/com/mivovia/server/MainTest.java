/*
 * Runs the command-line Main against the JDK-only server from Stubs and checks the JSON bundle it
 * posts. run builds the request argument from token t-1, the server's /assinatura URL and an
 * optional md5s fragment, and requires exit status 0. It then waits for the user-side lambda,
 * parses the next line the server printed after its port line, and checks that the token comes
 * back. The tests cover three wrong PINs, signing each MD5, signing the login text when no md5s
 * are given, a cancel, and posting through an HTTP proxy.
 */
package br.com.mivovia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.mivovia.l10n.I10n;
import br.com.mivovia.testsupport.Stubs;
import br.com.mivovia.testsupport.Ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The command-line signer against the stub server and a SoftHSM token. The wrong PIN goes first:
 * once logged in, the token takes any PIN.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainTest {

	@BeforeClass
	public static void token() throws Exception {
		Stubs.token(false);
	}

	/**
	 * Runs the command-line signer against the stub server, with the md5s part of its argument and
	 * the user's answers, and gives the bundle the server received.
	 */
	public static JsonObject run(String md5s, Callable<Void> user) throws Throwable {
		// try-with-resources stops the server process even when an assertion fails.
		try (Stubs.Server server = new Stubs.Server()) {
			Future<Void> answers = Ui.later(user);
			// The md5s fragment is pasted just before the closing brace, so it must be empty or
			// start with a comma to keep the object valid.
			String config = "{\"token\":\"t-1\",\"url\":\"" + server.url("/assinatura") + "\"" + md5s + "}";
			assertEquals(0, Stubs.exitOf(() -> Main.main(new String[] { config })));
			answers.get();
			JsonObject bundle = JsonParser.parseString(server.next()).getAsJsonObject();
			assertEquals("t-1", bundle.get("token").getAsString());
			return bundle;
		}
	}

	@Test
	public void a_wrongPinThreeTimesPostsError() throws Throwable {
		JsonObject bundle = run("", () -> {
			for (int i = 0; i < 3; i++) {
				Ui.pin("4321");
				assertTrue(Ui.message().contains(I10n.Message.INCORRECT_PIN));
			}
			return null;
		});
		assertEquals("ERROR", bundle.get("status").getAsString());
		// A failed login posts a bundle with an empty signature list.
		assertEquals(0, bundle.getAsJsonArray("signatureBeanList").size());
	}

	@Test
	public void b_signsEachMd5AndPostsTheBundle() throws Throwable {
		String[] md5s = new String[2];
		for (int i = 0; i < md5s.length; i++) {
			// Each entry is the Base64 of a real 16-byte MD5 digest; the verification below shows
			// that the decoded digest bytes are signed, not the Base64 text.
			md5s[i] = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(("documento " + i).getBytes()));
		}
		JsonObject bundle = run(",\"md5s\":[\"" + md5s[0] + "\",\"" + md5s[1] + "\"]", () -> {
			Ui.pin("1234");
			return null;
		});
		assertEquals("SUCCESS", bundle.get("status").getAsString());
		JsonArray signatures = bundle.getAsJsonArray("signatureBeanList");
		assertEquals(2, signatures.size());
		for (int i = 0; i < md5s.length; i++) {
			JsonObject signature = signatures.get(i).getAsJsonObject();
			// Signatures come back in request order, each carrying its own MD5.
			assertEquals(md5s[i], signature.get("documentMD5").getAsString());
			assertTrue(Stubs.verifies(signature.get("certChain").getAsString(), Base64.getDecoder().decode(md5s[i]),
					signature.get("signature").getAsString()));
		}
	}

	@Test
	public void c_withoutMd5sSignsTheLoginText() throws Throwable {
		JsonObject bundle = run("", () -> {
			Ui.pin("1234");
			return null;
		});
		assertEquals("SUCCESS", bundle.get("status").getAsString());
		JsonObject signature = bundle.getAsJsonArray("signatureBeanList").get(0).getAsJsonObject();
		// With no md5s, this fixed text in ISO-8859-1 is what gets signed.
		byte[] login = "Imagination will often carry us to worlds that never were. But without it we go nowhere."
				.getBytes(StandardCharsets.ISO_8859_1);
		assertTrue(Stubs.verifies(signature.get("certChain").getAsString(), login, signature.get("signature").getAsString()));
	}

	@Test
	public void d_cancelPostsError() throws Throwable {
		JsonObject bundle = run(",\"md5s\":[\"AAAA\"]", () -> {
			Ui.cancelPin();
			Ui.message();
			return null;
		});
		assertEquals("ERROR", bundle.get("status").getAsString());
	}

	/** The default proxy selector gives the proxy of http.proxyHost unresolved; the bundle goes through it. */
	@Test
	public void e_postsThroughTheHttpProxy() throws Throwable {
		try (Stubs.Server proxy = new Stubs.Server()) {
			System.setProperty("http.proxyHost", "localhost");
			System.setProperty("http.proxyPort", String.valueOf(proxy.port));
			Future<Void> answers = Ui.later(() -> {
				Ui.pin("1234");
				return null;
			});
			// A name under .invalid never resolves, so a direct connection could not deliver the
			// bundle.
			assertEquals(0, Stubs.exitOf(() -> Main.main(new String[] { "{\"token\":\"t-1\",\"url\":\"http://assinatura.invalid/assinatura\"}" })));
			answers.get();
			assertEquals("SUCCESS", JsonParser.parseString(proxy.next()).getAsJsonObject().get("status").getAsString());
		} finally {
			// Cleared in finally so later tests in the same JVM connect directly.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
