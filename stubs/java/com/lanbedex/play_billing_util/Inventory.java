// Stand-in for Play billing (see README): it answers unpaid; only a test's own call sets a paid purchase
// or an unavailable service.
package com.lanbedex.play_billing_util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	private final List<Purchase> purchases = new ArrayList<Purchase>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases);
	}
}
