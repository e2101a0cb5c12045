/*
 * Drives signing for the GUI. It lazily builds a key store through KeyStoreFactory and acts as
 * that factory's CallbackHandler, answering its PIN and library prompts. It then picks the first
 * alias that has both a certificate chain and a private key and passes them to the default
 * Assinador. Progress moves through ApplicationStatus values, and listeners hear only about real
 * changes. Failures become messages for the MessagesHandler, so that handler must be set before
 * any load or sign call. The password should be set before the key store is built, because the
 * factory reads it through the callback.
 */
package br.com.mivovia.assinador.gui;

import br.com.mivovia.assinador.configuracao.loader.ConfigurationLoader;
import br.com.mivovia.assinatura.assinador.Assinador;
import br.com.mivovia.assinatura.assinador.impl.AssinadorFactory;
import br.com.mivovia.assinatura.assinador.signable.SignableIO;
import br.com.mivovia.assinatura.keyStoreLoader.KeyStoreFactory;
import br.com.mivovia.assinatura.keyStoreLoader.KeyStoreLoaderException;
import br.com.mivovia.exception.SystemTypedException;
import br.com.mivovia.log.LogProvider;
import br.com.mivovia.log.Logging;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class AssinaturaController implements CallbackHandler, DocumentSigner {

    private static final LogProvider LOG = Logging.getLogProvider(AssinaturaController.class);

    private ApplicationStatus applicationStatus;
    private List<ApplicationStatusListener> statusListeners = new ArrayList<>();
    private KeyStore keyStore;
    private MessagesHandler messagesHandler;
    /**
     * The char[] overload stores the caller's array as is, so later changes to that array are seen
     * here; the value may be null.
     */
    private char[] password;
    private Certificate[] certificateChain;
    private PrivateKey privateKey;

    public AssinaturaController() {
        // The listener list is still empty at this point, so no listener is told about
        // INITIALIZING.
        setApplicationStatus(ApplicationStatus.INITIALIZING);
    }

    public void loadConfiguration() {
        loadKeyStore();
    }

    @Override
    public void sign() {
        // Only builds the key store; no document is signed.
        loadKeyStore();
    }

    @Override
    public void sign(SignableIO documentSignatureIO) {
        sign(documentSignatureIO, false);
    }

    @Override
    public void sign(SignableIO documentSignatureIO, boolean contentHashed) {
        // Any failure, from loading the key store to signing, is caught here and shown as its
        // localized message; nothing is rethrown.
        try {
            loadKeyStore();
            // If no alias has both a chain and a key, the fields keep their earlier values, which
            // are null before the first success.
            loadCertificateChain();
            Assinador assinador = AssinadorFactory.getDefault()
                    .setPrivateKey(privateKey)
                    .setContentHashed(contentHashed)
                    .setCertificateChain(certificateChain);
            assinador.sign(documentSignatureIO);
        } catch (Exception e) {
            messagesHandler.addMessage(e.getLocalizedMessage());
            LOG.error("ERRO NÃO TRATADO", e);
        }
    }

    public void setMessagesHandler(MessagesHandler messagesHandler) {
        this.messagesHandler = messagesHandler;
    }

    public void setPassword(String password) {
        this.password = password == null ? null : password.toCharArray();
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    /**
     * Reads the chain and the key for one alias using the stored password. Only when both are
     * non-null does it store them and return true, so the caller can stop at the first usable
     * alias.
     */
    private boolean loadCertificateChain(String alias) {
        Certificate[] certificateChain;
        try {
            certificateChain = keyStore.getCertificateChain(alias);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Untreated Exception", e);
        }
        PrivateKey privateKey;
        try {
            privateKey = (PrivateKey) keyStore.getKey(alias, password);
        } catch (UnrecoverableKeyException e) {
            throw new RuntimeException("Untreated Exception", e);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Untreated Exception", e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Untreated Exception", e);
        }
        if (certificateChain != null && privateKey != null) {
            this.certificateChain = certificateChain;
            this.privateKey = privateKey;
            return true;
        }
        return false;
    }
    
    private Enumeration<String> getAliases() {
        try {
            return keyStore.aliases();
        } catch (KeyStoreException e) {
            throw new RuntimeException("Untreated Exception", e);
        }
    }
    
    private void loadCertificateChain() {
        Enumeration<String> aliases = getAliases();
        while (aliases.hasMoreElements()) {
            if (loadCertificateChain(aliases.nextElement())) break;
        }   
    }

    private void loadKeyStore() {
        // A key store that was built once is reused. After a failure the field stays null, so the
        // next call tries again, for example after a new PIN is set.
        if (keyStore != null) return;
        setApplicationStatus(ApplicationStatus.LOADING_KEYSTORE);
        try {
            keyStore = KeyStoreFactory.instance()
                    .setCallbackHandler(this)
                    .build();
            setApplicationStatus(ApplicationStatus.READY_TO_SIGN);
        } catch (SystemTypedException e) {
            // Only SystemTypedException is handled here. A missing library or password moves to
            // waiting for a PIN without a message. A bad PIN length or a wrong PIN also shows a
            // message. Any other code shows a message, is logged, and leaves the status at
            // LOADING_KEYSTORE.
            if (Objects.equals(e.getErrorCode(), KeyStoreLoaderException.LIBRARY_NOT_DEFINED) || Objects.equals(e.getErrorCode(),
                    KeyStoreLoaderException.PASSWORD_NOT_DEFINED)) {
                setApplicationStatus(ApplicationStatus.WAITING_PIN_NUMBER);
            } else if (Objects.equals(e.getErrorCode(), KeyStoreLoaderException.INVALID_PIN_LENGTH) || 
                    Objects.equals(e.getErrorCode(), KeyStoreLoaderException.INCORRECT_PIN)){
                setApplicationStatus(ApplicationStatus.WAITING_PIN_NUMBER);
                messagesHandler.addMessage(e.getLocaleKey());
            } else {
                messagesHandler.addMessage(e.getLocaleKey());
                LOG.error("ERRO NÃO TRATADO", e);
            }
        }
    }

    public void setApplicationStatus(ApplicationStatus applicationStatus) {
        // Listeners are told before the field changes, and only when the status differs; setting
        // READY_TO_SIGN twice notifies them once.
        if (!Objects.equals(this.applicationStatus, applicationStatus)) {
            executeStatusListeners(applicationStatus);
        }
        this.applicationStatus = applicationStatus;
    }

    public ApplicationStatus getApplicationStatus() {
        return applicationStatus;
    }

    public List<ApplicationStatusListener> getStatusListeners() {
        return statusListeners;
    }

    private void executeStatusListeners(ApplicationStatus applicationStatus) {
        for (ApplicationStatusListener statusListener : getStatusListeners()) {
            statusListener.update(applicationStatus);
        }
    }

    private void handleTextInputCallback(TextInputCallback callback) {
        // Only a prompt equal to "library", ignoring case, is answered; other text prompts are
        // left unset.
        if (callback.getPrompt().equalsIgnoreCase("library")) {
            handleTextInputLibraryCallback(callback);
        }
    }

    private void handleTextInputLibraryCallback(TextInputCallback callback) {
        // Loads the configuration on every call, which may create the config file and sets the
        // proxy system properties again.
        callback.setText(ConfigurationLoader.load().getPkcs11Library());
    }

    private void handlePasswordCallback(PasswordCallback callback) {
        callback.setPassword(password);
    }

    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // Callbacks of any other type are skipped rather than rejected with
        // UnsupportedCallbackException.
        for (Callback callback : callbacks) {
            if (callback instanceof PasswordCallback) {
                handlePasswordCallback((PasswordCallback) callback);
            } else if (callback instanceof TextInputCallback) {
                handleTextInputCallback((TextInputCallback) callback);
            }
        }
    }
}
