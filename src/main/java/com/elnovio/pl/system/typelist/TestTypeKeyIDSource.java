/*
 * Builds a test typekey ID map from parallel code and ID arrays, pairing them by index, whatever
 * typelist is asked for.
 */
package com.elnovio.pl.system.typelist;

import gw.entity.ITypeList;

class TestTypeKeyIDSource implements TypeKeyIDSource {
	private String[] _codes;
	private int[] _ids;

	public TestTypeKeyIDSource(String[] codes, int[] ids) {
		_codes = codes;
		_ids = ids;
	}

	@Override
	public TypeKeyIDMap loadTypeKeyIDs(ITypeList typelist) {
		TypeKeyIDMap map = new TypeKeyIDMap();
		// _ids must be at least as long as _codes.
		for (int i = 0; i < _codes.length; i++) {
			String code = _codes[i];
			map.add(code, _ids[i]);
		}
		return map;
	}
};
