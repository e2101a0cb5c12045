/*
 * Pivot panel that shows signing progress: a label naming the document being processed and a meter
 * filled by the share of documents already processed.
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
import org.apache.pivot.wtk.Meter;

public class AssinaturaDocumentosBoxPane extends BoxPane implements Bindable {

    @BXML
    private Label label;
    @BXML
    private Meter meter;

    public void initialize(Map<String, Object> namespace, URL location, Resources resources) {
    }

    public void updateMeter(int processedDocuments, int totalDocuments) {
        // When every document is done, or there are none, the meter is set to full and the label
        // is left unchanged. Otherwise, for example with 2 of 5 processed, the label is formatted
        // with 3 and 5 and the meter is set to 0.4.
        if (processedDocuments == totalDocuments || totalDocuments == 0) {
            meter.setPercentage(1);
        } else {
            label.setText(String.format(LocaleUtils.getLocalizedMessage(AssinaturaDocumentosBoxPane.class, "documentCountLabel"), processedDocuments + 1, totalDocuments));
            meter.setPercentage((double) processedDocuments / totalDocuments);
        }
    }
}
