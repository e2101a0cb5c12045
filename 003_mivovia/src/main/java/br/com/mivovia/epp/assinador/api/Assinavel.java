package br.com.mivovia.epp.assinador.api;

import java.util.UUID;

/**
 * Um documento a assinar, listado pelo serviço REST.
 */
public class Assinavel {

	private UUID uuid;

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}
}
