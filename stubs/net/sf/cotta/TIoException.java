// Replacement for the cotta file library: an I/O failure on a path.
package net.sf.cotta;

import java.io.IOException;

public class TIoException extends IOException {
  public TIoException(TPath path, String message) {
    super(message + ": " + path);
  }

  public TIoException(TPath path, String message, Throwable cause) {
    super(message + ": " + path, cause);
  }
}
