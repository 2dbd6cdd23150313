/*
 * Pins PhoneUtil's rules for numbers: accepted lengths per country code, how cleanNumber strips
 * dial prefixes, country codes and leading zeros, and which country each lookup returns when
 * several share a code. It runs as plain JUnit without the Robolectric runner, so these methods
 * must work without any Android framework.
 */
package com.lanbedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneUtilTest {

	@Test
	public void legalLengthByCountryCode() {
		assertTrue(PhoneUtil.isLegalLength("5511987654321"));
		assertTrue(PhoneUtil.isLegalLength("551187654321"));
		assertFalse(PhoneUtil.isLegalLength("55119876543"));
		assertTrue(PhoneUtil.isLegalLength("552187654321"));
		assertFalse(PhoneUtil.isLegalLength("5521876543210"));
		assertTrue(PhoneUtil.isLegalLength("573001234567"));
		assertTrue(PhoneUtil.isLegalLength("5712345678"));
		assertFalse(PhoneUtil.isLegalLength("571234567890"));
		assertTrue(PhoneUtil.isLegalLength("390612345"));
		assertTrue(PhoneUtil.isLegalLength("39061234567890"));
		assertFalse(PhoneUtil.isLegalLength("39061234"));
		assertTrue(PhoneUtil.isLegalLength("4420794600"));
		assertFalse(PhoneUtil.isLegalLength("442079460"));
		assertFalse(PhoneUtil.isLegalLength("442079460000000"));
	}

	@Test
	public void cleanNumberStripsDialPrefixesCountryCodeAndZeros() {
		// "+", "00" and "011" go, then the country code that follows them
		assertEquals("0612345678", PhoneUtil.cleanNumber("+39 06 1234 5678", "39"));
		// The 00 prefix goes the same way as +, and then so does 44.
		assertEquals("2079460000", PhoneUtil.cleanNumber("0044 20 7946 0000", "44"));
		assertEquals("4155550101", PhoneUtil.cleanNumber("011 1 415 555 0101", "1"));
		// leading zeros stay for Italy only
		assertEquals("0612345678", PhoneUtil.cleanNumber("0612345678", "39"));
		// The leading zero is dropped for 44, whereas the same kind of number keeps it under 39
		// above.
		assertEquals("2079460000", PhoneUtil.cleanNumber("020 7946 0000", "44"));
		// a country code typed without "+" goes when the number is too long without it
		assertEquals("2079460000", PhoneUtil.cleanNumber("442079460000", "44"));
		// Dropping 45 leaves 8 digits and it goes. 442079460000 (12 digits) loses its 44 while
		// 4412345678 (10) keeps it, and 79123456789 keeps its 7 unlike the +7 form below.
		assertEquals("12345678", PhoneUtil.cleanNumber("4512345678", "45"));
		assertEquals("4412345678", PhoneUtil.cleanNumber("4412345678", "44"));
		assertEquals("79123456789", PhoneUtil.cleanNumber("79123456789", "7"));
		assertEquals("9123456789", PhoneUtil.cleanNumber("+7 912 345 6789", "7"));
		assertEquals("", PhoneUtil.removeLeadingZeros("000"));
	}

	@Test
	public void countryLookupsTakeTheFirstMatch() {
		// The lookups below run on this instance only after init_countries has been called on it.
		PhoneUtil util = new PhoneUtil();
		util.init_countries();
		// Prefixes 1, 39 and 7 each belong to several countries; the first in the table is
		// returned, so reordering the table changes these answers.
		assertEquals("Canada", util.getCountryByPrefix("1").getCountryName());
		assertEquals("Holy See (Vatican City)", util.getCountryByPrefix("39").getCountryName());
		assertEquals("Kazakhstan", util.getCountryByPrefix("7").getCountryName());
		assertEquals("Falkland Islands", util.getCountryByMCC(999).getCountryName());
		// getCountryByName finds INDIA in capitals but not italy in lower case, so names are
		// matched exactly as stored, case included.
		assertEquals(222, util.getCountryByName("Italy").getMcc());
		assertEquals(0, util.getCountryByName("INDIA").getShow());
		assertNull(util.getCountryByName("italy"));
		// An unknown prefix gives null rather than a default country.
		assertNull(util.getCountryByPrefix("9999"));
	}
}
