// Stand-in for the platform's resource helpers over the platform file system.
package com.elnovio.commons.file;

import gw.config.CommonServices;
import gw.fs.IDirectory;
import gw.fs.IFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class IResourceUtil {
  /** The resource of the class (looked up like Class.getResource) as a file; null when there is none. */
  public static IFile getClassResourceAsIFile(Class cls, String name) {
    URL url = cls.getResource(name);
    if (url == null) {
      return null;
    }
    IDirectory dir = CommonServices.getFileSystem().getIDirectory(parentUrl(url));
    return dir.file(name.substring(name.lastIndexOf('/') + 1));
  }

  /** The directories of the platform file system. */
  public static List<IDirectory> toIDirectories(File[] dirs) {
    List<IDirectory> result = new ArrayList<IDirectory>();
    for (File dir : dirs) {
      result.add(CommonServices.getFileSystem().getIDirectory(dir));
    }
    return result;
  }

  private static URL parentUrl(URL url) {
    try {
      String s = url.toString();
      return new URL(s.substring(0, s.lastIndexOf('/')));
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }
}
