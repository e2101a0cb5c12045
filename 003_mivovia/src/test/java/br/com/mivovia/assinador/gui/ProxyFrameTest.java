/*
 * Tests the proxy settings frame opened from the main window's proxySettings button. Confirming a
 * manual proxy for all protocols must set the JVM proxy properties and write the configuration
 * file. A later edit that is cancelled must change neither the reopened frame's field nor that
 * file.
 */
package br.com.mivovia.assinador.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.mivovia.assinador.gui.configuracao.ProxyFrame;

import java.io.File;
import java.nio.file.Files;

import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.TextInput;
import org.junit.Test;

public class ProxyFrameTest {

	/**
	 * Each call presses the button again and returns whatever ProxyFrame window Desktop.window
	 * finds.
	 */
	private static ProxyFrame open(MainWindow window) throws Exception {
		Desktop.press(window, "proxySettings");
		return Desktop.window(ProxyFrame.class);
	}

	private static void type(ProxyFrame frame, String field, String text) throws Exception {
		TextInput input = Desktop.field(frame, field);
		// The text is set through Desktop.ui, like the checkbox changes, rather than directly from
		// the test thread.
		Desktop.ui(() -> {
			input.setText(text);
			return null;
		});
	}

	@Test
	public void aConfirmedManualProxyForAllIsStoredAndSetAndCancelDropsAnEdit() throws Exception {
		File home = Desktop.home(null);
		SignerDesktopApplication.main(new String[] { Desktop.argument(1) });
		MainWindow window = Desktop.window(MainWindow.class);
		ProxyFrame frame = open(window);
		Checkbox manual = Desktop.field(frame, "useManualProxyCheckbox");
		Checkbox forAll = Desktop.field(frame, "useForAllProtocolsCheckbox");
		Desktop.ui(() -> {
			manual.setSelected(true);
			forAll.setSelected(true);
			return null;
		});
		type(frame, "httpProxyHost", "proxy.local");
		type(frame, "httpProxyPort", "3128");
		type(frame, "noProxyFor", "localhost, *.jus.br");
		Desktop.press(frame, "confirmarButton");

		// With the for-all checkbox on, the one HTTP host and port must be set for http, https and
		// ftp alike.
		for (String protocol : new String[] { "http", "https", "ftp" }) {
			assertEquals("proxy.local", System.getProperty(protocol + ".proxyHost"));
			assertEquals("3128", System.getProperty(protocol + ".proxyPort"));
		}
		// The typed list "localhost, *.jus.br" must come out with its comma-and-space separator
		// turned into the pipe that the http.nonProxyHosts property uses.
		assertEquals("localhost|*.jus.br", System.getProperty("http.nonProxyHosts"));
		File file = new File(home, ".infox/certificado-digital.json");
		String stored = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(stored, stored.contains("\"useSystemProxy\": false") && stored.contains("\"host\": \"proxy.local\""));

		// Reopening returns to the frame, and the edit here is cancelled, not confirmed.
		type(open(window), "httpProxyHost", "outro.proxy");
		Desktop.press(frame, "cancelarButton");
		TextInput host = Desktop.field(open(window), "httpProxyHost");
		assertEquals("proxy.local", Desktop.ui(host::getText));
		// The file is compared byte for byte with its text after the confirm, so a cancel that
		// rewrote it in any way fails.
		assertEquals(stored, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}
