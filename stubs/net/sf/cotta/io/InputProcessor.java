// Replacement for the cotta file library: a callback that reads an opened file.
package net.sf.cotta.io;

import java.io.IOException;

public interface InputProcessor {
  void process(InputManager inputManager) throws IOException;
}
