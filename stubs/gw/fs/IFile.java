// Stand-in for the platform's file.
package gw.fs;

import java.io.IOException;
import java.io.InputStream;

public interface IFile extends IResource {
  InputStream openInputStream() throws IOException;
}
