/*
 * Hash algorithm giving its OID and the digest of given bytes.
 */
package br.com.mivovia.assinatura.crypto.algorithms;

public interface DigestAlgorithm {

	String getHashAlgorithmOID();

	byte[] digest(byte[] content);
}
