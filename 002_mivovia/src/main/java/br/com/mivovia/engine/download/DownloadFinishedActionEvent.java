/*
 * Carries the finished FileDataDownload to listeners, which get the written File through it.
 */
package br.com.mivovia.engine.download;

public class DownloadFinishedActionEvent {

	private FileDataDownload fileDataDownload;

	public DownloadFinishedActionEvent(FileDataDownload fileDataDownload) {
		this.fileDataDownload = fileDataDownload;
	}

	public FileDataDownload getFileDataDownload() {
		return fileDataDownload;
	}
}
