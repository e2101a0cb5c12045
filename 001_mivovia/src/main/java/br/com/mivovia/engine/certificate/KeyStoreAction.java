/*
 * Loads a KeyStore from one of three sources (the Windows personal certificate store, a PKCS#11
 * token reached through the SunPKCS11 provider configured with a library file picked in a dialog,
 * or a PKCS12 file opened with a PIN), then picks one private key with its certificate chain. The
 * constructor is private, so a factory method must create the instance and fill keyStore before
 * getPrivateKeyAndCertChain is called. The static parent frame and validation URL are shared by
 * all instances: the frame owns the dialogs, and when the URL is set each chain is checked
 * remotely before it is offered. Failures are turned into Portuguese messages by getCausaErro,
 * which searches the cause chain for a LoginException.
 */
package br.com.mivovia.engine.certificate;

import br.com.mivovia.engine.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.Vector;

import javax.security.auth.login.LoginException;
import javax.swing.JFrame;

public class KeyStoreAction
{
	/**
	 * True only for file-based stores; together with useProviderDll it decides whether the PIN is
	 * passed when recovering each private key.
	 */
	private boolean isPkcs12;
	/**
	 * Mensagem de erro apresentado quando nenhum certificado valido
	 * foi encontrado
	 */
	private static final String VALID_CERT_CHAIN_NOT_FOUND = "Nenhum certificado válido encontrado";

	/**
	 * Nome do provider Pkcs11 do Sun JCE, configurado com a biblioteca do token.
	 */
	private static final String SUN_PKCS11_PROVIDER = "SunPKCS11";

	/**
	 * Tipo para arquivos no formato PKCS12 (*.PFX; *.P12)
	 */
	private static final String PKCS12_KEYSTORE_TYPE = "PKCS12";

	/**
	 * Tipo para dispositivos de Smartcard
	 */
	private static final String PKCS11_KEYSTORE_TYPE = "PKCS11";

	/**
	 * True for the PKCS#11 token path, false for the Windows store path.
	 */
	private boolean useProviderDll;
	private String pKCS11LibraryFileName;
	private char[] smartCardPIN;

	private KeyStoreAction()
	{
	}

	/**
	 * Static and created when the class loads, so every dialog shares this owner until setParent
	 * replaces it.
	 */
	private static JFrame parent = new JFrame();

	private KeyStore keyStore;

	/**
	 * While null, no remote check is made and every alias with a chain is kept.
	 */
	private static String urlValidacaoCertificado;

	public static void setUrlValidacaoCertificado(String urlValidacaoCertificado)
	{
		KeyStoreAction.urlValidacaoCertificado = urlValidacaoCertificado;
	}

	public static void setParent(JFrame parent)
	{
		KeyStoreAction.parent = parent;
	}

	public KeyStore getKeyStore()
	{
		return keyStore;
	}

	public static JFrame getParent()
	{
		return parent;
	}

	/**
	 * Encodes the chain, appends it to the base URL and returns true when the first response line
	 * is exactly "true".
	 */
	public static boolean getValidadeCertificado(Certificate[] certificationChain, String urlValidacaoCertificado)
	{
		URLConnection urlConnection = null;
		boolean result = false;

		String certChain;
		try
		{
			// The Base64 text has its line breaks stripped so the chain fits on one URL line.
			certChain = CertificadoService.encodeX509CertChainToBase64(certificationChain);
			certChain = replaceQuebraLinha(certChain);
		}
		catch (CertificateException e1)
		{
			LogUtil.printStackTrace(e1);
			return result;
		}

		if (certChain.length() > 7500)
		{
			return true;
		}

		BufferedReader reader = null;
		try
		{
			URL fileUrl = new URL(urlValidacaoCertificado + replaceQuebraLinha(certChain));
			urlConnection = fileUrl.openConnection();
			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			result = "true".equals(reader.readLine());
		}
		catch (Exception e)
		{
			LogUtil.printStackTrace(e);
			return true;
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (Exception e)
			{
				/*
				 * Ignorado precauçoes
				 */
			}
		}

		return result;

	}

	/**
	 * Removes the literal four-character texts backslash-015 and backslash-012 as well as real CR
	 * and LF characters; for example "AB\nCD\r\n" becomes "ABCD".
	 */
	public static String replaceQuebraLinha(String texto)
	{
		String saida = texto.replace("\\015", "");
		saida = saida.replace("\\012", "");
		saida = saida.replace("\n", "");
		saida = saida.replace("\r", "");
		return saida;
	}

	/**
	 * useProviderDll stays false, so getKey later receives a null password and the Windows store
	 * handles access itself.
	 */
	public static KeyStoreAction createKeyStoreActionUsingWindowsAPI()
		throws CertificadoException
	{
		KeyStoreAction keyStoreAction = new KeyStoreAction();
		keyStoreAction.useProviderDll = false;
		try
		{
			keyStoreAction.loadKeyStoreFromSmartCardUsingWindowsKeystore();
			return keyStoreAction;
		}
		catch (Exception e)
		{
			String msg = getCausaErro(e);
			throw new CertificadoException(msg, e);
		}
	}

	public static KeyStoreAction createKeyStoreActionUsingNativeAPI(File fileProviderListConfig)
		throws CertificadoException
	{
		KeyStoreAction keyStoreAction = new KeyStoreAction();
		keyStoreAction.useProviderDll = true;
		// The dialog is modal, so setVisible blocks until the user closes it, and only then are
		// the PIN and library file read.
		DialogoEscolhaProvider dialog = createDialogDialogoEscolhaProvider(fileProviderListConfig);
		keyStoreAction.smartCardPIN = dialog.getPin();
		keyStoreAction.pKCS11LibraryFileName = dialog.getProviderPkcs11File();
		try
		{
			keyStoreAction.loadKeyStoreFromSmartCardUsingDllProvider();
			return keyStoreAction;
		}
		catch (Exception e)
		{
			String msg = getCausaErro(e);
			throw new CertificadoException(msg, e);
		}
	}

	private static DialogoEscolhaProvider createDialogDialogoEscolhaProvider(File fileProviderListConfig)
	{
		DialogoEscolhaProvider dialog = new DialogoEscolhaProvider(parent, true, fileProviderListConfig);
		dialog.setVisible(true);
		return dialog;
	}

	public static KeyStoreAction createKeyStoreActionUsingFile(File file, String pin)
		throws CertificadoException
	{
		try
		{
			KeyStoreAction keyStoreAction = new KeyStoreAction();
			// The same PIN opens the file and, because isPkcs12 is set, later recovers each
			// private key; a null pin throws inside the try and becomes a CertificadoException.
			KeyStore ks = KeyStore.getInstance(PKCS12_KEYSTORE_TYPE);
			try (FileInputStream fis = new FileInputStream(file))
			{
				ks.load(fis, pin.toCharArray());
			}
			keyStoreAction.keyStore = ks;
			keyStoreAction.smartCardPIN = pin.toCharArray();
			keyStoreAction.isPkcs12 = true;
			return keyStoreAction;
		}
		catch (Exception e)
		{
			throw new CertificadoException("Erro ao obter o KeyStore do arquivo.", e);
		}
	}

	private void loadKeyStoreFromSmartCardUsingWindowsKeystore()
		throws CertificadoException
	{
		try
		{
			keyStore = KeyStore.getInstance("Windows-MY");
			// The Windows store is backed by the operating system, so it is loaded with no stream
			// and no password.
			keyStore.load(null, null);
		}
		catch (Exception e)
		{
			String msg = getCausaErro(e);
			throw new CertificadoException(msg, e);
		}
	}

	/**
	 * Metodo que carrega o Smartcard usando um provider de DLL (Windows).
	 * Funciona atraves do SunPkcs11 que utiliza o nome do arquivo DLL como
	 * parametro para abrir instanciar um KeyStore do tipo PKCS11
	 *
	 * @throws GeneralSecurityException
	 */
	private void loadKeyStoreFromSmartCardUsingDllProvider()
		throws GeneralSecurityException, IOException
	{
		// The leading "--" added below makes SunPKCS11 read this text as inline configuration
		// rather than as a config file path.
		final String pkcs11ConfigSettings = "name = SmartCard\n" + "library = " + pKCS11LibraryFileName;
		LogUtil.log("carregando configurações: " + pkcs11ConfigSettings);
		final Provider pkcs11Provider;
		try
		{
			pkcs11Provider = Security.getProvider(SUN_PKCS11_PROVIDER).configure("--" + pkcs11ConfigSettings);
			LogUtil.log("Obtendo provider: " + pkcs11Provider);
			// Security.addProvider does nothing when a provider with the same name is already
			// installed, so any earlier one is removed first to make this new library
			// configuration take effect.
			Security.removeProvider(pkcs11Provider.getName());
			Security.addProvider(pkcs11Provider);
		}
		catch (Exception e)
		{
			// Reports the cause's message when there is one, since the wrapper's message is often
			// less specific.
			Throwable causa = e.getCause() != null ? e.getCause() : e;
			throw new KeyStoreException("Não foi possível inicializar o provider Sun PKCS#11.. Motivo: "
					+ causa.getMessage());
		}
		keyStore = KeyStore.getInstance(PKCS11_KEYSTORE_TYPE);
		// A null or empty PIN is rejected before load, so the token is never tried with a blank
		// PIN.
		if (smartCardPIN != null && smartCardPIN.length > 0)
		{
			keyStore.load(null, smartCardPIN);
		}
		else
		{
			throw new KeyStoreException("Senha em branco.");
		}
	}

	/**
	 * Zero usable certificates is an error, more than one opens the modal chooser (where a null
	 * selection means cancel), and exactly one is used directly.
	 */
	public PrivateKeyAndCertChain getPrivateKeyAndCertChain()
		throws GeneralSecurityException, CertificadoException
	{

		Enumeration <?> aliasesEnum = keyStore.aliases();
		final Vector <Certificado> certificadoVector = obterCertificadosFromEnumAlias(aliasesEnum, keyStore);
		Certificado certificado = null;

		if (certificadoVector.size() == 0)
		{
			String errorMessage = "Erro ao acessar o smart card.\n" + "    Possíveis motivos:\n"
					+ "      - O leitor do smart card não está conectado.\n" + "      - O cartão não foi inserido no leitor.\n"
					+ "      - A programa Gerenciador do cartão não está instalado.";
			throw new KeyStoreException(errorMessage);
		}
		else if (certificadoVector.size() > 1)
		{
			JDialogEscolher escolherDiag = createDialogEscolher(certificadoVector);

			escolherDiag.setVisible(true);
			certificado = escolherDiag.getCertificado();
			if (certificado == null)
			{
				throw new KeyStoreException("Operação cancelada pelo usuário.");
			}
		}
		else if (certificadoVector.size() == 1)
		{
			certificado = certificadoVector.get(0);
		}

		LogUtil.log(certificado);

		if (certificado != null)
		{
			return new PrivateKeyAndCertChain(certificado.getPrivateKey(), certificado.getCertChain());
		}
		else
		{
			throw new KeyStoreException("The keystore is empty!");
		}
	}

	private JDialogEscolher createDialogEscolher(Vector <Certificado> certificadoVector)
	{
		return new JDialogEscolher(parent, true, certificadoVector);
	}

	/**
	 * Aliases with no chain, or that fail the remote check, are dropped silently; a
	 * CertificadoException from building a Certificado is collected, and an error is thrown only
	 * when nothing was kept and at least one such exception occurred, so otherwise an empty vector
	 * can be returned.
	 */
	private Vector <Certificado> obterCertificadosFromEnumAlias(Enumeration <?> aliases, KeyStore aKeyStore)
		throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificadoException
	{
		Vector <Certificado> certificados = new Vector <Certificado>();
		StringBuilder erros = new StringBuilder();
		while (aliases.hasMoreElements())
		{
			String alias = aliases.nextElement().toString();
			Certificate[] certificationChain = aKeyStore.getCertificateChain(alias);

			// The PIN is the key password for PKCS#11 and PKCS12 stores, and null for the Windows
			// store; exceptions from getKey happen outside the try and reach the caller.
			PrivateKey privateKey = (PrivateKey) aKeyStore.getKey(alias, (useProviderDll || isPkcs12) ? smartCardPIN : null);

			try
			{
				if (certificationChain != null)
				{

					try
					{
						LogUtil.log("alias: " + alias);
					}
					catch (Exception e)
					{

					}

					Certificado certificado = new Certificado(certificationChain, privateKey);

					if (urlValidacaoCertificado != null)
					{
						boolean valido = getValidadeCertificado(certificationChain, urlValidacaoCertificado);
						if (!valido)
						{
							LogUtil.log("Certificado inválido: " + alias);
							continue;
						}
					}

					certificados.add(certificado);
				}
			}
			catch (CertificadoException ex)
			{
				erros.append(ex.getMessage()).append(',');
				LogUtil.printStackTrace(ex);
			}
		}
		if (certificados.size() == 0 && erros.length() > 0)
		{
			throw new CertificadoException(VALID_CERT_CHAIN_NOT_FOUND);
		}
		LogUtil.log("Certificados encontrados: " + certificados);
		return certificados;
	}

	/**
	 * Walks the cause chain and returns the first translated login message; for example, a
	 * KeyStoreException wrapping an IOException that wraps LoginException("CKR_PIN_INCORRECT")
	 * gives "Pin incorreto. ..." with the warning text. If no LoginException is found, it returns
	 * the top exception's message, or its direct cause's message when that is null.
	 */
	public static String getCausaErro(Throwable e)
	{
		String saida = null;
		Throwable eTemp = e;
		while ((eTemp != null) || (saida != null))
		{
			saida = identificaErroLogin(eTemp);
			if (saida != null)
			{
				return saida;
			}
			else
			{
				if (eTemp.getCause() != null)
				{
					eTemp = eTemp.getCause();
				}
				else
				{
					eTemp = null;
				}
			}
		}
		saida = e.getMessage();
		if ((saida == null) && (e.getCause() != null))
		{
			saida = e.getCause().getMessage();
		}
		return saida;
	}

	/**
	 * Maps known PKCS#11 return-code names to messages, gives a generic authentication message for
	 * any other LoginException, and returns null for other exception types.
	 */
	private static String identificaErroLogin(Throwable e)
	{
		if (e instanceof LoginException)
		{
			String message = e.getMessage();
			if ((message == null) && (e.getCause() != null))
			{
				message = e.getCause().getMessage();
			}
			final String avisoFalhas = "Falhas repetidas podem bloquear o cartão.";
			if ("CKR_PIN_LEN_RANGE".equals(message))
			{
				return "Tamanho do pin inválido. " + avisoFalhas;
			}
			else if ("CKR_PIN_INCORRECT".equals(message))
			{
				return "Pin incorreto. " + avisoFalhas;
			}
			else if ("CKR_PIN_LOCKED".equals(message))
			{
				return "Cartão bloqueado por erros consecutivos do Pin. " + "É preciso desbloquear usando o Puc.";
			}
			else
			{
				return "Erro ao autenticar com o SmartCard. " + avisoFalhas;
			}
		}
		return null;
	}

	public static void main(String[] args)
		throws CertificadoException, GeneralSecurityException
	{
		KeyStoreAction keyStoreAction = KeyStoreAction.createKeyStoreActionUsingFile(new File("C:\\jbdevstudio\\workspace\\certTeste.pfx"), "123456");

		System.out.println(keyStoreAction.getPrivateKeyAndCertChain());
	}
}
