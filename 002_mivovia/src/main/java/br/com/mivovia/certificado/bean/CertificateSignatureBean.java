/*
 * Holds one entry of the posted bundle: a document MD5, a certificate chain and a signature,
 * filled only through setters.
 */
package br.com.mivovia.certificado.bean;

public class CertificateSignatureBean {
	private String documentMD5;
	private String certChain;
	private String signature;

	public void setDocumentMD5(String documentMD5) {
		this.documentMD5 = documentMD5;
	}

	public void setCertChain(String certChain) {
		this.certChain = certChain;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
