/*
 * Receives the new status each time the controller's status actually changes.
 */
package br.com.mivovia.assinador.gui;

public interface ApplicationStatusListener {
    void update(ApplicationStatus applicationStatus);
}
