// Stand-in for the platform's source file handle of a script class.
package gw.lang.reflect.gs;

import gw.fs.IFile;

public interface ISourceFileHandle {
  IFile getFile();
}
