// Stand-in for the platform's contact configuration: the stand-in metadata configures none, so it only keeps whether it is started.
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactConfiguration;
import com.elnovio.pl.system.dependency.PLDependencies;

public class ContactConfigurationImpl implements ContactConfiguration {
  private volatile boolean _started;

  public static void init() {
    PLDependencies.setContactConfiguration(new ContactConfigurationImpl());
  }

  public void start() {
    _started = true;
  }

  public void stop() {
    _started = false;
  }

  public boolean isStarted() {
    return _started;
  }
}
