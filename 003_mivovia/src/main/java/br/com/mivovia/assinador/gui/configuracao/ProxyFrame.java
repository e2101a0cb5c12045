/*
 * Edits the proxy section of the stored configuration in a Pivot frame whose widgets are injected
 * from BXML. initialize registers the listeners and then calls loadProxyFromConfigurationFile.
 * That method reads the stored Proxy into the shared proxyConfiguration field and copies it into
 * the widgets. The checkbox listeners write each change back into that field and then call
 * updateEnabledFieldStatus, which reads its flags from the field rather than from the widgets.
 * Confirmar stores the widgets' values, and every close reloads the stored values, so edits that
 * were not confirmed are dropped.
 */
package br.com.mivovia.assinador.gui.configuracao;

import static java.lang.Integer.parseInt;
import static org.apache.pivot.wtk.Button.State.SELECTED;
import static org.apache.pivot.wtk.Button.State.UNSELECTED;

import br.com.mivovia.assinador.configuracao.Address;
import br.com.mivovia.assinador.configuracao.Configuration;
import br.com.mivovia.assinador.configuracao.NonProxyHosts;
import br.com.mivovia.assinador.configuracao.Proxy;
import br.com.mivovia.assinador.configuracao.loader.ConfigurationLoader;

import java.net.URL;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.beans.Bindable;
import org.apache.pivot.collections.Map;
import org.apache.pivot.util.Resources;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.Frame;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.Window;
import org.apache.pivot.wtk.WindowStateListener;

public class ProxyFrame extends Frame implements Bindable {

   @BXML private Checkbox useManualProxyCheckbox;
   @BXML private TextInput httpProxyHost;
   @BXML private TextInput httpProxyPort;
   @BXML private TextInput sslProxyHost;
   @BXML private TextInput sslProxyPort;
   @BXML private TextInput ftpProxyHost;
   @BXML private TextInput ftpProxyPort;
   @BXML private TextInput noProxyFor;
   @BXML private PushButton cancelarButton;
   @BXML private PushButton confirmarButton;
   @BXML private Checkbox useForAllProtocolsCheckbox;
   
   /**
    * Working copy of the proxy settings, shared by the loader, the saver, the checkbox listeners
    * and updateEnabledFieldStatus; each reload replaces it with a new object.
    */
   private Proxy proxyConfiguration;
   
   @Override
   public void initialize(Map<String, Object> namespace, URL location, Resources resources) {
      // Reloading on every close discards unconfirmed edits; after Confirmar the reload reads back
      // what was just stored.
      this.getWindowStateListeners().add(new WindowStateListener.Adapter() {
         @Override
         public void windowClosed(Window window, Display display, Window owner) {
            loadProxyFromConfigurationFile();
         }

      });
      cancelarButton.getButtonPressListeners().add(new CancelarButtonPressListener(this));
      confirmarButton.getButtonPressListeners().add(new ConfirmarButtonPressListener(this));
      // These listeners exist before the first load, so the setState calls in
      // loadProxyFromConfigurationFile may fire them; proxyConfiguration is therefore assigned
      // before any checkbox state is set.
      useManualProxyCheckbox.getButtonStateListeners().add(new UseManualProxyButtonStateListener(this));
      useForAllProtocolsCheckbox.getButtonStateListeners().add(new UseForAllProtocolsButtonStateListener(this));
      definirValidacaoCampos();
      loadProxyFromConfigurationFile();
      updateEnabledFieldStatus();
   }

   /**
    * The checkbox means manual proxy while the stored flag means system proxy, hence the
    * inversion.
    */
   private void setUseManualProxy(boolean useManualProxy) {
      proxyConfiguration.setUseSystemProxy(!useManualProxy);
   }
   
   private void definirValidacaoCampos() {
   }

   private void loadProxyFromConfigurationFile() {
      // A configuration without a proxy section yields a new default Proxy, so the getters below
      // run on a non-null object; null hosts are shown as empty text.
      proxyConfiguration = ObjectUtils.defaultIfNull(ConfigurationLoader.load().getProxy(), new Proxy());
      useManualProxyCheckbox.setState(proxyConfiguration.isUseSystemProxy() ? UNSELECTED : SELECTED);
      useForAllProtocolsCheckbox.setState(proxyConfiguration.isUseHttpProxyForAllProtocols() ? SELECTED : UNSELECTED);
      httpProxyHost.setText(ObjectUtils.defaultIfNull(proxyConfiguration.getHttpProxyAddress().getHost(), ""));
      httpProxyPort.setText(String.valueOf(proxyConfiguration.getHttpProxyAddress().getPort()));
      sslProxyHost.setText(ObjectUtils.defaultIfNull(proxyConfiguration.getHttpsProxyAddress().getHost(), ""));
      sslProxyPort.setText(String.valueOf(proxyConfiguration.getHttpsProxyAddress().getPort()));
      ftpProxyHost.setText(ObjectUtils.defaultIfNull(proxyConfiguration.getFtpProxyAddress().getHost(), ""));
      ftpProxyPort.setText(String.valueOf(proxyConfiguration.getFtpProxyAddress().getPort()));
      // Pipes in the text form of the non-proxy hosts are shown as commas; only the HTTP list is
      // shown, but saving writes the same list for FTP.
      noProxyFor.setText(ObjectUtils.defaultIfNull(proxyConfiguration.getHttpNonProxyHosts().toString().replace('|', ','), ""));
   }
   
   private void saveProxyToConfigurationFile() {
      // Commas, pipes and semicolons all separate entries and surrounding whitespace is dropped,
      // so "a.com , b.org;c" gives a.com, b.org and c.
      final String[] split = noProxyFor.getText().split("\\s*[,|;]\\s*");
      final NonProxyHosts nonProxyHosts = new NonProxyHosts(split);
      // Hosts are trimmed but ports are not, so an empty port, "abc" or " 8080" makes parseInt
      // throw NumberFormatException before anything is stored.
      proxyConfiguration.setHttpProxyAddress(new Address(httpProxyHost.getText().trim(), parseInt(httpProxyPort.getText(), 10)));
      proxyConfiguration.setHttpsProxyAddress(new Address(sslProxyHost.getText().trim(), parseInt(sslProxyPort.getText(), 10)));
      proxyConfiguration.setFtpProxyAddress(new Address(ftpProxyHost.getText().trim(), parseInt(ftpProxyPort.getText(), 10)));
      proxyConfiguration.setUseHttpProxyForAllProtocols(SELECTED.equals(useForAllProtocolsCheckbox.getState()));
      proxyConfiguration.setUseSystemProxy(UNSELECTED.equals(useManualProxyCheckbox.getState()));
      proxyConfiguration.setHttpNonProxyHosts(nonProxyHosts);
      proxyConfiguration.setFtpNonProxyHosts(nonProxyHosts);
      // Only the proxy part of a freshly loaded configuration is replaced, so the other loaded
      // sections go back into the store.
      Configuration configuration = ConfigurationLoader.load();
      configuration.setProxy(proxyConfiguration);
      ConfigurationLoader.store(configuration);
   }
   
   /**
    * With the system proxy every field is disabled. With a manual proxy the HTTP fields, the
    * all-protocols checkbox and the exception list are enabled, and SSL and FTP are enabled only
    * when HTTP is not used for all protocols. For example, manual plus all-protocols enables the
    * HTTP host and port but disables the four SSL and FTP fields.
    */
   private void updateEnabledFieldStatus() {
      httpProxyHost.setEnabled(!proxyConfiguration.isUseSystemProxy());
      httpProxyPort.setEnabled(!proxyConfiguration.isUseSystemProxy());
      useForAllProtocolsCheckbox.setEnabled(!proxyConfiguration.isUseSystemProxy());
      noProxyFor.setEnabled(!proxyConfiguration.isUseSystemProxy());
      sslProxyHost.setEnabled(!proxyConfiguration.isUseSystemProxy()
                                        && !proxyConfiguration.isUseHttpProxyForAllProtocols());
      sslProxyPort.setEnabled(!proxyConfiguration.isUseSystemProxy()
                                        && !proxyConfiguration.isUseHttpProxyForAllProtocols());
      ftpProxyHost.setEnabled(!proxyConfiguration.isUseSystemProxy()
                                        && !proxyConfiguration.isUseHttpProxyForAllProtocols());
      ftpProxyPort.setEnabled(!proxyConfiguration.isUseSystemProxy()
                                        && !proxyConfiguration.isUseHttpProxyForAllProtocols());
   }

   /**
    * Changes only the working copy; nothing is stored until Confirmar.
    */
   public void setUseHttpProxyForAllProtocols(boolean useForAllProtocols) {
      proxyConfiguration.setUseHttpProxyForAllProtocols(useForAllProtocols);
   }

   /**
    * Saving before closing lets the reload fired by the close read the new values back.
    */
   private static class ConfirmarButtonPressListener implements ButtonPressListener {

      private ProxyFrame proxyFrame;

      public ConfirmarButtonPressListener(ProxyFrame proxyFrame) {
         this.proxyFrame = proxyFrame;
      }

      @Override
      public void buttonPressed(Button button) {
         proxyFrame.saveProxyToConfigurationFile();
         proxyFrame.close();
      }
   }
   
   /**
    * The close already reloads through the window listener; the explicit reload then resets the
    * widgets and proxyConfiguration again from the store.
    */
   private static class CancelarButtonPressListener implements ButtonPressListener {

      private ProxyFrame proxyFrame;

      public CancelarButtonPressListener(ProxyFrame proxyFrame) {
         this.proxyFrame = proxyFrame;
      }

      @Override
      public void buttonPressed(Button button) {
         proxyFrame.close();
         proxyFrame.loadProxyFromConfigurationFile();
      }
   }
   
   private static class UseManualProxyButtonStateListener implements ButtonStateListener {

      private ProxyFrame proxyFrame;

      public UseManualProxyButtonStateListener(ProxyFrame proxyFrame) {
         this.proxyFrame = proxyFrame;
      }

      @Override
      public void stateChanged(Button button, Button.State previousState) {
         proxyFrame.setUseManualProxy(SELECTED.equals(button.getState()));
         proxyFrame.updateEnabledFieldStatus();
      }
   }

   private static class UseForAllProtocolsButtonStateListener implements ButtonStateListener {

      private ProxyFrame proxyFrame;

      public UseForAllProtocolsButtonStateListener(ProxyFrame proxyFrame) {
         this.proxyFrame = proxyFrame;
      }

      @Override
      public void stateChanged(Button button, Button.State previousState) {
         proxyFrame.setUseHttpProxyForAllProtocols(SELECTED.equals(button.getState()));
         proxyFrame.updateEnabledFieldStatus();
      }
   }
}
