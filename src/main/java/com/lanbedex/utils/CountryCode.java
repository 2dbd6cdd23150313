/*
 * Holds one country's name, ISO code, numeric dialing prefix, MCC and show value, set once in the
 * constructor.
 */
package com.lanbedex.utils;

public class CountryCode {

	protected String _countryName;
	protected String _iso;
	protected int _prefix;
	protected int _mcc;
	protected int _show;
	
	
	public CountryCode(String countryName, String iso, int prefix, int mcc, int show) {

		_countryName = countryName;
		_iso = iso;
		_prefix = prefix;
		_mcc = mcc;
		_show = show;
	}

	public String getCountryName() {

		return _countryName;
	}

	public String getIso() {

		return _iso;
	}

	/**
	 * Plain decimal text of the prefix, e.g. 44 gives "44", with no plus sign or padding.
	 */
	public String getPrefix() {

		return Integer.toString(_prefix);
	}

	public int getPrefixInt() {

		return _prefix;
	}

	public int getMcc() {

		return _mcc;
	}

	public int getShow() {

		return _show;
	}
}
