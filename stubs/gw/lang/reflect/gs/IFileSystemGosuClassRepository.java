// Stand-in for the platform's repository of script class sources held in directories.
package gw.lang.reflect.gs;

import java.io.File;

public interface IFileSystemGosuClassRepository extends IGosuClassRepository {
  /** A source file in one of the directories. */
  interface IFileSystemSourceFileHandle extends ISourceFileHandle {
    /** The directory of the source file. */
    File getParentFile();
  }
}
