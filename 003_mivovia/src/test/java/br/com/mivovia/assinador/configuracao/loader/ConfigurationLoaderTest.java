/*
 * Checks that loading with no configuration file creates .infox/certificado-digital.json in the
 * home folder with the defaults: an empty PKCS#11 library and the system proxy enabled.
 */
package br.com.mivovia.assinador.configuracao.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.mivovia.assinador.configuracao.Configuration;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigurationLoaderTest {

	private static File home;

	@BeforeClass
	public static void home() throws Exception {
		home = Files.createTempDirectory("home").toFile();
		// A fresh temporary user.home, set before any test, means the file cannot exist yet.
		System.setProperty("user.home", home.getPath());
	}

	@Test
	public void a_missingFileIsCreatedWithTheDefaults() throws Exception {
		Configuration configuration = ConfigurationLoader.load();
		File file = new File(home, ".infox/certificado-digital.json");
		assertTrue(file.isFile());
		assertEquals("", configuration.getPkcs11Library());
		assertTrue(configuration.getProxy().isUseSystemProxy());
		// Checks the stored text itself, including its spacing after the colon.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("\"useSystemProxy\": true"));
	}
}
