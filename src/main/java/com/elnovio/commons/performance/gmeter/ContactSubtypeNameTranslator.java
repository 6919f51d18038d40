package com.elnovio.commons.performance.gmeter;

/**
 * Adds or removes the "AB" prefix on Contact subtype names; both directions leave
 * already-converted names alone.
 */
public class ContactSubtypeNameTranslator {
  public static final ContactSubtypeNameTranslator INSTANCE = new ContactSubtypeNameTranslator();

  /**
   * Encode a name representing a Contact subtype entity (e.g. "Person") by prepending the standard prefix "AB" and
   * return the result.  If the subtypeName already has a standard prefix, it is returned unchanged.
   *
   * @param subtypeName A String holding a plain (non-prefixed) name for the subtype.
   *
   * @return A String holding the prefixed type name.
   */
  public String encodeSubtypeName(String subtypeName) {
    // A plain name that itself begins with "AB" is left unchanged, so encode then decode can lose
    // those two letters.
    if (!subtypeName.startsWith("AB")) {
      return "AB" + subtypeName;
    } else {
      return subtypeName;
    }
  }


  /**
   * Decode a name representing a Contact subtype entity (e.g. "Person") by removing the standard prefix "AB" and
   * return the result.  If the subtypeName doesn't have a standard prefix, it is returned unchanged.
   *
   * @param encodedName A String holding a name for the subtype.
   *
   * @return A String holding the un-prefixed type name.
   */
  public String decodeSubtypeName(String encodedName) {
    if (encodedName.startsWith("AB")) {
      return encodedName.substring(2);
    } else {
      return encodedName;
    }
  }

}
