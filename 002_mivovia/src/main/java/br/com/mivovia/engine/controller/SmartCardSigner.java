/*
 * Signs data with a private key read from a smart card or the Windows certificate store and, when
 * driven over WebSocket, sends the certificate chain and signature back to the page. A caller
 * first runs canSign, which copies the PKCS#11 provider configuration to a temp file and fills the
 * shared privateKeyAndCertChain field, retrying after a wrong PIN. signLogin or signDocuments then
 * pass bytes to sign, which uses that field. Key lookup tries the native provider and the Windows
 * store in an order set by providerDll. Errors reach the user through message dialogs, and a null
 * result means nothing was signed.
 */
package br.com.mivovia.engine.controller;

import br.com.mivovia.constant.Constant;
import br.com.mivovia.engine.certificate.Base64;
import br.com.mivovia.engine.certificate.CertificadoException;
import br.com.mivovia.engine.certificate.CertificadoService;
import br.com.mivovia.engine.certificate.CertificationChainAndSignatureBase64;
import br.com.mivovia.engine.certificate.DocumentSignException;
import br.com.mivovia.engine.certificate.KeyStoreAction;
import br.com.mivovia.engine.certificate.PrivateKeyAndCertChain;
import br.com.mivovia.engine.download.DialogDownload;
import br.com.mivovia.engine.download.DownloadFinishedActionEvent;
import br.com.mivovia.engine.download.DownloadFinishedActionListener;
import br.com.mivovia.engine.download.FileDataDownload;
import br.com.mivovia.engine.util.LogUtil;
import br.com.mivovia.enumeration.PrivateKeyResultEnum;
import br.com.mivovia.l10n.I10n;
import br.com.mivovia.websocket.data.Message;
import br.com.mivovia.websocket.data.Messenger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.cert.CertificateException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.websocket.EncodeException;
import javax.websocket.Session;

public class SmartCardSigner {

	/**
	 * Fixed text signed at login; it is set once in the static block and shared by all instances.
	 */
	private static byte[] LOGIN_DATA_SIGN = null;

	static {
        // ISO-8859-1 gives the same bytes on every platform, unlike getBytes() with the default
        // charset. An encoding failure is rethrown so that class loading fails instead of leaving
        // the field null.
        try {
            LOGIN_DATA_SIGN = ("Imagination will often carry us to worlds that never were. But without it we go nowhere.").getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(SmartCardSigner.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
	}

	private boolean debug;
	private boolean base64;
	private boolean providerDll;

	private JFrame dummyFrame;
	/**
	 * Filled by canSign and read by sign, so each signing call needs a successful canSign on the
	 * same instance first.
	 */
	private PrivateKeyAndCertChain privateKeyAndCertChain;

	/**
	 * Temp copy of the provider configuration, handed to the native key lookup; canSign makes a
	 * new copy on each call.
	 */
	private File arquivoConfiguracaoProvider;

	/**
	 * Set only by the WebSocket constructor. The Message-based sign methods send through these two
	 * fields, so they need that constructor.
	 */
	private Messenger messenger;
	private Session session;

	public SmartCardSigner(boolean debug, boolean base64, boolean providerDll) {
		this.debug = debug;
		this.base64 = base64;
		this.providerDll = providerDll;
	}

	/**
	 * Para o WebSocket: as opções vêm da mensagem da página e o resultado volta para ela.
	 */
	public SmartCardSigner(Messenger messenger, Session session, Message message) {
		// Each option defaults to false when the page's JSON lacks it.
		this(message.getJson().getBoolean(Constant.JsonParameter.DEBUG, false),
				message.getJson().getBoolean(Constant.JsonParameter.USE_BASE64_FUNCTION, false),
				message.getJson().getBoolean(Constant.JsonParameter.USE_PROVIDER_DLL, false));
		this.messenger = messenger;
		this.session = session;
	}

	/**
	 * Signs the login text and sends the credentials to the page; false when nothing was signed.
	 */
	public boolean signLogin(Message message) throws CertificateException, EncodeException, IOException {
		// Short-circuit: the signature is computed only after canSign has loaded a key. A failed
		// key lookup mostly surfaces as an exception from canSign rather than as false.
		return canSign() && sendCredentials(signLogin());
	}

	/**
	 * Signs the message's data and sends the credentials to the page; false when nothing was
	 * signed.
	 */
	public boolean signDocuments(Message message) throws CertificateException, EncodeException, IOException {
		// A missing data field gives null, which signDocuments(String) turns into a false result
		// without signing anything.
		return canSign() && sendCredentials(signDocuments(message.getJson().getString(Constant.JsonParameter.DATA, null)));
	}

	private boolean sendCredentials(CertificationChainAndSignatureBase64 credentials) throws EncodeException, IOException {
		// Null stands for a signing that failed or was skipped; nothing is sent in that case.
		if (credentials == null) {
			return false;
		}
		messenger.sendCredentials(session, credentials.getCertificationChain(), credentials.getSignature());
		return true;
	}

	public CertificationChainAndSignatureBase64 signLogin() {
		return sign(LOGIN_DATA_SIGN);
	}

	public CertificationChainAndSignatureBase64 signDocuments(String data) {

		if (data == null) {
			return null;
		}
		
		// Quando preenchido, o arquivo é baixado e assinado ao fim do download;
		// caso contrário, os dados recebidos são assinados diretamente.
		final String urlFile = ""; // <- Endereço do arquivo a ser baixado
		
		// Url
		if (urlFile != null && urlFile.trim().length() != 0) {
			final DialogDownload dd = new DialogDownload(new JFrame(), true);
			dd.setDownloadFinishedActionListener(new DownloadFinishedActionListener() {
				@Override
				public void execute(DownloadFinishedActionEvent evt) {
					executeAfterDownload(evt);
				}
			});
			try {
			    // The suffix argument is null, so the temp file gets the default ".tmp" suffix.
			    dd.executeDownload(urlFile, File.createTempFile("download", null));
			} catch (IOException ex) {
			    showErroPainel(ex.getMessage());
			}
			return null;
		}
		
		byte[] fileData;

		String functionOnTextoVazio = getFunctionOnTextoVazio();
		// getFunctionOnTextoVazio() always returns a non-null value. So input holding only tags,
		// line breaks and &nbsp; always yields null, even in base64 mode.
		if (isHtmlVazio(data) && functionOnTextoVazio != null) {
			return null;
		}
		// In base64 mode the data is Base64 text and the decoded bytes are signed. Otherwise line
		// breaks are stripped and the default-charset bytes are signed; for example, "a\r\nb"
		// signs the bytes of "ab".
		if (base64) {
			fileData = Base64.decode(data);
		} else {
			data = replaceQuebraLinha(data);
			fileData = data.getBytes();
		}

		return sign(fileData);
	}

    public boolean canSign() throws CertificateException {
        
        // Each call copies the provider configuration again and discards any key from an earlier
        // call.
        loadProviderConfigFile();

        privateKeyAndCertChain = null;
        int nrAttempts = 0;
        // Example: with a limit of 3, two INCORRECT_PIN results followed by CORRECT_PIN return
        // true on the third pass, while three INCORRECT_PIN results end the loop and throw.
        while (isPrivateKeyNull() && nrAttempts < Constant.SmartCard.MAXIMUM_NUMBER_OF_FAILED_SIGNIN) {
        	PrivateKeyResultEnum privateKeyResult = obterPrivateKeyAndCertChainProductionMode();
            if (PrivateKeyResultEnum.USER_CANCELED.equals(privateKeyResult)) {
                throw new CertificateException("user.cancelled");
            } else if (PrivateKeyResultEnum.CORRECT_PIN.equals(privateKeyResult)) {
                return !isPrivateKeyNull();
            } else if (PrivateKeyResultEnum.INCORRECT_PIN.equals(privateKeyResult) || PrivateKeyResultEnum.TRY_AGAIN.equals(privateKeyResult)) {
            	// Tenta novamente
            } else {
                // Any other result leaves the loop and ends in the same exception as running out
                // of attempts.
                break;
            }
            nrAttempts++;
        }

        throw new CertificateException("user.tooMuchFailedAttempts");
    }

	/**
	 * Runs on the download thread after FileDataDownload finishes. It reads the file in the mode
	 * chosen by base64 and signs it with the key that canSign loaded earlier.
	 */
	private void executeAfterDownload(DownloadFinishedActionEvent evt) {
		try {
			File f = evt.getFileDataDownload().getFileDownload();
			if (base64) {
				byte[] bytes = readFileInByteArray(f);
				if (bytes != null) {
					sign(bytes);
				}
			} else {
				// readLine drops line terminators, so the lines are already joined;
				// replaceQuebraLinha then removes only the escaped sequences left in the text.
				String html = readFileString(f);
				html = replaceQuebraLinha(html);
				sign(html.getBytes());
			}
		} catch (IOException ex) {
			showErroPainel(ex.getMessage());
		}
	}

	/**
	 * Faz a leitura de um binário em um array de byte[].
	 * 
	 * @param file binário a ser lido
	 * @return array de byte do binário
	 * @throws IOException
	 */
	private byte[] readFileInByteArray(File file) throws IOException {
		final FileInputStream fileStream = new FileInputStream(file);
		try {
			// The length is cast to int and the whole file goes into one array. The loop repeats
			// because a single read may return fewer bytes than requested.
			final int tamanho = (int) file.length();
			final byte[] bytes = new byte[tamanho];
			int bytesRead = 0;

			while (bytesRead < tamanho) {
				bytesRead += fileStream.read(bytes, bytesRead, tamanho - bytesRead);
			}
			return bytes;
		} finally {
			fileStream.close();
		}
	}

	/**
	 * Faz a leitura de um binário retornando uma String.
	 * 
	 * @param file o arquivo
	 * @return a String montada.
	 * @throws IOException
	 */
	private String readFileString(File file) throws IOException {
		final BufferedReader in = new BufferedReader(new FileReader(file));
		final StringBuilder sb = new StringBuilder();
		String str = null;
		// Lines are appended without separators, so "a\nb" in the file yields "ab".
		while ((str = in.readLine()) != null) {
			sb.append(str);
		}
		in.close();
		return sb.toString();
	}

	private void loadProviderConfigFile() {

		URL urlConfigProviderFile = null;
		try {
			// The configuration ships as a classpath resource. It is copied to a real file because
			// the native key lookup is given a File.
			urlConfigProviderFile = getClass().getClassLoader().getResource(Constant.SmartCard.PROVIDER_CONFIG_FILE);
			LogUtil.log(String.format(I10n.ProviderConfigFile.DOWNLOADING, urlConfigProviderFile));

			arquivoConfiguracaoProvider = File.createTempFile(Constant.SmartCard.PKCS11, Constant.SmartCard.CONF);

			FileDataDownload download = new FileDataDownload(urlConfigProviderFile.toString(), arquivoConfiguracaoProvider);
			// run() is called directly rather than on a new thread, so the copy is complete before
			// canSign starts the key lookup.
			download.run();

		} catch (Exception e) {
			// Failures are only logged and swallowed, so canSign still goes on to try the key
			// lookups.
			LogUtil.log(String.format(I10n.ProviderConfigFile.DOWNLOAD_FAILED, e.getLocalizedMessage()));
			e.printStackTrace();
		}
	}

	private boolean isPrivateKeyNull() {
		// True when no lookup has run yet or the last one produced a holder without a key.
		return null == privateKeyAndCertChain || null == privateKeyAndCertChain.getPrivateKey();
	}

	/**
	 * Uses whatever key canSign left in privateKeyAndCertChain. Every failure is shown in a dialog
	 * and turned into null, which callers read as nothing signed.
	 */
	private CertificationChainAndSignatureBase64 sign(byte[] fileData) {
		try {
			return CertificadoService.signDocument(fileData, privateKeyAndCertChain);
		} catch (DocumentSignException dse) {
			showErroPainel(dse.getMessage());
			dse.printStackTrace();
		} catch (SecurityException se) {
			se.printStackTrace();
			showErroPainel("Unable to access the local file system.\nThis applet should be started with full security permissions.\nPlease accept to trust this applet when the Java Plug-In ask you.");
		} catch (Exception e) {
			e.printStackTrace();
			showErroPainel("Erro: " + e.getMessage());
		}
		return null;
	}

	private void showErroPainel(String msg) {
		// A null parent centers the modal dialog on screen; the calling thread waits until the
		// user closes it.
		JOptionPane.showMessageDialog(null, msg);
	}

	/**
	 * Runs one lookup round: the preferred source first, and the other only if no key came back.
	 * Each lookup returns its exception instead of throwing, so both can be reported together. A
	 * key from either source gives CORRECT_PIN, even if the first attempt failed.
	 */
	private PrivateKeyResultEnum obterPrivateKeyAndCertChainProductionMode() {
		Exception e1 = null;
		Exception e2 = null;
		if (providerDll) {
			e1 = obterPrivateKeyUsingNativeAPI();
			if (isPrivateKeyNull()) {
				e2 = obterPrivateKeyUsingWindowsAPI();
			}
		} else {
			e1 = obterPrivateKeyUsingWindowsAPI();
			if (isPrivateKeyNull()) {
				e2 = obterPrivateKeyUsingNativeAPI();
			}
		}

		if (!isPrivateKeyNull()) {
			return PrivateKeyResultEnum.CORRECT_PIN;
		} else {
			String msg = tratarErroAoObterPrivateKey(e1, e2);
			if (msg != null) {
				showErroPainel("Erro: " + msg);
			}
		}

		// Only reached when both lookups left the key null.
		return privateKeyResult(e1, e2);
	}

	private PrivateKeyResultEnum privateKeyResult(Exception e1, Exception e2) {

		// The second attempt's error type wins. For example, e1 a GeneralSecurityException and e2
		// a CertificadoException with INCORRECT_PIN give INCORRECT_PIN, so canSign retries. A
		// round without any CertificadoException maps to USER_CANCELED, which canSign turns into a
		// thrown cancellation.
		if(e2!= null && e2 instanceof CertificadoException) {
			CertificadoException certificadoException = (CertificadoException)e2;
			return certificadoException.getErrorType();
		}else if(e1!= null && e1 instanceof CertificadoException) {
			CertificadoException certificadoException = (CertificadoException)e1;
			return certificadoException.getErrorType();
		}
		
		return PrivateKeyResultEnum.USER_CANCELED;
	}

	private Exception obterPrivateKeyUsingNativeAPI() {
		String msgErro = "Erro ao obter PrivateKey pela API Nativa: ";
		try {
			// Overwrites the shared field on success; on an exception the assignment is skipped
			// and the field keeps its earlier value.
			KeyStoreAction keyStoreAction = KeyStoreAction.createKeyStoreActionUsingNativeAPI(arquivoConfiguracaoProvider);
			privateKeyAndCertChain = keyStoreAction.getPrivateKeyAndCertChain();
			return null;
		} catch (CertificadoException e) {
			logException(msgErro, e);
			return e;
		} catch (GeneralSecurityException e) {
			logException(msgErro, e);
			return e;
		}
	}

	private Exception obterPrivateKeyUsingWindowsAPI() {
		String msgErro = "Erro ao obter PrivateKey pelo Windows KeyStore: ";
		try {
			// Same contract as the native lookup, using the Windows certificate store instead.
			KeyStoreAction keyStoreAction = KeyStoreAction.createKeyStoreActionUsingWindowsAPI();
			privateKeyAndCertChain = keyStoreAction.getPrivateKeyAndCertChain();
			return null;
		} catch (CertificadoException e) {
			logException(msgErro, e);
			return e;
		} catch (GeneralSecurityException e) {
			logException(msgErro, e);
			return e;
		}
	}

	private void logException(String msg, Exception e) {
		LogUtil.log(msg + e.getMessage());
	}

	/**
	 * Returns null when neither lookup failed, so no dialog is shown; with two failures both
	 * messages are joined by a line break.
	 */
	private String tratarErroAoObterPrivateKey(Exception e1, Exception e2) {
		String msg = null;
		if (e1 != null && e2 != null) {
			msg = getMessage(e1) + "\n" + getMessage(e2);
			e1.printStackTrace();
			e2.printStackTrace();
		} else if (e1 != null) {
			msg = getMessage(e1);
			e1.printStackTrace();
		} else if (e2 != null) {
			msg = getMessage(e2);
			e2.printStackTrace();
		}
		return msg;
	}

	/**
	 * Falls back to the cause's message for wrapped exceptions. The result can still be null,
	 * which string concatenation prints as "null".
	 */
	private String getMessage(Exception e) {
		String message = e.getMessage();
		if (message == null && e.getCause() != null) {
			message = e.getCause().getMessage();
		}
		return message;
	}

	private boolean isHtmlVazio(String data) {
		// Example: "<p>&nbsp;</p>" leaves "" and counts as empty, while "<p>x</p>" leaves "x".
		String dataTemp = removeTags(data);
		return dataTemp.trim().length() == 0;
	}

	/**
	 * The non-greedy pattern removes each tag separately, but "." does not match a newline, so a
	 * tag split across lines stays. Example: "<p>&nbsp;</p>\r\n" becomes "".
	 */
	private String removeTags(String modelo) {
		return modelo.replaceAll("\\<.*?\\>", "").replaceAll("\n", "").replaceAll("\r", "").replaceAll("&nbsp;", "");
	}

	private String getFunctionOnTextoVazio() {
		return "";
	}

	/**
	 * Remove as quebras de linha (literais e escapadas em octal) do texto.
	 * 
	 * @param texto Texto a ser tratado
	 * @return Texto tratado
	 */
	private String replaceQuebraLinha(String texto) {
		// The escaped forms go first, as text such as a backslash followed by 015, then the real
		// CR and LF. Example: "a\\015b\nc" becomes "abc".
		String saida = texto.replace("\\015", "");
		saida = saida.replace("\\012", "");
		saida = saida.replace("\n", "");
		saida = saida.replace("\r", "");
		return saida;
	}
}
