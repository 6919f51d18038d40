// Stand-in for the platform's base of uploaded web files: the resources are released once.
package com.elnovio.pl.web.document;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractMarkWebFile {
  private boolean _released;

  public abstract InputStream getInputStream() throws IOException;

  public abstract String getName();

  public abstract String getMIMEType();

  public abstract long getSize();

  protected abstract void actuallyReleaseResources();

  public void releaseResources() {
    if (!_released) {
      _released = true;
      actuallyReleaseResources();
    }
  }
}
