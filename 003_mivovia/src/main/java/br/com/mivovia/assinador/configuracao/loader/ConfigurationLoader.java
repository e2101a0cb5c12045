/*
 * Reads and writes the signer configuration as JSON in the user's home folder, and after each load
 * or store it copies the proxy settings into JVM system properties. A single instance, created
 * lazily by a holder class, caches the parsed Configuration. load parses the file only while
 * nothing is cached, and store overwrites both the file and the cache. When the file is missing,
 * load first writes a default configuration.
 */
package br.com.mivovia.assinador.configuracao.loader;

import br.com.mivovia.assinador.configuracao.Address;
import br.com.mivovia.assinador.configuracao.Configuration;
import br.com.mivovia.assinador.configuracao.ConfigurationException;
import br.com.mivovia.assinador.configuracao.NonProxyHosts;
import br.com.mivovia.assinador.configuracao.Proxy;
import br.com.mivovia.exception.SystemTypedException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class ConfigurationLoader {
    
    /**
     * Fixed when the class is initialized, from the user.home property; for example, a home of
     * /home/user gives /home/user/.infox/certificado-digital.json.
     */
    public static final String CONFIG_FILE_NAME = System.getProperty("user.home") + File.separator + ".infox" + File.separator + "certificado-digital.json";

    private Configuration configuration;
    
    private void setProxyAddress(String protocol, Address address) {
        if (address == null) return;
        System.setProperty(protocol + ".proxyHost", address.getHost());
        System.setProperty(protocol + ".proxyPort", String.valueOf(address.getPort()));
    }
    
    private void setNonProxyHosts(String protocol, NonProxyHosts nonProxyHosts) {
        if (nonProxyHosts == null) return;
        System.setProperty(protocol + ".nonProxyHosts", nonProxyHosts.toString());
    }
    
    private void setProxyProperties() {
        setProxyProperties(configuration.getProxy());
    }
    
    /**
     * Does nothing when the system proxy is to be used. With useHttpProxyForAllProtocols set, the
     * HTTP address also goes to https and ftp, and the HTTP exclusion list goes to ftp. Otherwise
     * each protocol takes its own address. A null address or list leaves the matching properties
     * untouched.
     */
    private void setProxyProperties(Proxy proxy) {
        if (proxy == null || proxy.isUseSystemProxy()) {
            return;
        }
        setProxyAddress("http", proxy.getHttpProxyAddress());
        setNonProxyHosts("http", proxy.getHttpNonProxyHosts());
        if (proxy.isUseHttpProxyForAllProtocols()) {
            setProxyAddress("https", proxy.getHttpProxyAddress());
            setProxyAddress("ftp", proxy.getHttpProxyAddress());
            setNonProxyHosts("ftp", proxy.getHttpNonProxyHosts());
        } else {
            setProxyAddress("https", proxy.getHttpsProxyAddress());
            setProxyAddress("ftp", proxy.getFtpProxyAddress());
            setNonProxyHosts("ftp", proxy.getFtpNonProxyHosts());
        }
    }
    
    private void setProperties() {
        setProxyProperties();
    }
    
    private synchronized Configuration loadConfig() {
        // A missing file takes priority over any cached value: a new default is built, initialized
        // and written, and it replaces the cache.
        if (!new File(CONFIG_FILE_NAME).exists()) {
            configuration = new Configuration();
            storeConfig(configuration);
            return configuration;
        }
        if (configuration == null) {
            try (Reader reader = new InputStreamReader(new FileInputStream(CONFIG_FILE_NAME))) {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                configuration = gson.fromJson(reader, Configuration.class);
            } catch (Exception e) {
                throw SystemTypedException.createException(ConfigurationException.CONFIGURATION_LOAD_EXCEPTION, e);
            }
        }
        // Runs on every load, not only on the first parse, so the proxy system properties are
        // applied again each time.
        setProperties();
        return configuration;
    }
    
    private synchronized void storeConfig(Configuration configuration) {
        // initialize changes the caller's object, so the library path and proxy are resolved
        // before serialization and the caller sees the same values.
        configuration.initialize();
        new File(CONFIG_FILE_NAME).getParentFile().mkdirs();
        // No charset is given, so the writer uses the platform default charset.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(CONFIG_FILE_NAME))) {
            String json = new GsonBuilder().setPrettyPrinting().create().toJson(configuration);
            writer.write(json);
        } catch (Exception e) {
            throw SystemTypedException.createException(ConfigurationException.CONFIGURATION_STORE_EXCEPTION, e);
        }
        // The cache is replaced only after the write succeeds; a failed write throws and leaves
        // the previous cache in place.
        this.configuration = configuration;
        setProperties();
    }
    
    /**
     * The class loading rules create the instance on the first call to load or store and make that
     * creation thread-safe.
     */
    private static final class LazyLoader {
        private static final ConfigurationLoader INSTANCE = new ConfigurationLoader();
    }
    
    public static Configuration load() {
        return LazyLoader.INSTANCE.loadConfig();
    }
    
    public static void store(Configuration configuration) {
       LazyLoader.INSTANCE.storeConfig(configuration);
    }
    
}
