package br.com.mivovia.assinatura;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERObjectIdentifier;

/**
 * Um atributo assinado de um pacote CMS: o seu tipo e os seus valores.
 */
public interface AtributoCMS {

	DERObjectIdentifier getDERObjectIdentifier();

	ASN1Set getASN1Set();
}
