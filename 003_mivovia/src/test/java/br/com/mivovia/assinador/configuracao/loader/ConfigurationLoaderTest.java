package br.com.mivovia.assinador.configuracao.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.mivovia.assinador.configuracao.Address;
import br.com.mivovia.assinador.configuracao.Configuration;
import br.com.mivovia.assinador.configuracao.NonProxyHosts;
import br.com.mivovia.assinador.configuracao.Proxy;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigurationLoaderTest {

	private static File home;

	@BeforeClass
	public static void home() throws Exception {
		home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
	}

	@Test
	public void a_missingFileIsCreatedWithTheDefaults() throws Exception {
		Configuration configuration = ConfigurationLoader.load();
		File file = new File(home, ".infox/certificado-digital.json");
		assertTrue(file.isFile());
		assertEquals("", configuration.getPkcs11Library());
		assertTrue(configuration.getProxy().isUseSystemProxy());
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("\"useSystemProxy\": true"));
	}

	@Test
	public void b_aManualProxyForAllProtocolsSetsTheSystemProperties() {
		Proxy proxy = new Proxy();
		proxy.setUseSystemProxy(false);
		proxy.setUseHttpProxyForAllProtocols(true);
		proxy.setHttpProxyAddress(new Address("proxy.tjpb.jus.br", 3128));
		proxy.setHttpsProxyAddress(new Address("ignorado", 1));
		proxy.setHttpNonProxyHosts(new NonProxyHosts(new String[] { "localhost", "*.jus.br" }));
		proxy.setFtpNonProxyHosts(new NonProxyHosts(new String[] { "ignorado" }));
		Configuration configuration = ConfigurationLoader.load();
		configuration.setProxy(proxy);
		ConfigurationLoader.store(configuration);
		for (String protocol : new String[] { "http", "https", "ftp" }) {
			assertEquals("proxy.tjpb.jus.br", System.getProperty(protocol + ".proxyHost"));
			assertEquals("3128", System.getProperty(protocol + ".proxyPort"));
		}
		assertEquals("localhost|*.jus.br", System.getProperty("http.nonProxyHosts"));
		assertEquals("localhost|*.jus.br", System.getProperty("ftp.nonProxyHosts"));
	}
}
