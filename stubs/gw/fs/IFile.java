// Stand-in for the platform's file.
package gw.fs;

import java.io.IOException;
import java.io.InputStream;

public interface IFile extends IResource {
  InputStream openInputStream() throws IOException;

  /** The part of the name after its last dot, or "" when it has none. */
  default String getExtension() {
    String name = getName();
    return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
  }
}
