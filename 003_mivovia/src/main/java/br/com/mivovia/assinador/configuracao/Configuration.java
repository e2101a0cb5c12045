/*
 * Holds the settings kept in the JSON file: the PKCS#11 library path, the proxy settings, and a
 * signer settings object that exists only in memory. initialize fills a missing library path by
 * searching the native library path. It also replaces the proxy with a new Proxy, so a new
 * instance can be written with concrete values.
 */
package br.com.mivovia.assinador.configuracao;

import br.com.mivovia.epp.assinador.api.ConfiguracoesAssinador;

import java.io.File;

public class Configuration {

    private String pkcs11Library;
    private Proxy proxy;
    /**
     * Marked transient, so Gson neither writes this field to the JSON file nor reads it back; it
     * exists only in memory.
     */
    private transient ConfiguracoesAssinador configuracoesAssinador;

    public Configuration() {
        pkcs11Library = null;
    }

    public Configuration(String pkcs11Library, Proxy proxy) {
        this.pkcs11Library = pkcs11Library;
        this.proxy = proxy;
    }

    public void initialize() {
        setPkcs11Library(pkcs11Library == null ? findPkcs11() : pkcs11Library);
        setProxy(proxy == null ? new Proxy() : new Proxy(proxy));
    }

    public String getPkcs11Library() {
        return pkcs11Library == null ? "" : pkcs11Library;
    }

    public void setPkcs11Library(String pkcs11Library) {
        this.pkcs11Library = pkcs11Library;
    }

    /**
     * Returns an empty path when the lowercase os.name contains "win". Otherwise it returns the
     * first file the resolver yields for the java.library.path entries, or empty when the resolver
     * yields none.
     */
    private String findPkcs11() {
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            return "";
        }
        String[] librariesPath = System.getProperty("java.library.path").split(File.pathSeparator);
        // a primeira biblioteca encontrada no library path
        for (File file : new LibraryResolver().resolveFilesFor(librariesPath)) {
            return file.getAbsolutePath();
        }
        return "";
    }

    public Proxy getProxy() {
        return proxy == null ? new Proxy() : new Proxy(proxy);
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setConfiguracoesAssinador(ConfiguracoesAssinador configuracoesAssinador) {
        this.configuracoesAssinador = configuracoesAssinador;
    }

    public ConfiguracoesAssinador getConfiguracoesAssinador() {
        return configuracoesAssinador;
    }

}
