/*
 * Rewrites whitespace in a string. Tabs become the tab string; newline, form feed and carriage
 * return become the eol string. Other whitespace, including the no-break spaces, becomes one plain
 * space. Ordinary spaces and all other characters stay unchanged.
 */
package gw.testharness;

import gw.lang.PublishInGosu;

@PublishInGosu
public class TestUtil {
  public static String toSpaces( final String str, final String tab, final String eol ) {
    StringBuilder normalized = null;

    if (str != null && !str.isEmpty()) {
      for( int i=0; i<str.length(); ++i) {
        char c = str.charAt(i);
        final String nc = toSpaces(c, tab, eol);
        
        if (nc != null ) {
          // The builder is made only at the first changed character, copying the prefix before it.
          // If nothing changes, or the input is null or empty, the same string comes back.
          if (normalized == null) {
            normalized = new StringBuilder();
            
            if (i > 0) {
              normalized.append(str.substring(0, i));
            }
          }

          normalized.append(nc);
        }
        else if (normalized != null) {
          normalized.append(c);
        }
      }
    }
    return(normalized == null ? str : normalized.toString());
  }

  private static String toSpaces(char c, final String tab, final String eol) {
    if (c == ' ') {
      return(null);
    }
    else if (c == '\t') {
      return(tab);
    }
    else if (c == '\n' || c == '\f' || c == '\r') {
      return (eol);
    }
    else if (c == 0x00A0 || c == 0x2007 || c == 0x202F || c == 0xFEFF) {
      return(" ");
    }
    else if (Character.isWhitespace(c) ) {
      return(" ");
    }

    return(null);
  }

  public static String toSpaces( final String str ) {
    // Default: a tab becomes eight spaces and line breaks are removed, so "a\tb\n" gives "a
    // b".
    return(toSpaces( str, "        ", ""));
  }
}
