/*
 * Registers through PLDependencies a product-specific contact handler that does nothing: no extra
 * update events and no related contacts. The protected constructor leaves creation to init or
 * subclasses, which can pass their own instance to init(instance).
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ProductSpecificContactHandler;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Contact;

import org.apache.commons.collections.IteratorUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ProductSpecificContactHandlerMock implements ProductSpecificContactHandler
{
  public static void init()
  {
    init(new ProductSpecificContactHandlerMock());
  }

  public static void init(ProductSpecificContactHandlerMock instance)
  {
    PLDependencies.setProductSpecificContactHandler(instance);
  }

  protected ProductSpecificContactHandlerMock()
  {
  }

  public List generateAdditionalUpdateEvents(Contact contact)
  {
    return Collections.EMPTY_LIST;
  }

  public Iterator iterateRelatedContactGraph(Contact contact)
  {
    // An empty iterator means no related contacts are reported for any contact.
    return IteratorUtils.EMPTY_ITERATOR;
  }

}
