// Replacement for the cotta file library: a callback given each line of a file, without its terminator.
package net.sf.cotta.io;

public interface LineProcessor {
  void process(String line);
}
