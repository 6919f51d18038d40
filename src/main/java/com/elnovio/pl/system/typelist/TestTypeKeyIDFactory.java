/*
 * Mints typekey IDs for tests from a running counter, one per requested typekey, ignoring the
 * given ID map.
 */
package com.elnovio.pl.system.typelist;

import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------------------------------------------------------------------
// These classes help provide predefined typekey ID's for some tests
//--------------------------------------------------------------------------------------------------------------------------
class TestTypeKeyIDFactory implements TypeKeyIDFactory {
	private int _next;

	public TestTypeKeyIDFactory(int next) {
		_next = next;
	}

	@Override
	public List mintTypeKeyIDs(List typeKeys, TypeKeyIDMap idMap) {
		List ids = new ArrayList();
		for (int i = 0; i < typeKeys.size(); i++) {
			// The counter persists across calls: starting at 100, minting three then two yields
			// 100-102, then 103-104.
			ids.add(Integer.valueOf(_next++));
		}
		return ids;
	}
};
