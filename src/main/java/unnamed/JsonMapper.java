/*
 * Turns JSON text or already-parsed values into an object of a requested Type: fromJson trims the
 * text and wraps it by its outer delimiters, then convert offers the value to each registered
 * converter in list order.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class JsonMapper {
	public static List<JsonConverter> converters;

	static {
		// Registration order is the try order in convert, so an earlier converter wins over a
		// later one for any type both accept.
		converters = new ArrayList<JsonConverter>();
		converters.add(new ListConverter());
		converters.add(new MapConverter());
		converters.add(new CollectionConverter());
		converters.add(new ArrayConverter());
		converters.add(new PrimitiveConverter());
		converters.add(new BeanConverter());
		converters.add(new ObjectConverter());
		converters.add(new StringConverter());
	}

	public static final <T> T convert(Object raw, Type type) {
		for (JsonConverter conv : JsonMapper.converters) {
			if (conv.accepts(TypeNames.resolve(type))) {
				T converted = (T) conv.convert(raw, type);
				// A null result falls through to the next accepting converter; convert returns
				// null when none yields a value.
				if (converted != null) {
					return converted;
				}
			}
		}

		return null;
	}

	public static final Object fromJson(String content, Type type) {
		if ((content == null) || (content.length() == 0)) {
			return null;
		}

		Object raw;
		content = content.trim();
		// Text wrapped in [ ] goes to org.json.alipay.a, text wrapped in { } to org.json.alipay.b,
		// and anything else is converted as the trimmed string.
		if (content.startsWith("[") && content.endsWith("]")) {
			raw = new org.json.alipay.a(content);
		} else if (content.startsWith("{") && content.endsWith("}")) {
			raw = new org.json.alipay.b(content);
		} else {
			raw = content;
		}
		return convert(raw, type);
	}
}
