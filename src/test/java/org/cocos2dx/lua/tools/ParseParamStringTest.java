/*
 * Pins ParseParamString's rules: the key ends at the first '=', empty pieces and a trailing
 * separator are skipped, the separator is literal, and input with no pair gives null.
 */
package org.cocos2dx.lua.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.Test;

public class ParseParamStringTest {

	@Test
	public void keyStandsBeforeFirstEqualsAndEmptyPiecesArePassedOver() {
		// ";;" and the trailing ";" give empty pieces, which are dropped; notifyUrl keeps
		// "a=1&b=2" because only the first '=' splits.
		Hashtable<String, String> table = ParseParamString.parse("wareId=gem;;notifyUrl=https://x/cb?a=1&b=2;", ";");

		assertEquals(2, table.size());
		assertEquals("gem", table.get("wareId"));
		assertEquals("https://x/cb?a=1&b=2", table.get("notifyUrl"));
	}

	@Test
	public void separatorIsTakenAsGiven() {
		Hashtable<String, String> table = ParseParamString.parse("level=3,mode=hard", ",");

		assertEquals("3", table.get("level"));
		assertEquals("hard", table.get("mode"));
	}

	@Test
	public void noPairGivesNull() {
		assertNull(ParseParamString.parse(null, ";"));
		assertNull(ParseParamString.parse("", ";"));
		// Pieces without '=' add nothing, and the empty table comes back as null.
		assertNull(ParseParamString.parse("plain;text", ";"));
	}
}
