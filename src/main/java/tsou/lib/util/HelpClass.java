/*
 * Null-tolerant string checks plus first-letter capitalization, which ServersPort uses for request
 * prefixes.
 */
package tsou.lib.util;

/**
 * 字符串工具
 */
public class HelpClass {

	public static boolean isEmpty(String str) {
		// A whitespace-only string counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/** str 等于 values 中的任意一个 */
	public static boolean isEqual(String str, String... values) {
		if (str == null || values == null) {
			return false;
		}
		for (String value : values) {
			if (str.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** news -> News */
	public static String firstLetterToUpper(String str) {
		// Only the first character changes. Null, empty or whitespace-only input returns an empty
		// string rather than null.
		if (isEmpty(str)) {
			return "";
		}
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}
}
