package com.elnovio.testharness.assertion;

import entity.KeyableBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The assert for an archived graph
 */
public abstract class ArchivedGraphAssert<T> extends BaseAssert<T, ArchivedGraphAssert<T>> {
  /**
   * Base for asserts over a whole archived graph, whatever its stored form T.
   */
  protected ArchivedGraphAssert(T actual) {
    super(actual);
  }

  /**
   * Look for the bean in archive via its public id.  The search has to get all information out
   * of the given bean before it is able to find it in the archive accessor.  The search is snap shotish
   * in nature, that is, all field of the bean are snapped at the time of assert.  So the bean can be freed after this method returns.
   * @param bean the bean to search for
   * @return the ArchivedEntityAssert
   */
  public abstract ArchivedEntityAssert containsBean(KeyableBean bean);

  /**
   * Checks every bean before failing, so a single failure lists all missing beans followed by the
   * archive description.
   */
  public ArchivedGraphAssert<T> containsBeans(Collection<KeyableBean> beans) {
    List<KeyableBean> notFound = new ArrayList<KeyableBean>(beans.size());
    for (KeyableBean bean : beans) {
      if (!foundInArchive(bean)) {
        notFound.add(bean);
      }
    }
    if (!notFound.isEmpty()) {
      failIfCustomMessageIsSet();
      StringBuilder buffer = new StringBuilder("Cannot find the following beans in archive\n");
      for (KeyableBean bean : notFound) {
        buffer.append(bean).append("\n");
      }
      buffer.append(describeActual());
      throw fail(buffer.toString());
    }
    return self();
  }

  /**
   * Text appended to failure messages to show what the archive contained.
   */
  protected abstract String describeActual();

  /**
   * Must not fail the assertion itself; containsBeans collects every miss first.
   */
  protected abstract boolean foundInArchive(KeyableBean bean);
}
