/*
 * Runs DialogDownload.main against a local HTTP server on port 8081 that serves 300,000 seeded
 * random bytes, with user.home pointed at a temporary folder. It checks exit status 0 and that
 * foto.jpg in that folder holds the same bytes.
 */
package br.com.mivovia.engine.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import br.com.mivovia.testsupport.Stubs;
import br.com.mivovia.testsupport.Ui;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

public class DialogDownloadTest {

	@Test
	public void mainDownloadsIntoTheHomeFolderAndEndsWhenDone() throws Throwable {
		byte[] photo = new byte[300_000];
		// A fixed seed gives the same content on every run.
		new Random(7).nextBytes(photo);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8081), 0);
		server.createContext("/epa1_01/download.seam", exchange -> {
			try {
				Ui.await(DialogDownload.class);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			exchange.sendResponseHeaders(200, photo.length);
			exchange.getResponseBody().write(photo);
			exchange.close();
		});
		server.start();
		File home = Files.createTempDirectory("home").toFile();
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		try {
			assertEquals(0, Stubs.exitOf(() -> DialogDownload.main(new String[0])));
			assertArrayEquals(photo, Files.readAllBytes(new File(home, "foto.jpg").toPath()));
		} finally {
			System.setProperty("user.home", userHome);
			server.stop(0);
		}
	}
}
