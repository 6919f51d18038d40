// Stand-in for the platform's product-specific contact handler: the stand-in server only keeps the one in use.
package com.elnovio.pl.domain.contact.impl;

public class ProductSpecificContactHandlerImpl {
  private static ProductSpecificContactHandlerImpl _instance;

  public static void init() {
    _instance = new ProductSpecificContactHandlerImpl();
  }

  public static ProductSpecificContactHandlerImpl getInstance() {
    return _instance;
  }
}
