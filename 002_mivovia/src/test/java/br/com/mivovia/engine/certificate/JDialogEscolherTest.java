/*
 * Checks that JDialogEscolher.main, run under Stubs.exitOf, ends the program with exit status 0
 * once the test has acted on its window.
 */
package br.com.mivovia.engine.certificate;

import static org.junit.Assert.assertEquals;

import br.com.mivovia.testsupport.Stubs;
import br.com.mivovia.testsupport.Ui;

import org.junit.Test;

public class JDialogEscolherTest {

	@Test
	public void mainShowsTheChooserAndClosingItExits() throws Throwable {
		assertEquals(0, Stubs.exitOf(() -> {
			JDialogEscolher.main(new String[0]);
			Ui.close(Ui.await(JDialogEscolher.class));
		}));
	}
}
