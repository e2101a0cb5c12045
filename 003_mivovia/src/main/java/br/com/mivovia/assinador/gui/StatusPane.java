/*
 * Label showing the current application status, localized using the status enum's class and the
 * constant's name as the key. MainWindow calls it on each handled state change.
 */
package br.com.mivovia.assinador.gui;

import br.com.mivovia.l10n.LocaleUtils;

import java.net.URL;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.beans.Bindable;
import org.apache.pivot.collections.Map;
import org.apache.pivot.util.Resources;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Label;

public class StatusPane extends BoxPane implements Bindable {
	
	@BXML
	private Label statusPaneLabel;
	
	@Override
	public void initialize(Map<String, Object> namespace, URL location, Resources resources) {
	}
	
	
	public void setApplicationStatus(ApplicationStatus status){
		String localizedMessage = LocaleUtils.getLocalizedMessage(ApplicationStatus.class, status.name());
		statusPaneLabel.setText(localizedMessage);
	}
}
