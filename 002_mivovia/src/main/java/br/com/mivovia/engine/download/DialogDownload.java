/*
 * Modal Swing dialog that shows a file download's URL, target path, progress bar, progress and
 * speed while a FileDataDownload copies the file on its own thread. The caller's finished
 * listener, if set, is registered before the dialog's own one, so it runs first; the dialog's
 * listener then hides and disposes the dialog and sets downloadFinished. Both listeners and the
 * progress updates run on the download thread. setDownloadFinishedActionListener must be called
 * before executeDownload, since the listener is read only when a download starts.
 */
package br.com.mivovia.engine.download;

import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class DialogDownload extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Set to true by the finish handler, from the download thread. It stays false until then,
	 * including when the user closes the dialog.
	 */
	private boolean downloadFinished = false;
	/**
	 * Single optional listener, copied into each download that executeDownload starts.
	 */
	private DownloadFinishedActionListener downloadFinishedActionListener;
	
    /** Creates new form DialogDownload */
    public DialogDownload(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public DialogDownload(java.awt.Dialog dialog, boolean modal) {
        super(dialog, modal);
        initComponents();
	}

    public void executeDownload(String url, String homeDir, String fileName) {
		// Example: homeDir "/home/u" and fileName "foto.jpg" give "/home/u/foto.jpg" on Unix-like
		// systems.
		executeDownload(url, new File(homeDir + File.separator + fileName));
	}
    
    public void executeDownload(String url, File file) {
		// Each call builds a new download, so listeners and progress reporting apply only to this
		// one.
		FileDataDownload fdd = new FileDataDownload(url, file);
		
		if (downloadFinishedActionListener != null) {
			fdd.addDownloadFinishedListener(downloadFinishedActionListener);
		}
		// Added after the caller's listener. FileDataDownload calls listeners in list order, so
		// the caller sees the finished file before the dialog closes.
		fdd.addDownloadFinishedListener(new DownloadFinishedActionListener() {
			@Override
			public void execute(DownloadFinishedActionEvent evt) {
				executeOnDownLoadFinish(evt);
			}
		});
		jLbUrl.setText(url);
		jLbFileDest.setText(file.getAbsolutePath());
		// Progress goes to the labels and the bar built by initComponents.
		fdd.setListener(new SwingProgressoListener(this.jLbProgresso, this.jLbVelocidade, this.jProgressBar1));
		// Starts the copy without blocking, so this can run before a modal setVisible(true), which
		// blocks until the dialog is disposed.
		new Thread(fdd).start();
	}
    
	private void executeOnDownLoadFinish(DownloadFinishedActionEvent evt) {
		// Hiding releases a caller blocked in a modal setVisible(true); dispose frees the window
		// and makes registered window listeners receive windowClosed.
		this.setVisible(false);
		this.setDownloadFinished(true);
		this.dispose();
	}

	public boolean isDownloadFinished() {
        return downloadFinished;
    }

	public void setDownloadFinished(boolean downloadFinished) {
		this.downloadFinished = downloadFinished;
	}

	public void setDownloadFinishedActionListener(DownloadFinishedActionListener downloadFinishedActionListener) {
		this.downloadFinishedActionListener = downloadFinishedActionListener;
	}
		
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLbFileDest = new javax.swing.JLabel();
        jLbUrl = new javax.swing.JLabel();
        jProgressBar1 = new javax.swing.JProgressBar();
        jLabel3 = new javax.swing.JLabel();
        jLbProgresso = new javax.swing.JLabel();
        jLbVelocidade = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();

        // When the user closes the window, the dialog is disposed; nothing here stops the download
        // thread.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setText("Url:");

        jLabel2.setText("Arquivo:");

        // Placeholder text, replaced by executeDownload.
        jLbFileDest.setText("jLabel3");

        jLbUrl.setText("jLabel3");

        jLabel3.setText("Progresso:");

        jLbProgresso.setText("Iniciando download...");

        jLbVelocidade.setText("0 kbps");

        jLabel4.setText("Velocidade:");

        // The progress bar spans the full width, each caption sits beside its value, and the wide
        // gap pushes the speed pair to the right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, 568, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel2)
                            .addComponent(jLabel1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLbUrl)
                            .addComponent(jLbFileDest)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLbProgresso)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 306, Short.MAX_VALUE)
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLbVelocidade)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLbUrl))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jLbFileDest))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jLbProgresso)
                    .addComponent(jLbVelocidade)
                    .addComponent(jLabel4))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog to the preferred sizes of this layout.
        pack();
    }
    
    /**
     * Manual entry point: shows the dialog and downloads a file into the user's home directory.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                DialogDownload dialog = new DialogDownload(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosed(java.awt.event.WindowEvent e) {
                        // Ends the process once the dialog closes: by the user or when the download is done.
                        System.exit(0);
                    }
                });
                // The download starts before setVisible(true), which blocks on this modal dialog
                // until the finish handler disposes it.
                dialog.executeDownload("http://localhost:8081/epa1_01/download.seam?id=791", System.getProperty("user.home"), "foto.jpg");
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Created by initComponents in each constructor; executeDownload and the progress listener
     * write to the jLb labels and the bar.
     */
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLbFileDest;
    private javax.swing.JLabel jLbProgresso;
    private javax.swing.JLabel jLbUrl;
    private javax.swing.JLabel jLbVelocidade;
    private javax.swing.JProgressBar jProgressBar1;
   
}
