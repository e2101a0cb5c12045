/*
 * Turns progress calls into text and a percentage on up to three Swing widgets, any of which may
 * be null. It refreshes at most once per 500 ms.
 */
package br.com.mivovia.engine.download;

import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class SwingProgressoListener implements ProgressoListener {

	private JLabel labelProgress;
	private JLabel labelSpeed;
	private JProgressBar progressBar;
	private long lastUpdateTime, lastUpdateDown;
	private final int UPDATE_INTERVAL = 500; // millis
	
	public SwingProgressoListener(JLabel labelProgress, JLabel labelSpeed, JProgressBar progressBar){
		this.labelProgress = labelProgress;
		this.labelSpeed = labelSpeed;
		this.progressBar = progressBar;
		this.lastUpdateTime = 0;
		this.lastUpdateDown = 0;
	}
	
	public SwingProgressoListener(JLabel labelProgess, JLabel labelSpeed){
		this(labelProgess, labelSpeed,null);
	}
	
	public SwingProgressoListener(JProgressBar progressBar){
		this(null, null, progressBar);
	}
	
	@Override
	public void atualizaProgresso(long downloaded, long total) {
		// On the first call lastUpdateTime is 0, so the interval is large and the widgets refresh
		// at once.
		long intervalTime = getTime() - lastUpdateTime;
		long intervalDown = (downloaded - lastUpdateDown) / 1024;
		
		
		if(intervalTime > UPDATE_INTERVAL){
			lastUpdateTime = getTime();
			lastUpdateDown = downloaded;
			long downloadedKb = downloaded / 1024;
			long totalKb = total / 1024;
			// Speed is the whole KB downloaded since the last refresh divided by the elapsed
			// seconds; for example, 256 KB over 1000 ms gives 256.
			int velocidadeKbps = (int)(intervalDown / (intervalTime / 1000D ));
			
			String textDownload = downloadedKb + "/" + totalKb + " Kb";
			String textSpeed = velocidadeKbps + " Kbs";
			if( progressBar != null ){
				// Example: 512 of 2048 bytes sets the bar to 25.
				progressBar.setValue((int)((float) downloaded / total *100f));
				progressBar.setStringPainted(true);
			}
			if( labelProgress != null ){
				labelProgress.setText(textDownload);
			}
			if( labelSpeed != null ){
				labelSpeed.setText(textSpeed);
			}
		}
		
	}
	
	private long getTime(){
		return new Date().getTime();
	}
}
