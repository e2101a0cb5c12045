/*
 * Shows the configured PKCS#11 library path and lets the user choose another file. The button
 * opens a file browser sheet. When the sheet closes with a positive result, the chosen absolute
 * path is written into the stored configuration and then shown in the label. If the sheet is
 * cancelled, both stay unchanged.
 */
package br.com.mivovia.assinador.gui;

import br.com.mivovia.assinador.configuracao.Configuration;
import br.com.mivovia.assinador.configuracao.loader.ConfigurationLoader;

import java.net.URL;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.beans.Bindable;
import org.apache.pivot.collections.Map;
import org.apache.pivot.util.Resources;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.FileBrowserSheet;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.SheetCloseListener;

public class SelectLibraryPane extends BoxPane implements Bindable {
	@BXML
	private Label pkcs11Library;
	@BXML
	private PushButton selectLibraryButton;

	@Override
	public void initialize(Map<String, Object> namespace, URL location, Resources resources) {
		// The label starts with the value loaded from the configuration.
		pkcs11Library.setText(ConfigurationLoader.load().getPkcs11Library());
		selectLibraryButton.getButtonPressListeners().add(new SelectLibraryButtonPressListener(this));
	}

	/**
	 * Loads the configuration, updates only the library field, then stores it back, so a separate
	 * load sees the new path.
	 */
	private void savePkcs11Configuration(String pkcs11Library) {
		Configuration configuration = ConfigurationLoader.load();
		configuration.setPkcs11Library(pkcs11Library);
		ConfigurationLoader.store(configuration);
	}

	private static class SelectLibraryButtonPressListener implements ButtonPressListener {
		private SelectLibraryPane selectLibraryPane;

		public SelectLibraryButtonPressListener(SelectLibraryPane selectLibraryPane) {
			this.selectLibraryPane = selectLibraryPane;
		}

		@Override
		public void buttonPressed(Button button) {
			new FileBrowserSheet().open(selectLibraryPane.getWindow(), new SelectLibrarySheetCloseListener(selectLibraryPane));
		}
	}

	private static class SelectLibrarySheetCloseListener implements SheetCloseListener {
		private SelectLibraryPane selectLibraryPane;

		public SelectLibrarySheetCloseListener(SelectLibraryPane selectLibraryPane) {
			this.selectLibraryPane = selectLibraryPane;
		}

		@Override
		public void sheetClosed(Sheet sheet) {
			// The result is false when the sheet was cancelled, and then nothing is saved.
			if (sheet.getResult()) {
				// The cast holds because this listener is only attached to a FileBrowserSheet.
				String selectedFile = ((FileBrowserSheet) sheet).getSelectedFile().getAbsolutePath();
				selectLibraryPane.savePkcs11Configuration(selectedFile);
				selectLibraryPane.pkcs11Library.setText(selectedFile);
			}
		}
	};

}
