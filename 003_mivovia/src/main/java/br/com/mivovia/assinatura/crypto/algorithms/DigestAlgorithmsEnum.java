/*
 * Digest algorithms backed by the JCA MessageDigest; SHA256 pairs the JCA name "SHA-256" with its
 * OID.
 */
package br.com.mivovia.assinatura.crypto.algorithms;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public enum DigestAlgorithmsEnum implements DigestAlgorithm {
	SHA256("SHA-256", "2.16.840.1.101.3.4.2.1");

	private final String name;
	private final String hashAlgorithmOID;

	private DigestAlgorithmsEnum(String name, String hashAlgorithmOID) {
		this.name = name;
		this.hashAlgorithmOID = hashAlgorithmOID;
	}

	@Override
	public String getHashAlgorithmOID() {
		return hashAlgorithmOID;
	}

	@Override
	public byte[] digest(byte[] content) {
		try {
			// A new MessageDigest on each call, so concurrent callers share no state; a missing
			// algorithm becomes an unchecked IllegalStateException.
			return MessageDigest.getInstance(name).digest(content);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
