/*
 * Tests that a signer whose server is down can recover. The user task enters the PIN and meets the
 * connection-refused alert and the FAILED status. With restart and close both visible, it starts a
 * Stubs.Server on the same port and presses restart. The signer must then exit with 0 and leave
 * a.txt's signature in the documents folder.
 */
package br.com.mivovia.assinador.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.mivovia.exception.SystemTypedException;
import br.com.mivovia.exception.web.ConnectException;
import br.com.mivovia.testsupport.Stubs;
import br.com.mivovia.testsupport.Ui;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Future;

import org.apache.pivot.wtk.PushButton;
import org.junit.Test;

public class ServerDownTest {

	@Test
	public void aStoppedServerFailsWithRestartAndCloseAndRestartSignsOnceItIsBack() throws Throwable {
		Desktop.home(Ui.SOFTHSM);
		File folder = Desktop.documents();
		int port;
		// Binding port 0 lets the system choose a free port. The socket is closed at once, so
		// nothing listens there and the first attempt is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Future<Stubs.Server> user = Ui.later(() -> {
			MainWindow window = Desktop.window(MainWindow.class);
			Desktop.pin(window, "1234");
			assertEquals(new SystemTypedException(ConnectException.CONNECTION_REFUSED).getLocalizedMessage(), Desktop.closeAlert());
			Desktop.awaitStatus(window, ApplicationStatus.FAILED);
			PushButton restart = Desktop.field(window, "restartButton");
			PushButton close = Desktop.field(window, "closeButton");
			assertTrue(Desktop.ui(() -> restart.isVisible() && close.isVisible()));
			// The server is created before restart is pressed, so it already listens when the
			// retry connects.
			Stubs.Server server = new Stubs.Server(port, Desktop.TOKEN, folder.getPath());
			Desktop.press(window, "restartButton");
			return server;
		});
		assertEquals(0, Stubs.exitOf(() -> SignerDesktopApplication.main(new String[] { Desktop.argument(port) })));
		// The server stays up until the signer has exited: it answers each signature after printing it.
		try (Stubs.Server server = user.get()) {
			// One printed answer is read per document in the folder, three in all.
			for (int i = 0; i < 3; i++) {
				server.next();
			}
		}
		assertTrue(new File(folder, "a.txt.p7s").isFile());
	}
}
