/*
 * Shows messages to the user by localization key, optionally with a type and a title.
 */
package br.com.mivovia.assinador.gui;

import org.apache.pivot.wtk.MessageType;

public interface MessagesHandler {

	void addMessage(String messageLocalizationKey);

	void addMessage(MessageType messageType, String messageLocalizationKey);

	void addMessage(MessageType messageType, String title, String messageLocalizationKey);
}
