/*
 * Lists the signing stages, each with a progress fraction from 0 to 1. DOCUMENTS_SIGNED gets 1.0
 * through the no-argument constructor, and FAILED reports 0.
 */
package br.com.mivovia.assinador.gui;

public enum ApplicationStatus {
    INITIALIZING(0.0D), LOADING_KEYSTORE(0.2D), WAITING_PIN_NUMBER(0.4D), READY_TO_SIGN(0.6D), SIGNING_DOCUMENTS(0.8D), DOCUMENTS_SIGNED, FAILED(0.0D);
    
    private final double percentage;
    
    private ApplicationStatus(double percentage) {
        this.percentage = percentage;
    }
    
    private ApplicationStatus() {
        this(1.0D);
    }
    
    public double getPercentage() {
        return percentage;
    }
}
