/*
 * Callback receiving the PIN the user entered; MainWindow implements it.
 */
package br.com.mivovia.assinador.gui;

public interface SubmitPinAction {
	void submit(String pin);
}
