// Stand-in for the platform's constraints on the arrays of entity types; the stand-in metadata has none.
package com.elnovio.commons.metadata.arrayconstraint;

import java.util.Collections;
import java.util.Iterator;

public class ArrayConstraints {
  public Iterator getArrayConstraints(String entityName) {
    return Collections.emptyIterator();
  }
}
