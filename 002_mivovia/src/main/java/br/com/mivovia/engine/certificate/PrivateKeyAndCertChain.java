/*
 * Pairs a private key with its certificate chain, as returned by KeyStoreAction; the array is
 * stored and returned exactly as passed in, without copying.
 */
package br.com.mivovia.engine.certificate;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public class PrivateKeyAndCertChain {

    private PrivateKey privateKey;
    
    private Certificate[] certificationChain;
    
    public PrivateKeyAndCertChain(PrivateKey privateKey, Certificate[] certificationChain) {
        this.privateKey = privateKey;
        this.certificationChain = certificationChain;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public Certificate[] getCertificationChain() {
        return certificationChain;
    }

}
