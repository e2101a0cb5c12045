/*
 * Tests the error handling. Every error code must have its own localized text.
 * ExceptionResolver.resolve must map a cause chain to a typed error in a fixed order of
 * precedence, and return an already typed exception unchanged.
 */
package br.com.mivovia.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import br.com.mivovia.assinador.configuracao.ConfigurationException;
import br.com.mivovia.assinatura.keyStoreLoader.KeyStoreLoaderException;
import br.com.mivovia.exception.web.ConnectException;
import br.com.mivovia.exception.web.WebApplicationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.NotFoundException;
import javax.ws.rs.ProcessingException;

import org.junit.Test;

public class ExceptionResolverTest {

	@Test
	public void everyErrorCodeHasItsText() {
		// The list is copied into an ArrayList because Arrays.asList is fixed-size and the addAll
		// calls would throw on it.
		List<ErrorCode> codes = new ArrayList<>(Arrays.asList(KeyStoreLoaderException.values()));
		codes.addAll(Arrays.asList(ConfigurationException.values()));
		codes.addAll(Arrays.asList(ConnectException.values()));
		codes.addAll(Arrays.asList(WebApplicationException.values()));
		codes.add(ErrorCode.UNEXPECTED_EXCEPTION);
		for (ErrorCode code : codes) {
			SystemTypedException exception = new SystemTypedException(code);
			// The check fails when a message contains its own locale key, as one would with the
			// key shown in place of a text.
			assertFalse(exception.getLocaleKey(), exception.getLocalizedMessage().contains(exception.getLocaleKey()));
		}
	}

	@Test
	public void aRefusedConnectionComesFirstThenTheServersErrorThenTheUnexpected_ATypedOneStays() {
		// The JDK class is fully qualified because the imported ConnectException is the error-code
		// type from exception.web.
		java.net.ConnectException refused = new java.net.ConnectException("Connection refused");
		NotFoundException notFound = new NotFoundException(new ProcessingException(refused));
		// A refused connection anywhere in the cause chain wins over the NotFoundException
		// wrapping it.
		assertEquals(ConnectException.CONNECTION_REFUSED, ExceptionResolver.resolve(notFound).getErrorCode());
		assertEquals(WebApplicationException.SERVICE_ERROR, ExceptionResolver.resolve(new NotFoundException()).getErrorCode());
		assertEquals(ErrorCode.UNEXPECTED_EXCEPTION, ExceptionResolver.resolve(new IllegalStateException()).getErrorCode());
		SystemTypedException typed = new SystemTypedException(KeyStoreLoaderException.INCORRECT_PIN);
		// assertSame requires the very instance back, not a new exception wrapping it.
		assertSame(typed, ExceptionResolver.resolve(typed));
	}
}
