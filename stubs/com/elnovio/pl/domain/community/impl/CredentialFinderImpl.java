// Stand-in for the platform's finder of credentials: the stand-in server only keeps the one in use.
package com.elnovio.pl.domain.community.impl;

public class CredentialFinderImpl {
  private static CredentialFinderImpl _instance;

  public static void init() {
    _instance = new CredentialFinderImpl();
  }

  public static CredentialFinderImpl getInstance() {
    return _instance;
  }
}
