package br.com.mivovia.assinatura.icpBrasil;

import br.com.mivovia.assinatura.PoliticaAssinatura;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.esf.SigPolicyQualifierInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * Uma política de assinatura da ICP-Brasil.
 */
public interface PoliticaAssinaturaICPBrasil extends PoliticaAssinatura {

	/**
	 * id-spq-ets-uri: where the document of the ICP-Brasil AD-RB v2.1 policy lies.
	 */
	SigPolicyQualifier SIGNATURE_POLICY_QUALIFIER_URL = new SigPolicyQualifier(PKCSObjectIdentifiers.id_spq_ets_uri,
			"http://politicas.icpbrasil.gov.br/PA_AD_RB_v2_1.der");

	/**
	 * Um qualificador do identificador da política.
	 */
	final class SigPolicyQualifier {
		private final DERObjectIdentifier qualifierId;
		private final String value;

		public SigPolicyQualifier(DERObjectIdentifier qualifierId, String value) {
			this.qualifierId = qualifierId;
			this.value = value;
		}

		public SigPolicyQualifierInfo getSigPolicyQualifierInfo() {
			return new SigPolicyQualifierInfo(qualifierId, new DERIA5String(value));
		}
	}
}
