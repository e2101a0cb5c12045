/*
 * Called by FileDataDownload after a successful copy, on the copying thread.
 */
package br.com.mivovia.engine.download;

public interface DownloadFinishedActionListener {

	public void execute(DownloadFinishedActionEvent evt);

}
