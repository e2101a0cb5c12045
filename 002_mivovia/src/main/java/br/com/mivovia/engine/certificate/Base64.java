package br.com.mivovia.engine.certificate;

/**
 * Codificação Base64 das assinaturas e cadeias de certificados.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encodeBytes(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Quebras de linha e outros caracteres fora do alfabeto Base64 são ignorados.
	 */
	public static byte[] decode(String texto) {
		return java.util.Base64.getMimeDecoder().decode(texto);
	}
}
