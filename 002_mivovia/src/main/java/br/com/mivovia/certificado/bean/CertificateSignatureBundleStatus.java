/*
 * Outcome a signature bundle carries: signing succeeded, failed, or is unknown.
 */
package br.com.mivovia.certificado.bean;

public enum CertificateSignatureBundleStatus {
	SUCCESS, ERROR, UNKNOWN
}
