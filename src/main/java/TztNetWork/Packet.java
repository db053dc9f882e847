package TztNetWork;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values sent to or received from a server. Names are case-insensitive: fields is keyed by
 * the lower-cased name, and each Field keeps the name as it was given.
 */
public class Packet {
	/**
	 * Insertion order is kept, so encode() writes fields in the order first set. Setting a name
	 * again, in any case, replaces the Field but keeps its position and takes the new name's case.
	 */
	public Map fields = new LinkedHashMap();

	public void setParam(String name, String value) {
		// A null value is stored as an empty string.
		fields.put(name.toLowerCase(), new Field(name, (value == null ? "" : value).getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * A missing field gives "".
	 */
	public String getString(String name) {
		return getValueOrDefault(name, "");
	}

	public String getValueOrDefault(String name, String def) {
		Field field = (Field) fields.get(name.toLowerCase());
		if (field == null || field.value == null) {
			return def;
		}
		return new String(field.value, StandardCharsets.UTF_8);
	}

	/**
	 * A missing or non-numeric field gives 0.
	 */
	public int getInt(String name) {
		return getIntOrDefault(name, 0);
	}

	public int getIntOrDefault(String name, int def) {
		try {
			// trim() lets padded numbers such as " 42 " parse; an empty or missing field throws
			// and so gives def.
			return Integer.parseInt(getValueOrDefault(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * The fields as form-encoded text (UTF-8), "name=value" joined by '&'.
	 */
	public String encode() {
		StringBuilder text = new StringBuilder();
		// UTF-8 is always supported, so the catch below is never reached.
		try {
			for (Iterator it = fields.values().iterator(); it.hasNext();) {
				Field field = (Field) it.next();
				if (text.length() > 0) {
					text.append('&');
				}
				text.append(URLEncoder.encode(field.name, "UTF-8")).append('=')
						.append(URLEncoder.encode(new String(field.value, StandardCharsets.UTF_8), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
		}
		return text.toString();
	}

	/**
	 * Adds the fields of form-encoded text; a pair without '=' has an empty value.
	 */
	public void decode(String text) {
		if (text == null) {
			return;
		}
		try {
			// Empty pairs from "&&" or a leading '&' are skipped below.
			for (String pair : text.split("&")) {
				if (pair.length() <= 0) {
					continue;
				}
				// Only the first '=' splits, so "a=b=c" gives the value "b=c".
				int pos = pair.indexOf('=');
				String name = pos < 0 ? pair : pair.substring(0, pos);
				String value = pos < 0 ? "" : pair.substring(pos + 1);
				// '+' decodes to a space, a later pair with the same name replaces an earlier one,
				// and a malformed '%' escape throws IllegalArgumentException out of decode.
				setParam(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
		}
	}
}
