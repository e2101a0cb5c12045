/*
 * Holds the Base64 certificate chain and Base64 signature produced by one signing as a plain
 * mutable pair. The constructor stores both, and the setters may replace either later.
 */
package br.com.mivovia.engine.certificate;

public class CertificationChainAndSignatureBase64 {
	private String certificationChain = null;
	private String signature = null;
	
	public CertificationChainAndSignatureBase64(String certificationChain, String signature) {
		this.certificationChain = certificationChain;
		this.signature = signature;
	}

	public String getCertificationChain() {
		return certificationChain;
	}

	public void setCertificationChain(String certificationChain) {
		this.certificationChain = certificationChain;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
