package br.com.mivovia.assinador.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.mivovia.assinador.configuracao.Configuration;
import br.com.mivovia.assinador.configuracao.loader.ConfigurationLoader;
import br.com.mivovia.assinatura.assinador.signable.SignableIO;
import br.com.mivovia.assinatura.icpBrasil.politicas.PoliticaAssinaturaICPBrasilCMSv2_1;
import br.com.mivovia.epp.signable.SignableIOProviderEppRest;
import br.com.mivovia.exception.ExceptionResolver;
import br.com.mivovia.testsupport.Stubs;
import br.com.mivovia.testsupport.Ui;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pivot.wtk.MessageType;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The controller as MainWindow drives it, with a SoftHSM token and the stub document server. The
 * wrong PIN goes first: once logged in, the token takes any PIN.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AssinaturaControllerTest implements MessagesHandler {

	private static final AssinaturaController CONTROLLER = new AssinaturaController();
	private static final List<ApplicationStatus> STATUSES = new ArrayList<>();
	private static final List<String> MESSAGES = new ArrayList<>();

	@BeforeClass
	public static void setUp() throws Exception {
		Stubs.token(false);
		Desktop.home(null);
		CONTROLLER.setMessagesHandler(new AssinaturaControllerTest());
		CONTROLLER.getStatusListeners().add(STATUSES::add);
	}

	@Override
	public void addMessage(String messageLocalizationKey) {
		MESSAGES.add(messageLocalizationKey);
	}

	@Override
	public void addMessage(MessageType messageType, String messageLocalizationKey) {
		addMessage(messageLocalizationKey);
	}

	@Override
	public void addMessage(MessageType messageType, String title, String messageLocalizationKey) {
		addMessage(messageLocalizationKey);
	}

	private static ApplicationStatus sign(String pin) {
		CONTROLLER.setPassword(pin);
		CONTROLLER.sign();
		return STATUSES.get(STATUSES.size() - 1);
	}

	@Test
	public void a_withoutALibraryItWaitsForOne() {
		assertEquals(ApplicationStatus.WAITING_PIN_NUMBER, sign("1234"));
		assertTrue(MESSAGES.isEmpty());
	}

	@Test
	public void b_aWrongPinWaitsForAnotherWithItsMessage() {
		Configuration configuration = ConfigurationLoader.load();
		configuration.setPkcs11Library(Ui.SOFTHSM);
		ConfigurationLoader.store(configuration);
		assertEquals(ApplicationStatus.WAITING_PIN_NUMBER, sign("4321"));
		assertEquals(Arrays.asList("KeyStoreLoaderException.0006"), MESSAGES);
	}

	@Test
	public void c_signsEveryDocumentTheServerLists() throws Throwable {
		File folder = Desktop.documents();
		try (Stubs.Server server = new Stubs.Server(Desktop.TOKEN, folder.getPath())) {
			assertEquals(ApplicationStatus.READY_TO_SIGN, sign("1234"));
			List<SignableIO> documents = new SignableIOProviderEppRest(server.url("/api"), Desktop.TOKEN).getDocumentSignatureIOList();
			assertEquals(3, documents.size());
			for (SignableIO document : documents) {
				CONTROLLER.sign(document, true);
				assertTrue(server.next().startsWith("signed "));
			}
		}
		assertEquals(1, MESSAGES.size());
		for (String name : new String[] { "a.txt", "b.pdf", "c.odt" }) {
			byte[] content = Files.readAllBytes(new File(folder, name).toPath());
			byte[] signature = Files.readAllBytes(new File(folder, name + ".p7s").toPath());
			CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(content), signature);
			SignerInformation signer = (SignerInformation) signedData.getSignerInfos().getSigners().iterator().next();
			X509Certificate certificate = (X509Certificate) signedData.getCertificatesAndCRLs("Collection", "BC")
					.getCertificates(signer.getSID()).iterator().next();
			assertTrue(signer.verify(certificate.getPublicKey(), "BC"));
			// Everything else holds: made today, it is past the policy's period.
			RuntimeException outsideThePeriod = org.junit.Assert.assertThrows(RuntimeException.class,
					() -> new PoliticaAssinaturaICPBrasilCMSv2_1().validate(content, signature));
			assertTrue(outsideThePeriod.getMessage().contains("signingTime"));
		}
	}

	@Test
	public void d_aStoppedServerResolvesToTheConnectError() throws Exception {
		int port;
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		SignableIOProviderEppRest provider = new SignableIOProviderEppRest("http://localhost:" + port + "/api", Desktop.TOKEN);
		Exception failure = org.junit.Assert.assertThrows(Exception.class, provider::getDocumentSignatureIOList);
		assertEquals(br.com.mivovia.exception.web.ConnectException.CONNECTION_REFUSED,
				ExceptionResolver.resolve(failure).getErrorCode());
	}
}
