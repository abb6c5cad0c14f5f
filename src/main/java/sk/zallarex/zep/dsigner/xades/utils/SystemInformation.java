package sk.zallarex.zep.dsigner.xades.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Information about the system, e.g. the system properties, kept sorted by name.
 */
public class SystemInformation {

	/**
	 * A TreeMap, so iteration and the formatted text follow key order.
	 */
	private Map<String, String> properties = new TreeMap<String, String>();

	/**
	 * Returns the live map; callers fill it directly.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}

	/**
	 * One "name = value" line per property; an empty string when there are none.
	 */
	public String getFormattedText() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			sb.append(entry.getKey()).append(" = ").append(entry.getValue()).append("\n");
		}
		return sb.toString();
	}
}
