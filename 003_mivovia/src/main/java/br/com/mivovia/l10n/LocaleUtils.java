package br.com.mivovia.l10n;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.pivot.collections.Dictionary;
import org.apache.pivot.util.Resources;

public class LocaleUtils {

	private LocaleUtils() {}

	/**
	 * Joins with a dot, e.g. class Foo and "bar" give "Foo.bar".
	 */
	public static String getLocaleKey(Class<?> type, String relative) {
		return String.format("%1$s.%2$s", type.getSimpleName(), relative);
	}

	/**
	 * Extrai uma mensagem do objeto {@link ResourcesLoader#instance()}.
	 * 
	 * @param key
	 *            string contendo os objetos separados por pontos
	 * @return "" se key for null; a primeira {@link String} encontrada ao
	 *         percorrer os elementos do key; o próprio key se algum elemento
	 *         não for encontrado; ou, ao fim da busca, o toString() do valor
	 *         indexado pelo key completo no último dicionário alcançado, ou
	 *         "?key?" se esse valor for null
	 * @see ResourcesLoader#instance()
	 */
	public static String getLocalizedMessage(String key) {
		if (key == null) {
			return "";
		}
		Dictionary<String, Object> dictionary = ResourcesLoader.instance();
		// Each dot-separated part descends one dictionary level; for "Foo.002s", a nested
		// dictionary under "Foo" and then a string under "002s" returns that string.
		for (String k : key.split("\\.")) {
			Object object = dictionary.get(k);
			if (object == null) {
				return key;
			} else if (object instanceof String) {
				return (String) object;
			} else if (object instanceof Dictionary) {
				@SuppressWarnings("unchecked")
				Dictionary<String, Object> d = (Dictionary<String, Object>) object;
				dictionary = d;
			}
		}
		return ObjectUtils.defaultIfNull(dictionary.get(key), String.format("?%s?", key)).toString();
	}
	
	public static Resources getResources() {
		return ResourcesLoader.instance();
	}

	public static String getLocalizedMessage(Class<?> type, String relativeString) {
		return getLocalizedMessage(getLocaleKey(type, relativeString));
	}

}
