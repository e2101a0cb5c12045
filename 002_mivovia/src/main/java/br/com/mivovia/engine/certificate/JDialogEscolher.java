/*
 * Shows a modal dialog whose combo box lists the given Certificado objects so the user can pick
 * one. The caller makes it visible, which blocks because it is modal, and then reads
 * getCertificado. Pressing Continua hides the dialog and keeps the selection. Closing the window
 * clears the selection first, so the result reads as null, which callers treat as a cancel.
 */
package br.com.mivovia.engine.certificate;

import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class JDialogEscolher extends javax.swing.JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Set to true only by the Continua button; run returns it, so closing the window leaves it
	 * false.
	 */
	private boolean mResult;

	private Vector <Certificado> vector;
	private javax.swing.JButton jButtonEscolher;
	private javax.swing.JComboBox jComboBoxEnum;
	private javax.swing.JLabel jLabel1;

	public JDialogEscolher(java.awt.Frame parent, boolean modal, Vector <Certificado> vector) {
		super(parent, modal);
		this.vector = vector;
		initComponents();
		setLocationRelativeTo(null); // centraliza a tela
	}

	private void initComponents() {
		jLabel1 = new javax.swing.JLabel();
		// The combo box is built directly on the caller's vector; an empty vector means nothing
		// can be selected.
		jComboBoxEnum = new javax.swing.JComboBox(vector);
		jButtonEscolher = new javax.swing.JButton();

		// Closing is handled by the listener below instead, which clears the selection before
		// disposing so a closed window never yields a certificate.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				jComboBoxEnum.setSelectedItem(null);
				dispose();
			}
		});
		setAlwaysOnTop(true);
		setResizable(false);

		jLabel1.setText("Certificado:");

		jButtonEscolher.setText("Continua");
		jButtonEscolher.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonEscolherActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(layout.createSequentialGroup()
		.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(layout.createSequentialGroup()
		.addContainerGap()
		.addComponent(jLabel1)
		.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
		.addComponent(jComboBoxEnum, 0, 402, Short.MAX_VALUE))
		.addGroup(layout.createSequentialGroup()
		.addGap(193, 193, 193)
		.addComponent(jButtonEscolher)))
		.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(layout.createSequentialGroup()
		.addContainerGap()
		.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		.addComponent(jLabel1)
		.addComponent(jComboBoxEnum, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 19, Short.MAX_VALUE)
		.addComponent(jButtonEscolher)
		.addContainerGap()));
		pack();
	}

	/**
	 * Hides rather than disposes so the selection can still be read after the modal call returns.
	 */
	private void jButtonEscolherActionPerformed(java.awt.event.ActionEvent evt) {
		mResult = true;
		setVisible(false);
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				JDialogEscolher dialog = new JDialogEscolher(new javax.swing.JFrame(), true, new Vector<Certificado>());
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

	public boolean run() {
		setModal(true);
		setVisible(true);
		return mResult;
	}

	public Certificado getCertificado() {
		// Returns null when the list is empty or the window was closed instead of confirmed.
		return (Certificado)this.jComboBoxEnum.getSelectedItem();
	}
}
