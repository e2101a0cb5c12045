/*
 * Builds Apache CXF JAX-RS client proxies for a REST interface at a given base URL, with Jackson
 * handling JSON bodies.
 */
package br.com.mivovia.connection;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import java.util.Arrays;

import org.apache.cxf.jaxrs.client.JAXRSClientFactoryBean;

/**
 * Classe para criação de proxy de consumo de serviços Rest
 * 
 */

public class RestClientFactory {

	/**
	 * Only the static factory method is used, so no instances exist.
	 */
	private RestClientFactory() {
	}

	public static <T> T create(Class<T> serviceClass, String baseURL) {
		JAXRSClientFactoryBean bean = new JAXRSClientFactoryBean();
		bean.setAddress(baseURL);
		bean.setServiceClass(serviceClass);
		// Jackson is the only registered provider, so request and response entities are mapped as
		// JSON.
		bean.setProviders(Arrays.asList(new JacksonJsonProvider()));
		return bean.create(serviceClass);
	}
}
