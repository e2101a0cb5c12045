/*
 * Pivot panel where the user types the PIN. Pressing Enter in the text input, or clicking the
 * submit button, passes the text to the SubmitPinAction; Escape clears the input. The listeners
 * are attached in initialize, which Pivot calls after binding the @BXML fields. The action has to
 * be set with setSubmitPinAction before the first submit.
 */
package br.com.mivovia.assinador.gui;

import java.net.URL;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.beans.Bindable;
import org.apache.pivot.collections.Map;
import org.apache.pivot.util.Resources;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentKeyListener;
import org.apache.pivot.wtk.Keyboard;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TextInput;

public class InsertPinPane extends BoxPane implements Bindable {
    private static class PasswordInputKeyListeners extends ComponentKeyListener.Adapter {

        private InsertPinPane insertPinPane;

        public PasswordInputKeyListeners(InsertPinPane insertPinPane) {
            this.insertPinPane = insertPinPane;
        }

        /**
         * Returning true marks Enter and Escape as handled; other keys return false and are passed
         * on.
         */
        @Override
        public boolean keyReleased(Component component, int keyCode, Keyboard.KeyLocation keyLocation) {
            switch (keyCode) {
            case Keyboard.KeyCode.ENTER:
                insertPinPane.submitPasswordInput();
                return true;
            case Keyboard.KeyCode.ESCAPE:
                insertPinPane.clearPasswordInput();
                return true;
            default:
                return false;
            }
        }
    }

    private static class SubmitButtonPressListener implements ButtonPressListener {
        private InsertPinPane insertPinPane;
        public SubmitButtonPressListener(InsertPinPane insertPinPane) {
            this.insertPinPane = insertPinPane;
        }
        @Override
        public void buttonPressed(Button button) {
            insertPinPane.submitPasswordInput();
        }
    }

    @BXML
    private PushButton submitButton;
    @BXML
    private TextInput passwordInput;
    /**
     * Not bound from BXML; the owner of the pane sets it through setSubmitPinAction.
     */
    private SubmitPinAction submitPinAction;

    public void setSubmitPinAction(SubmitPinAction submitPinAction) {
        this.submitPinAction = submitPinAction;
    }

    private void submitPasswordInput() {
        // Passes the raw input text, which may be empty; no length check is done here.
        submitPinAction.submit(passwordInput.getText());
    }

    private void clearPasswordInput() {
        passwordInput.setText("");
    }

    @Override
    public void initialize(Map<String, Object> namespace, URL location, Resources resources) {
        passwordInput.getComponentKeyListeners().add(new PasswordInputKeyListeners(this));
        submitButton.getButtonPressListeners().add(new SubmitButtonPressListener(this));
    }

}
