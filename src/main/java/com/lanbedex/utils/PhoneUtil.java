/*
 * Normalizes phone numbers to national digit strings and holds a table of countries that can be
 * looked up by name, mobile country code or dialing prefix. The static helpers need no instance:
 * cleanNumber strips an international marker and the caller's country prefix, then filters to
 * digits and trims zeros. isLegalLength checks a number's length against per-prefix rules, and its
 * default upper bound comes from getMaxLength. The instance side keeps one list built by
 * init_countries through add_country. Every lookup scans that list in insertion order, so
 * init_countries must run before any lookup or add_country call.
 */
package com.lanbedex.utils;

import java.util.ArrayList;

public class PhoneUtil {
	/**
	 * Null until init_countries creates it; add_country and the three lookups dereference it
	 * directly, so they need init_countries to have run first.
	 */
	private ArrayList<CountryCode> _countryCodes;

	/**
	 * Upper bound on digit count, used only by the default branch of isLegalLength; the "39"
	 * branch hard-codes the same 14.
	 */
	public static int getMaxLength() {
		return 14;
	}

	/**
	 * Expects a non-null, digits-only number that still starts with its country code. Longer
	 * prefixes are tested first: "5511" before "55" and "573" before "57". Without that order,
	 * "5511987654321" (13 digits) would hit the 12-only "55" rule and be rejected.
	 */
	public static boolean isLegalLength(String phoneText) {
		boolean ret = false;

		if (phoneText.startsWith("5511")) {
			// Brasile cellulari (10|11)+8 || fissi (10|11)+7
			if ((phoneText.length() == 13) || (phoneText.length() == 12))
				ret = true;
		} else if (phoneText.startsWith("55")) {
			// Brasile altri
			if (phoneText.length() == 12)
				ret = true;
		} else if (phoneText.startsWith("573")) {
			// Colombia cellulari
			if (phoneText.length() == 12)
				ret = true;
		} else if (phoneText.startsWith("57")) {
			// Colombia fissi
			if (phoneText.length() == 10)
				ret = true;
		} else if (phoneText.startsWith("39")) {
			// Italia qualsiasi numero
			if ((phoneText.length() >= 9) && (phoneText.length() <= 14))
				ret = true;
		} else {
			// Default
			if ((phoneText.length() >= 10) && (phoneText.length() <= getMaxLength()))
				ret = true;
		}
		// Numbers matching no specific prefix must have 10 to getMaxLength digits, so "4412345678"
		// (10) passes and a 9-digit one fails, while a "39" number may be as short as 9.
		return ret;
	}

	/**
	 * Turns a typed number into the national part for the country whose prefix is given. Pass one
	 * strips an international marker and, only if a marker was removed, the prefix right after it.
	 * Pass two, after digit filtering and zero trimming, removes the prefix again when the number
	 * is long enough to still carry it.
	 */
	public static String cleanNumber(String phoneText, String prefix) {
		// subString starts as the same string, so the later length comparison tells whether a
		// marker was stripped. "+7" is tested first and removes the 7 too, so "+79161234567"
		// becomes "9161234567" whatever prefix is passed; "00" precedes "011", and a plain "+"
		// comes last.
		String subString = phoneText;

		// Remove Russian prefix
		if (phoneText.startsWith("+7"))
			subString = phoneText.substring("+7".length());
		
		// Remove +
		else if (phoneText.startsWith("00"))
			subString = phoneText.substring("00".length());
		else if (phoneText.startsWith("011"))
			subString = phoneText.substring("011".length());
		else if (phoneText.startsWith("+"))
			subString = phoneText.substring("+".length());

		// Eliminate prefix (and +15555555555)
		if ((subString.length() < phoneText.length()) && subString.startsWith(prefix))
			subString = subString.substring(prefix.length());

		// Digits only from here: "+39 06-1234" with prefix "39" has already become " 06-1234" and
		// now becomes "061234".
		subString = removeNonDigits(subString);
		// Leading zeros are kept only for prefix "39", so that number stays "061234"; with any
		// other prefix "0612345678" would become "612345678".
		boolean italianNumber = prefix.equals("39");
		if (!italianNumber)
			subString = removeLeadingZeros(subString);

		// Eliminate prefix (and 155500000000)
		boolean eliminate = false;
		// Second removal, for numbers typed with the country code but no marker. Prefix "7" is
		// never removed here, since a "+7" number already lost it above. Two-digit prefixes need
		// more than 10 digits, except "45" and "47", which need more than 9. Every other prefix
		// length, one digit included, needs more than 9.
		if (!prefix.equals("7")) {
			if (prefix.length() == 2) {
				if (prefix.equals("45") || prefix.equals("47")) {
					// With "45", "4512345678" (10 digits) becomes "12345678".
					if (subString.length() > 9)
						eliminate = true;
				} else {
					// With "44", "447911123456" (12 digits) becomes "7911123456", while the
					// 10-digit "4412345678" is kept whole.
					if (subString.length() > 10)
						eliminate = true;
				}
			} else {
				// With "1", "15555555555" (11 digits) becomes "5555555555".
				if (subString.length() > 9)
					eliminate = true;
			}
		}
		if (eliminate) {
			// For a prefix of up to 10 characters the length test above keeps this substring in
			// range; the prefix is cut only if the number really begins with it.
			if (subString.substring(0, prefix.length()).equals(prefix))
				subString = subString.substring(prefix.length());
		}

		return subString;
	}

	/**
	 * Removes leading '0' characters one per pass, so "000" ends up with no characters at all.
	 */
	public static String removeLeadingZeros(String fullstring) {
		// strip leading zeros.
		while (fullstring.startsWith("0")) {
			fullstring = fullstring.substring(1, fullstring.length());
		}
		return fullstring;
	}

	/**
	 * In Java's default regex mode \d matches ASCII 0-9 only, so spaces, dashes, parentheses and
	 * '+' are all dropped.
	 */
	public static String removeNonDigits(String fullstring) {
		// strip everything except for digits
		return fullstring.replaceAll("[^\\d]", "");
	}

	/**
	 * Hands out the internal list itself, so a caller's changes affect later lookups; it is null
	 * before init_countries.
	 */
	public ArrayList<CountryCode> getCountryCodes() {
		return _countryCodes;
	}

	/**
	 * Linear scan in insertion order where the first exact, case-sensitive match wins, and null
	 * comes back when none matches. Where init_countries adds a name more than once, such as
	 * "China", only the earliest-added entry can be returned.
	 */
	public CountryCode getCountryByName(String country) {
		CountryCode ret = null;
		for (int i = 0; i < _countryCodes.size(); i++) {
			CountryCode cur_c = _countryCodes.get(i);
			if (cur_c.getCountryName().contentEquals(country)) {
				ret = cur_c;
				break;
			}
		}
		return ret;
	}

	/**
	 * Same first-match scan on mcc; init_countries passes 999 for three entries, so a search for
	 * 999 can only return the earliest-added of them.
	 */
	public CountryCode getCountryByMCC(int mcc) {
		CountryCode ret = null;
		for (int i = 0; i < _countryCodes.size(); i++) {
			CountryCode cur_c = _countryCodes.get(i);
			if (cur_c.getMcc() == mcc) {
				ret = cur_c;
				break;
			}
		}
		return ret;
	}

	/**
	 * Same scan on the prefix text via contentEquals. Several entries share a dialing prefix (1,
	 * 7, 39, 44, 86, 91 among others), so the call order in init_countries decides which of them
	 * is found first.
	 */
	public CountryCode getCountryByPrefix(String prefix) {
		CountryCode ret = null;
		for (int i = 0; i < _countryCodes.size(); i++) {
			CountryCode cur_c = _countryCodes.get(i);
			if (cur_c.getPrefix().contentEquals(prefix)) {
				ret = cur_c;
				break;
			}
		}
		return ret;
	}

	/**
	 * Appends after all existing entries, so anything added after init_countries ranks last in
	 * every lookup.
	 */
	public void add_country(String name, String iso, int prefix, int mcc, int show) {
		CountryCode c = new CountryCode(name, iso, prefix, mcc, show);
		_countryCodes.add(c);
	}

	public void init_countries() {
		// A fresh list on each call, so calling init_countries again replaces the table, dropping
		// entries added in between, instead of appending duplicates.
		_countryCodes = new ArrayList<CountryCode>();

		add_country("Afghanistan", "AF", 93, 412, 1);
		add_country("Albania", "AL", 355, 276, 1);
		add_country("Algeria", "DZ", 213, 603, 1);
		add_country("American Samoa", "AS", 1684, 544, 1);
		add_country("Andorra", "AD", 376, 213, 1);
		add_country("Angola", "AO", 244, 631, 1);
		add_country("Anguilla", "AI", 1264, 365, 1);
		add_country("Antigua and Barbuda", "AG", 1268, 344, 1);
		add_country("Argentina", "AR", 54, 722, 1);
		add_country("Armenia", "AM", 374, 283, 1);
		add_country("Aruba", "AW", 297, 363, 1);
		add_country("Australia", "AU", 61, 505, 1);
		add_country("Austria", "AT", 43, 232, 1);
		add_country("Azerbaijan", "AZ", 994, 400, 1);
		add_country("Bahamas", "BS", 1242, 364, 1);
		add_country("Bahrain", "BH", 973, 426, 1);
		add_country("Bangladesh", "BD", 880, 470, 1);
		add_country("Barbados", "BB", 1246, 342, 1);
		add_country("Belarus", "BY", 375, 257, 1);
		add_country("Belgium", "BE", 32, 206, 1);
		add_country("Belize", "BZ", 501, 702, 1);
		add_country("Benin", "BJ", 229, 616, 1);
		add_country("Bermuda", "BM", 1441, 350, 1);
		add_country("Bhutan", "bt", 975, 402, 1);
		add_country("Bolivia", "BO", 591, 736, 1);
		add_country("Bosnia and Herzegovina", "BA", 387, 218, 1);
		add_country("Botswana", "BW", 267, 652, 1);
		add_country("Brazil", "BR", 55, 724, 1);
		add_country("British Virgin Islands", "VG", 1284, 348, 1);
		add_country("Brunei", "bn", 673, 528, 1);
		add_country("Bulgaria", "BG", 359, 284, 1);
		add_country("Burkina Faso", "BF", 226, 613, 1);
		add_country("Burma (Myanmar)", "mm", 95, 414, 1);
		add_country("Burundi", "BI", 257, 642, 1);

		add_country("Cambodia", "KH", 855, 456, 1);
		add_country("Cameroon", "CM", 237, 624, 1);
		// Canada is added before Puerto Rico and the United States, which also take prefix 1, so
		// it precedes them in every lookup scan.
		add_country("Canada", "CA", 1, 302, 1);
		add_country("Cape Verde", "CV", 238, 625, 1);
		add_country("Cayman Islands", "KY", 1345, 346, 1);
		add_country("Central African Republic", "cf", 236, 623, 1);
		add_country("Chad", "TD", 235, 622, 1);
		add_country("Chile", "CL", 56, 730, 1);
		add_country("China", "CN", 86, 460, 1);
		add_country("China", "CN", 86, 461, 0);
		add_country("Colombia", "CO", 57, 732, 1);
		add_country("Comoros", "KM", 269, 654, 1);
		add_country("Cook Islands", "CK", 682, 548, 1);
		add_country("Costa Rica", "CR", 506, 712, 1);
		add_country("Croatia", "HR", 385, 219, 1);
		add_country("Cuba", "CU", 53, 368, 1);
		add_country("Cyprus", "CY", 357, 280, 1);
		add_country("Czech Republic", "CZ", 420, 230, 1);

		add_country("Democratic Republic of the Congo", "cd", 243, 630, 1);
		add_country("Denmark", "DK", 45, 238, 1);
		add_country("Djibouti", "DJ", 253, 638, 1);
		add_country("Dominica", "DM", 1767, 366, 1);
		add_country("Dominican Republic", "DO", 1809, 370, 1);

		add_country("Ecuador", "EC", 593, 740, 1);
		add_country("Egypt", "EG", 20, 602, 1);
		add_country("El Salvador", "SV", 503, 706, 1);
		add_country("Equatorial Guinea", "GQ", 240, 627, 1);
		add_country("Eritrea", "er", 291, 657, 1);
		add_country("Estonia", "EE", 372, 248, 1);
		add_country("Ethiopia", "ET", 251, 636, 1);

		add_country("Falkland Islands", "fk", 500, 999, 1);
		add_country("Faroe Islands", "FO", 298, 288, 1);
		add_country("Fiji", "FJ", 679, 542, 1);
		add_country("Finland", "FI", 358, 244, 1);
		add_country("France", "FR", 33, 208, 1);
		add_country("French Polynesia", "PF", 689, 547, 1);

		add_country("Gabon", "ga", 241, 628, 1);
		add_country("Gambia", "GM", 220, 607, 1);
		add_country("Georgia", "GE", 995, 282, 1);
		add_country("Germany", "DE", 49, 262, 1);
		add_country("Ghana", "GH", 233, 620, 1);
		add_country("Gibraltar", "GI", 350, 266, 1);
		add_country("Greece", "GR", 30, 202, 1);
		add_country("Greenland", "GL", 299, 290, 1);
		add_country("Grenada", "GD", 1473, 352, 1);
		add_country("Guatemala", "GT", 502, 704, 1);
		add_country("Guinea", "gn", 224, 611, 1);
		add_country("Guinea-Bissau", "gw", 245, 632, 1);
		add_country("Guyana", "GY", 592, 738, 1);

		add_country("Haiti", "HT", 509, 372, 1);
		// Added before Italy with the same prefix 39, so it comes first in prefix scans.
		add_country("Holy See (Vatican City)", "VA", 39, 225, 1);
		add_country("Honduras", "HN", 504, 708, 1);
		add_country("Hong Kong", "HK", 852, 454, 1);
		add_country("Hungary", "HU", 36, 216, 1);

		// This upper-case name sits before the "India" entries, but getCountryByName matches case
		// exactly, so a search for "India" skips it.
		add_country("INDIA", "IN", 91, 406, 0);
		add_country("Iceland", "IS", 354, 274, 1);
		add_country("India", "IN", 91, 404, 1);
		add_country("India", "IN", 91, 405, 0);
		add_country("Indonesia", "ID", 62, 510, 1);
		add_country("Iran", "IR", 98, 432, 1);
		add_country("Iraq", "IQ", 964, 418, 1);
		add_country("Ireland", "IE", 353, 272, 1);
		add_country("Israel", "IL", 972, 425, 1);
		add_country("Italy", "IT", 39, 222, 1);
		add_country("Ivory Coast", "CI", 225, 612, 1);

		add_country("Jamaica", "JM", 1876, 338, 1);
		add_country("Japan", "JP", 81, 440, 1);
		add_country("Japan", "JP", 81, 441, 0);
		add_country("Jordan", "JO", 962, 416, 1);

		// Kazakhstan and Russia both take prefix 7, and Kazakhstan is added first.
		add_country("Kazakhstan", "KZ", 7, 401, 1);
		add_country("Kenya", "KE", 254, 639, 1);
		add_country("Kiribati", "ki", 686, 545, 1);
		add_country("Kuwait", "KW", 965, 419, 1);
		add_country("Kyrgyzstan", "KG", 996, 437, 1);

		add_country("Laos", "LA", 856, 457, 1);
		add_country("Latvia", "LV", 371, 247, 1);
		add_country("Lebanon", "LB", 961, 415, 1);
		add_country("Lesotho", "LS", 266, 651, 1);
		add_country("Liberia", "LR", 231, 618, 1);
		add_country("Libya", "ly", 218, 606, 1);
		add_country("Liechtenstein", "LI", 423, 295, 1);
		add_country("Lithuania", "LT", 370, 246, 1);
		add_country("Luxembourg", "LU", 352, 270, 1);

		add_country("Macau", "MO", 853, 455, 1);
		add_country("Macedonia", "MK", 389, 294, 1);
		add_country("Madagascar", "MG", 261, 646, 1);
		add_country("Malawi", "MW", 265, 650, 1);
		add_country("Malaysia", "MY", 60, 502, 1);
		add_country("Maldives", "MV", 960, 472, 1);
		add_country("Mali", "ML", 223, 610, 1);
		add_country("Malta", "MT", 356, 278, 1);
		add_country("Marshall Islands", "MH", 692, 551, 1);
		add_country("Mauritania", "MR", 222, 609, 1);
		add_country("Mauritius", "MU", 230, 617, 1);
		add_country("Mexico", "MX", 52, 334, 1);
		add_country("Micronesia", "fm", 691, 550, 1);
		add_country("Moldova", "MD", 373, 259, 1);
		add_country("Monaco", "MC", 377, 212, 1);
		add_country("Mongolia", "MN", 976, 428, 1);
		add_country("Montenegro", "ME", 382, 297, 1);
		add_country("Morocco", "MA", 212, 604, 1);
		add_country("Mozambique", "MZ", 258, 643, 1);

		add_country("Namibia", "NA", 264, 649, 1);
		add_country("Nauru", "nr", 674, 536, 1);
		add_country("Nepal", "NP", 977, 429, 1);
		add_country("Netherlands", "NL", 31, 204, 1);
		add_country("Netherlands Antilles", "AN", 599, 362, 1);
		add_country("New Zealand", "NZ", 64, 530, 1);
		add_country("Nicaragua", "NI", 505, 710, 1);
		add_country("Niger", "NE", 227, 614, 1);
		add_country("Nigeria", "NG", 234, 621, 1);
		add_country("Niue", "nu", 683, 555, 1);
		add_country("North Korea", "kp", 850, 467, 1);
		add_country("Norway", "NO", 47, 242, 1);

		add_country("Oman", "OM", 968, 422, 1);

		add_country("Pakistan", "PK", 92, 410, 1);
		add_country("Palau", "pw", 680, 552, 1);
		add_country("Palestinian Authority", "PS", 970, 999, 1);
		add_country("Panama", "PA", 507, 714, 1);
		add_country("Papua New Guinea", "PG", 675, 537, 1);
		add_country("Paraguay", "PY", 595, 744, 1);
		add_country("Peru", "PE", 51, 716, 1);
		add_country("Philippines", "PH", 63, 515, 1);
		add_country("Pitcairn Islands", "pn", 870, 999, 1);
		add_country("Poland", "PL", 48, 260, 1);
		add_country("Portugal", "PT", 351, 268, 1);
		add_country("Puerto Rico", "PR", 1, 330, 1);

		add_country("Qatar", "QA", 974, 427, 1);

		add_country("Republic of the Congo", "cg", 242, 629, 1);
		add_country("Romania", "RO", 40, 226, 1);
		add_country("Russia", "RU", 7, 250, 1);
		add_country("Rwanda", "RW", 250, 635, 1);

		add_country("Saint Kitts and Nevis", "KN", 1869, 356, 1);
		add_country("Saint Lucia", "LC", 1758, 358, 1);
		add_country("Saint Pierre and Miquelon", "pm", 508, 308, 1);
		add_country("Saint Vincent and the Grenadines", "vc", 1784, 360, 1);
		add_country("Samoa", "WS", 685, 549, 1);
		add_country("San Marino", "sm", 378, 292, 1);
		add_country("Sao Tome and Principe", "st", 239, 626, 1);
		add_country("Saudi Arabia", "SA", 966, 420, 1);
		add_country("Senegal", "SN", 221, 608, 1);
		add_country("Serbia", "RS", 381, 220, 1);
		add_country("Seychelles", "SC", 248, 633, 1);
		add_country("Sierra Leone", "SL", 232, 619, 1);
		add_country("Singapore", "SG", 65, 525, 1);
		add_country("Slovakia", "SK", 421, 231, 1);
		add_country("Slovenia", "SI", 386, 293, 1);
		add_country("Solomon Islands", "sb", 677, 540, 1);
		add_country("Somalia", "so", 252, 637, 1);
		add_country("South Africa", "ZA", 27, 655, 1);
		add_country("South Korea", "kr", 82, 450, 1);
		add_country("Spain", "ES", 34, 214, 1);
		add_country("Sri Lanka", "LK", 94, 413, 1);
		add_country("Sudan", "SD", 249, 634, 1);
		add_country("Suriname", "SR", 597, 746, 1);
		add_country("Swaziland", "SZ", 268, 653, 1);
		add_country("Sweden", "SE", 46, 240, 1);
		add_country("Switzerland", "CH", 41, 228, 1);
		add_country("Syria", "SY", 963, 417, 1);

		add_country("Taiwan", "TW", 886, 466, 1);
		add_country("Tajikistan", "TJ", 992, 436, 1);
		add_country("Tanzania", "TZ", 255, 640, 1);
		add_country("Thailand", "TH", 66, 520, 1);
		add_country("Timor-Leste", "tl", 670, 514, 1);
		add_country("Togo", "TG", 228, 615, 1);
		add_country("Tonga", "to", 676, 539, 1);
		add_country("Trinidad and Tobago", "TT", 1868, 374, 1);
		add_country("Tunisia", "TN", 216, 605, 1);
		add_country("Turkey", "TR", 90, 286, 1);
		add_country("Turkmenistan", "TM", 993, 438, 1);
		add_country("Turks and Caicos Islands", "tc", 1649, 376, 1);
		add_country("Tuvalu", "tv", 688, 553, 1);

		add_country("US Virgin Islands", "VI", 1340, 332, 1);
		add_country("Uganda", "UG", 256, 641, 1);
		add_country("Ukraine", "UA", 380, 255, 1);
		add_country("United Arab Emirates", "AE", 971, 424, 1);
		add_country("United Arab Emirates", "AE", 971, 430, 0);
		add_country("United Arab Emirates", "AE", 971, 431, 0);
		add_country("United Kingdom", "GB", 44, 234, 1);
		add_country("United Kingdom", "GB", 44, 235, 0);
		// These entries take mcc values out of numeric order (316 before 312); lookups follow list
		// order only.
		add_country("United States", "US", 1, 310, 1);
		add_country("United States", "US", 1, 311, 0);
		add_country("United States", "US", 1, 316, 0);
		add_country("United States", "US", 1, 312, 0);
		add_country("United States", "US", 1, 313, 0);
		add_country("United States", "US", 1, 314, 0);
		add_country("Uruguay", "UY", 598, 748, 1);
		add_country("Uzbekistan", "UZ", 998, 434, 1);

		add_country("Vanuatu", "VU", 678, 541, 1);
		add_country("Venezuela", "VE", 58, 734, 1);
		add_country("Vietnam", "vn", 84, 452, 1);

		add_country("Wallis and Futuna", "WF", 681, 543, 1);

		add_country("Yemen", "YE", 967, 421, 1);

		add_country("Zambia", "ZM", 260, 645, 1);
		add_country("Zimbabwe", "ZW", 263, 648, 1);
	}
}
