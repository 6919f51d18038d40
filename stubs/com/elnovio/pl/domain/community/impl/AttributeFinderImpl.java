// Stand-in for the platform's finder of user attributes: the stand-in server only keeps the one in use.
package com.elnovio.pl.domain.community.impl;

public class AttributeFinderImpl {
  private static AttributeFinderImpl _instance;

  public static void init() {
    _instance = new AttributeFinderImpl();
  }

  public static AttributeFinderImpl getInstance() {
    return _instance;
  }
}
