// Replacement for the cotta file library: a callback that writes an opened file.
package net.sf.cotta.io;

import java.io.IOException;

public interface OutputProcessor {
  void process(OutputManager outputManager) throws IOException;
}
