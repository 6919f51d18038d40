// Replacement for the cotta file library: how an output stream treats an existing file.
package net.sf.cotta.io;

public enum OutputMode {
  /** The file is truncated and written from the start. */
  OVERWRITE
}
