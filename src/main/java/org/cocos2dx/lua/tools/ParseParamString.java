/*
 * Turns a separator-joined "key=value" string into a table; null, empty or pairless input gives
 * null, never an empty table.
 */
package org.cocos2dx.lua.tools;

import java.util.Hashtable;
import java.util.regex.Pattern;

public class ParseParamString {

	public static Hashtable<String, String> parse(String text, String separator) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		Hashtable<String, String> table = new Hashtable<>();
		// Quoting takes the separator literally, so "." or "|" split as written, not as regex
		// symbols.
		for (String piece : text.split(Pattern.quote(separator))) {
			int index = piece.indexOf('=');
			// index > 0 skips pieces with no '=' or an empty key; the value keeps any later '=',
			// so "a=b=c" maps a to "b=c", and a repeated key keeps its last value.
			if (index > 0) {
				table.put(piece.substring(0, index), piece.substring(index + 1));
			}
		}
		return table.isEmpty() ? null : table;
	}
}
