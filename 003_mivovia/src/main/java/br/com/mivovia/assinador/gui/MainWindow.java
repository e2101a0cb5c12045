/*
 * Main signing window: once the markup has bound its fields, it creates the controller, registers
 * itself as message handler and status listener, and starts a signing attempt. Status updates
 * reaching the listener are queued to the UI thread and handled by handleStateChange, which sets
 * which panes are visible and drives the next step. READY_TO_SIGN moves on to SIGNING_DOCUMENTS,
 * which starts a background thread that signs each document from the provider and then sets
 * DOCUMENTS_SIGNED or FAILED. PIN submission and the restart button feed back into the controller.
 */
package br.com.mivovia.assinador.gui;

import br.com.mivovia.assinador.gui.configuracao.ProxyFrame;
import br.com.mivovia.assinatura.assinador.signable.SignableIO;
import br.com.mivovia.assinatura.assinador.signable.SignableIOProvider;
import br.com.mivovia.exception.ExceptionResolver;
import br.com.mivovia.exception.SystemTypedException;
import br.com.mivovia.l10n.LocaleUtils;

import java.net.URL;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.beans.Bindable;
import org.apache.pivot.collections.Map;
import org.apache.pivot.util.Resources;
import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.DesktopApplicationContext;
import org.apache.pivot.wtk.Frame;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Window;

public class MainWindow extends Window implements Bindable, MessagesHandler, SubmitPinAction {

	@BXML
	private StatusPane statusPane;
	@BXML
	private InsertPinPane insertPinPane;
	@BXML
	private PushButton proxySettings;
	@BXML
	private ProxyFrame configuracaoProxyForm;
	@BXML
	private AssinaturaDocumentosBoxPane assinandoDocumentosPane;
	@BXML
	private SelectLibraryPane selectLibraryPane;
	@BXML
	private PushButton restartButton;
	@BXML
	private PushButton closeButton;

	/**
	 * Created on the first configureAssinador call and kept when INITIALIZING runs it again.
	 */
	private AssinaturaController assinador;

	/**
	 * Supplies the documents to sign. The signing thread reads it directly, so it must be set
	 * before SIGNING_DOCUMENTS is handled.
	 */
	private SignableIOProvider documentSignatureIOProvider;

	public void setDocumentSignatureIOProvider(SignableIOProvider documentSignatureIOProvider) {
		this.documentSignatureIOProvider = documentSignatureIOProvider;
	}

	@Override
	public void initialize(Map<String, Object> namespace, URL location, Resources resources) {
		// The PIN typed in the pane reaches this window through submit.
		insertPinPane.setSubmitPinAction(this);
		proxySettings.getButtonPressListeners().add(new ProxySettingsButtonPressListener(configuracaoProxyForm));
		restartButton.setButtonData(LocaleUtils.getLocalizedMessage("MainWindow.restartButton"));
		// Restart sets READY_TO_SIGN; when that status reaches handleStateChange it leads to a new
		// signing run.
		restartButton.getButtonPressListeners().add(new ButtonPressListener() {
			@Override
			public void buttonPressed(Button button) {
				assinador.setApplicationStatus(ApplicationStatus.READY_TO_SIGN);
			}
		});
		closeButton.setButtonData(LocaleUtils.getLocalizedMessage("MainWindow.closeButton"));
		closeButton.getButtonPressListeners().add(new ButtonPressListener() {
			@Override
			public void buttonPressed(Button button) {
				DesktopApplicationContext.exit(false);
			}
		});
		// Runs only after every @BXML field is injected, because status handling touches those
		// components.
		initializing();
	}

	private void initializing() {
		configureAssinador();
		// The first attempt runs with no password set; the PIN arrives later through submit.
		assinador.sign();
	}

	/**
	 * Este medodo, e somente este, pode alterar os atributos de "visible" de
	 * vários componentes da mainWindow
	 * 
	 * @param status
	 */
	private void handleStateChange(ApplicationStatus status) {
		statusPane.setApplicationStatus(status);
		// Visibility depends only on the status. WAITING_PIN_NUMBER shows the PIN and library
		// panes, and FAILED shows only the restart and close buttons.
		insertPinPane.setVisible(Objects.equals(ApplicationStatus.WAITING_PIN_NUMBER, status));
		selectLibraryPane.setVisible(Objects.equals(ApplicationStatus.WAITING_PIN_NUMBER, status));
		assinandoDocumentosPane.setVisible(Objects.equals(ApplicationStatus.SIGNING_DOCUMENTS, status));
		restartButton.setVisible(Objects.equals(ApplicationStatus.FAILED, status));
		closeButton.setVisible(Objects.equals(ApplicationStatus.FAILED, status));

		// Some states trigger the next step directly. INITIALIZING reconfigures and signs again,
		// and DOCUMENTS_SIGNED exits the application.
		switch (status) {
		case INITIALIZING:
			initializing();
			break;
		case READY_TO_SIGN:
			assinador.setApplicationStatus(ApplicationStatus.SIGNING_DOCUMENTS);
			break;
		case SIGNING_DOCUMENTS:
			// Signing runs off the UI thread; the thread posts progress and errors back through
			// queueCallback.
			new ThreadAssinaturaDeDocumentos(this).start();
			break;
		case DOCUMENTS_SIGNED:
			DesktopApplicationContext.exit(false);
			break;
		default:
			break;
			// TODO: verificar se o estado FAILED pode exigir alguma mensagem
			// para o usuário
		}
	}

	private void configureAssinador() {
		if (assinador == null){
			assinador = new AssinaturaController();
		}
		assinador.setMessagesHandler(this);
		assinador.getStatusListeners().add(new ApplicationStatusListener() {
			@Override
			public void update(final ApplicationStatus status) {
				// Status updates can come from the signing thread, so the change is queued onto
				// the UI thread before any component is touched.
				DesktopApplicationContext.queueCallback(new Runnable() {
					@Override
					public void run() {
						handleStateChange(status);
					}
				});
			}
		});
	}

	@Override
	public void addMessage(MessageType messageType, String title, String localeKey) {
		// Only the key is localized; the title is used as given.
		Alert alert = new Alert(messageType, LocaleUtils.getLocalizedMessage(localeKey), null, true);
		alert.setTitle(title);
		alert.open(this);
	}

	@Override
	public void addMessage(MessageType messageType, String localeKey) {
		// The title is the type name with its first character upper-cased, so ERROR stays ERROR,
		// because capitalize changes nothing else.
		addMessage(messageType, StringUtils.capitalize(messageType.name()), localeKey);
	}

	@Override
	public void addMessage(String localeKey) {
		addMessage(MessageType.INFO, localeKey);
	}

	@Override
	public void submit(String pin) {
		// The PIN is stored before sign so this attempt can use it.
		assinador.setPassword(pin);
		assinador.sign();
	}

	/**
	 * Opens the proxy frame bound from the markup, owned by the window that contains the pressed
	 * button.
	 */
	private static class ProxySettingsButtonPressListener implements ButtonPressListener {

		private Frame proxySettingsFrame;

		private ProxySettingsButtonPressListener(Frame proxySettingsFrame) {
			this.proxySettingsFrame = proxySettingsFrame;
		}

		@Override
		public void buttonPressed(Button button) {
			proxySettingsFrame.open(button.getWindow());
		}
	}

	/**
	 * Signs the provider's documents in order, reading the controller, provider and pane straight
	 * from the enclosing window.
	 */
	private static class ThreadAssinaturaDeDocumentos extends Thread {

		private MainWindow mainWindow;
		private List<SignableIO> signatureIOList;

		public ThreadAssinaturaDeDocumentos(MainWindow mainWindow) {
			this.mainWindow = mainWindow;
		}

		@Override
		public void run() {
			try {
				signatureIOList = mainWindow.documentSignatureIOProvider.getDocumentSignatureIOList();
				int totalDocuments = signatureIOList.size();
				int processedDocuments = 0;
				// The counter is incremented before the meter update, so with 3 documents the
				// meter receives 1/3, 2/3 and 3/3. An empty list goes straight to
				// DOCUMENTS_SIGNED.
				while (processedDocuments < totalDocuments) {
					mainWindow.assinador.sign(signatureIOList.get(processedDocuments++), true);
					updateMeter(processedDocuments, totalDocuments);
				}
				mainWindow.assinador.setApplicationStatus(ApplicationStatus.DOCUMENTS_SIGNED);
			} catch (Exception e) {
				// Any exception, including one from the provider, stops the loop, so later
				// documents are not signed, and the status becomes FAILED.
				encapsulateException(e);
				mainWindow.assinador.setApplicationStatus(ApplicationStatus.FAILED);
			}
		}

		private void encapsulateException(final Exception e) {
			// Posted to the UI thread because handling it opens an alert.
			ApplicationContext.queueCallback(new Runnable() {

				@Override
				public void run() {
					handleException(e);
				}
			});
		}

		private void handleException(Exception e) {
			SystemTypedException exception = ExceptionResolver.resolve(e);
			exception.logException(MainWindow.class, "Unknown exception");
			mainWindow.addMessage(MessageType.ERROR, exception.getLocalizedMessage());
		}

		/**
		 * Posted to the UI thread because the meter is a UI component; each call captures its own
		 * final values.
		 */
		private void updateMeter(final int processedDocuments, final int totalDocuments) {
			ApplicationContext.queueCallback(new Runnable() {
				@Override
				public void run() {
					mainWindow.assinandoDocumentosPane.updateMeter(processedDocuments, totalDocuments);
				}
			});
		}
	}

}
