// Stand-in for the platform's finder of contacts: the stand-in server only keeps the one in use.
package com.elnovio.pl.domain.contact.impl;

public class ContactFinderImpl {
  private static ContactFinderImpl _instance;

  public static void init() {
    _instance = new ContactFinderImpl();
  }

  public static ContactFinderImpl getInstance() {
    return _instance;
  }
}
