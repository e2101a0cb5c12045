/*
 * Shows a dialog with an editable combo box of PKCS#11 library paths read from a configuration
 * file and a PIN field, and keeps the user's answer for callers to read once it closes. The file
 * is read before the components are built because both the combo box model and the warning label
 * depend on the list. Continua stores the PIN and disposes; Cancela and the window's close button
 * both go through cancela.
 */
package br.com.mivovia.engine.certificate;

import br.com.mivovia.l10n.I10n;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Pede a biblioteca PKCS#11 do token, entre as listadas no arquivo de configuração, e o PIN.
 */
public class DialogoEscolhaProvider extends javax.swing.JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until Continua is pressed and after any cancel; a blank field gives an empty
	 * array instead, so callers can tell a blank PIN from a canceled dialog.
	 */
	private char[] pin;

	/**
	 * Trimmed, non-blank lines of the configuration file, in file order.
	 */
	private Vector<String> providers = new Vector<String>();
	private javax.swing.JButton jButtonContinua;
	private javax.swing.JButton jButtonCancela;
	private javax.swing.JComboBox<String> jComboBoxProvider;
	private javax.swing.JPasswordField jPasswordFieldPin;
	private javax.swing.JLabel jLabelProvider;
	private javax.swing.JLabel jLabelPin;
	private javax.swing.JLabel jLabelAviso;

	public DialogoEscolhaProvider(java.awt.Frame parent, boolean modal, File fileProviderListConfig) {
		super(parent, modal);
		lerProviders(fileProviderListConfig);
		initComponents();
		setLocationRelativeTo(null); // centraliza a tela
	}

	/**
	 * Uma biblioteca por linha; linhas em branco são ignoradas.
	 */
	private void lerProviders(File fileProviderListConfig) {
		try {
			// A null file fails in toPath with a NullPointerException, which is caught below as a
			// RuntimeException like any read error.
			for (String linha : Files.readAllLines(fileProviderListConfig.toPath())) {
				if (!linha.trim().isEmpty()) {
					providers.add(linha.trim());
				}
			}
		} catch (IOException | RuntimeException e) {
			// Any failure leaves the list empty, and initComponents shows that as the missing-file
			// warning.
			providers.clear();
		}
	}

	private void initComponents() {
		jLabelProvider = new javax.swing.JLabel();
		jLabelPin = new javax.swing.JLabel();
		jLabelAviso = new javax.swing.JLabel();
		jComboBoxProvider = new javax.swing.JComboBox<String>(providers);
		jPasswordFieldPin = new javax.swing.JPasswordField();
		jButtonContinua = new javax.swing.JButton();
		jButtonCancela = new javax.swing.JButton();

		setTitle("Token / Smart Card");
		// Closing the window does nothing by itself; the listener routes it through cancela, so
		// closing counts as canceling.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				cancela();
			}
		});
		setAlwaysOnTop(true);
		setResizable(false);

		jLabelProvider.setText("Biblioteca PKCS#11:");
		jLabelPin.setText("PIN:");
		jLabelAviso.setText(providers.isEmpty() ? I10n.Exception.PROVIDER_CONFIG_FILE_NOT_FOUND : " ");
		// Editable, so a path missing from the file can be typed in; getProviderPkcs11File reads
		// the editor, not the list selection.
		jComboBoxProvider.setEditable(true);
		// Starts on the first listed library that is installed here.
		for (String provider : providers) {
			// Example: with two listed paths where only the second is a regular file, the second
			// is selected; when none exists, the first entry, which the combo box model selects on
			// its own, stays selected.
			if (new File(provider).isFile()) {
				jComboBoxProvider.setSelectedItem(provider);
				break;
			}
		}

		jButtonContinua.setText("Continua");
		jButtonContinua.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pin = jPasswordFieldPin.getPassword();
				dispose();
			}
		});
		jButtonCancela.setText("Cancela");
		jButtonCancela.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancela();
			}
		});
		// Enter in the PIN field presses Continua.
		getRootPane().setDefaultButton(jButtonContinua);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		// Labels form one column and the combo box and PIN field another, with the warning and the
		// centered buttons below them.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(layout.createSequentialGroup()
		.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addComponent(jLabelProvider)
		.addComponent(jLabelPin))
		.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addComponent(jComboBoxProvider, 0, 402, Short.MAX_VALUE)
		.addComponent(jPasswordFieldPin)))
		.addComponent(jLabelAviso)
		.addGroup(GroupLayout.Alignment.CENTER, layout.createSequentialGroup()
		.addComponent(jButtonContinua)
		.addComponent(jButtonCancela)));
		layout.setVerticalGroup(layout.createSequentialGroup()
		.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		.addComponent(jLabelProvider)
		.addComponent(jComboBoxProvider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		.addComponent(jLabelPin)
		.addComponent(jPasswordFieldPin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		.addComponent(jLabelAviso)
		.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
		.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		.addComponent(jButtonContinua)
		.addComponent(jButtonCancela)));
		pack();
	}

	private void cancela() {
		// dispose also returns control to the caller of a modal setVisible.
		pin = null;
		dispose();
	}

	/**
	 * Null when the user canceled or closed the dialog.
	 */
	public char[] getPin() {
		return pin;
	}

	public String getProviderPkcs11File() {
		// The editor's current item, so typed text counts even if it was never added to the list.
		Object provider = jComboBoxProvider.getEditor().getItem();
		return provider == null ? null : provider.toString().trim();
	}
}
