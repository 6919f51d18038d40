/*
 * Assertion helpers for typelist tests that compare typekeys against expected code arrays and
 * check typekey fields on beans and entity types. The code arrays come in pairs holding the same
 * codes in two different orders. checkStaticKeys and checkFilteredKeys read a typekey property
 * from an entity type and feed its keys to matchCodes, while checkDynamicKeys first sets a field
 * through checkMutatorAccessor and then matches the dynamic keys of another field. Every check
 * passes Assert.check null when its condition holds and a message otherwise.
 */
package com.elnovio.pl.system.typelist;

import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bean;
import gw.pl.util.Assert;

import java.util.HashSet;
import java.util.List;

public class TypelistTestUtil {
	public static final String[]	TLTEST_CODES           = {"t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8", "t9", "t10", "retired"};
	public static final String[]	TLTEST_ORDERED_CODES   = {"t7", "t10", "t6", "t8", "t9", "t1", "t2", "t3", "t4", "t5", "retired"};
	public static final String[]	TLEXTERNAL_CODES	   = {"ti1", "ti2", "te1", "te2", "te3", "retired"};
	public static final String[]	TLEXTERNAL_ORDERED_CODES = {"te3", "te2", "te1", "ti1", "ti2", "retired"};
	public static final String[]	TLCUSTOM_CODES		   = {"tc1", "tc2", "tc3", "tc4", "retired"};	  
	public static final String[]	TLCUSTOM_ORDERED_CODES   = {"tc2", "tc3", "tc1", "tc4", "retired"};	  
	
	public static boolean containsCode(TypeKey[] tk, String code) {
		for (int i = 0; i < tk.length; i++) {
		  if (tk[i].getCode().equals(code)) {
			return true;
		  }
		}
		return false;
	}
	
	/**
	 * Order never matters here: every expected code must appear among the keys' codes, then the
	 * sizes must match. Codes are collected into a set, so keys t1,t2,t2 against codes t1,t2,t3
	 * fail on the missing t3.
	 */
	public static void matchCodes(List tks, String[] codes) {
		HashSet	 codeIDs = new HashSet();
		
		for (int i = 0; i < tks.size(); i++) {
		  TypeKey  key = (TypeKey) tks.get(i);
		  codeIDs.add(key.getCode());
		}
		
		for (int i = 0; i < codes.length; i++) {
			Assert.check(codeIDs.contains(codes[i]) ? null : "Type code \"" + codes[i] + "\" not found in list");
		}
		
		// Without this size check, extra keys beyond the expected codes would go unnoticed.
		Assert.check(tks.size() == codes.length ? null : "Type code id list sizes don't match");
	}
	
	/**
	 * Unlike matchCodes, compares position by position after checking lengths; the message names
	 * the expected code at the differing index.
	 */
	public static void matchOrderedCodes(TypeKey[] tks, String[] codes) {
		Assert.check(tks.length == codes.length ? null : "Type code id list sizes don't match");
		for (int i = 0; i < tks.length; i++) {
			Assert.check(tks[i].getCode().equals(codes[i]) ? null : "Type code \"" + codes[i] + "\" not found in list");
		}
	}
	
	/**
	 * Prints only when debug is true; every element must be a TypeKey or the cast fails.
	 */
	public static void printCodes(List codes, boolean debug) {
		if (debug) {
			System.out.println("TypeCodes:");
			for (int i = 0; i < codes.size(); i++) {
				TypeKey typeKey = (TypeKey) codes.get(i);
				System.out.println("  " + typeKey.getUnlocalizedName());
			}
		}
	}
	
	/**
	 * Round-trips a field: sets it to the list's typekey for code through the entity property
	 * info, reads it back and asserts the same code came out.
	 */
	public static void checkMutatorAccessor(Bean b, String field, ITypeList list, String code) {
		b.setFieldValue((IEntityPropertyInfo) b.getIntrinsicType().getTypeInfo_Entity().getProperty(field), list.getTypeKey(code));
		TypeKey typeKey = (TypeKey) b.getFieldValue((IEntityPropertyInfo) b.getIntrinsicType().getTypeInfo_Entity().getProperty(field));
		Assert.check(typeKey.getCode().equals(code) ? null : "Field " + field + " not properly set");
	}
	
	/**
	 * Both the whole typelist and the keys valid for beanType must match codes, so this passes
	 * only when the valid keys are the entire list.
	 */
	public static void checkStaticKeys(IEntityType beanType, String field, String[] codes) {
		ITypekeyPropInfoInternal propertyInfo = InternalMethods.asITypekeyPropInfoInternal((ITypekeyPropertyInfo) beanType.getTypeInfo_Entity().getProperty(field));
		matchCodes(propertyInfo.getTypeList().getTypeKeys(), codes);
		matchCodes(propertyInfo.getValidTypeKeys(beanType), codes);
	}

	/**
	 * Checks only the keys valid for beanType, leaving the property's full typelist unchecked.
	 */
	public static void checkFilteredKeys(IEntityType beanType, String field, String[] codes) {
		ITypekeyPropInfoInternal propertyInfo = InternalMethods.asITypekeyPropInfoInternal((ITypekeyPropertyInfo) beanType.getTypeInfo_Entity().getProperty(field));
		matchCodes(propertyInfo.getValidTypeKeys(beanType), codes);
	}

	/**
	 * The field is set first because getDynamicTypeKeys is given the bean, so the keys of
	 * dynamicField are read after field holds code.
	 */
	public static void checkDynamicKeys(Bean b, String field, ITypeList list, String code, String dynamicField, String[] dynamicCodes) {
		ITypekeyPropInfoInternal propertyInfo = InternalMethods.asITypekeyPropInfoInternal((ITypekeyPropertyInfo) b.getIntrinsicType().getTypeInfo_Entity().getProperty(dynamicField));
		checkMutatorAccessor(b, field, list, code);
		matchCodes(propertyInfo.getDynamicTypeKeys(b), dynamicCodes);
	}

	/**
	 * Requires the two typelists to be one instance and equal, then, for each code, both lists
	 * must return a non-null typekey that is identical and equal; the messages report the code's
	 * index.
	 */
	public static void checkTypeListEquality(ITypeList tl1, ITypeList tl2, String[] codes) {
		Assert.check(tl1 == tl2 ? null : tl1.getRelativeName() + " does not == " + tl2.getRelativeName());
		Assert.check(tl1.equals(tl2) ? null : tl1.getRelativeName() + " does not equal " + tl2.getRelativeName());

		for (int i = 0; i < codes.length; i++) {
			TypeKey tk1 = tl1.getTypeKey(codes[i]);
			Assert.check(tk1 != null ? null : "Typekey from typelist " + tl1.getRelativeName() + " at index " + i + " is null");
			TypeKey tk2 = tl2.getTypeKey(codes[i]);
			Assert.check(tk2 != null ? null : "Typekey from typelist " + tl2.getRelativeName() + " at index " + i + " is null");
			Assert.check(tk1 == tk2 ? null : tk1.getUnlocalizedName() + " does not == " + tk2.getUnlocalizedName());
			Assert.check(tk1.equals(tk2) ? null : tk1.getUnlocalizedName() + " does not equal " + tk2.getUnlocalizedName());
		}
	}

}
