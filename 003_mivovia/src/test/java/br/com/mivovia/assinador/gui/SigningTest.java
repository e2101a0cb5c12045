/*
 * Runs the desktop signer as a user would, with a Stubs.Server serving the documents folder. A
 * Ui.later task plays the user while the test thread calls main, which must exit with status 0
 * through Stubs.exitOf. The user task is then joined. The first test follows the signing pane's
 * meter and checks every document got a .p7s. The second checks the order of what the server
 * printed.
 */
package br.com.mivovia.assinador.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.mivovia.testsupport.Stubs;
import br.com.mivovia.testsupport.Ui;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.apache.pivot.wtk.Meter;
import org.apache.pivot.wtk.MeterListener;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The desktop signer as its users start it: the PIN signs every document the server lists.
 */
public class SigningTest {

	/**
	 * The home folder with Ui.SOFTHSM as library is set up once, for both tests.
	 */
	@BeforeClass
	public static void home() throws Exception {
		Desktop.home(Ui.SOFTHSM);
	}

	@Test
	public void thePinSignsEveryDocumentWithTheMeterMovingThenItExits() throws Throwable {
		File folder = Desktop.documents();
		// The list is written from the meter listener and read by the test thread, hence a
		// copy-on-write list.
		List<Double> meter = new CopyOnWriteArrayList<>();
		try (Stubs.Server server = new Stubs.Server(Desktop.TOKEN, folder.getPath())) {
			Future<Void> user = Ui.later(() -> {
				MainWindow window = Desktop.window(MainWindow.class);
				AssinaturaDocumentosBoxPane pane = Desktop.field(window, "assinandoDocumentosPane");
				Meter bar = Desktop.field(pane, "meter");
				// The listener goes on before the PIN is entered, so no step of progress is
				// missed.
				Desktop.ui(() -> {
					bar.getMeterListeners().add(new MeterListener.Adapter() {
						@Override
						public void percentageChanged(Meter m, double previousPercentage) {
							meter.add(m.getPercentage());
						}
					});
					return null;
				});
				Desktop.pin(window, "1234");
				return null;
			});
			assertEquals(0, Stubs.exitOf(() -> SignerDesktopApplication.main(new String[] { Desktop.argument(server.port) })));
			// get() rethrows any failed assertion from the user task, wrapped in an
			// ExecutionException.
			user.get();
		}
		for (String name : new String[] { "a.txt", "b.pdf", "c.odt" }) {
			assertTrue(name, new File(folder, name + ".p7s").isFile());
		}
		// With three documents the meter is expected to pass 1/3 and 2/3, compared by exact double
		// equality.
		assertTrue(meter.toString(), meter.contains(1.0 / 3) && meter.contains(2.0 / 3));
	}

	/** A signature that the server fails to store is reported back to it; the other documents are still signed. */
	@Test
	public void aSignatureTheServerFailsToStoreIsReportedToIt() throws Throwable {
		File folder = Desktop.documents();
		// A directory with the signature's name makes the stub fail to write b.pdf's signature,
		// which it answers with 500. Its listing counts only files, so the directory is not
		// offered for signing.
		new File(folder, "b.pdf.p7s").mkdir();
		try (Stubs.Server server = new Stubs.Server(Desktop.TOKEN, folder.getPath())) {
			Future<Void> user = Ui.later(() -> {
				Desktop.pin(Desktop.window(MainWindow.class), "1234");
				return null;
			});
			assertEquals(0, Stubs.exitOf(() -> SignerDesktopApplication.main(new String[] { Desktop.argument(server.port) })));
			user.get();
			assertEquals("signed a.txt", server.next());
			String error = server.next();
			// The reported body must name CE0001, and a.txt and c.odt are still signed around it.
			assertTrue(error, error.startsWith("error on b.pdf: ") && error.contains("CE0001"));
			assertEquals("signed c.odt", server.next());
		}
	}
}
