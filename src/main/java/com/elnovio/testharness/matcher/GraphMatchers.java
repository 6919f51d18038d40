/*
 * Builds a Matcher that accepts a TableInfo whose entity type equals the type held by the given
 * cache, and describes itself by that type's name.
 */
package com.elnovio.testharness.matcher;

import com.elnovio.commons.metadata.types.IEntityTypeCache;
import com.elnovio.pl.domain.archiving.TableInfo;
import com.elnovio.testharness.assertion.Matcher;

import gw.entity.IEntityType;

public class GraphMatchers {

  public static Matcher tableFor(final IEntityTypeCache typeCache) {
    // The type is resolved from the cache once, when the matcher is created, not on every
    // evaluation.
    final IEntityType type = typeCache.get();

    return new Matcher() {
      public boolean evaluate(Object item) {
        // Items that are not TableInfo fail the cast with ClassCastException instead of simply not
        // matching.
        TableInfo table = (TableInfo) item;
        return type.equals(table.getEntityType());
      }

      public StringBuilder describe(StringBuilder buffer) {
        return buffer.append("table for type <").append(type.getName()).append(">");
      }
    };
  }
}
