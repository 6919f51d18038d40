// Stand-in for the platform's keys of configuration resources, resolved over the module path.
package com.elnovio.commons.config;

import com.elnovio.modules.ConfigFileAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public enum CommonsConfigResourceKeys {
  REGISTRY_GOSU_XML("registry/gosu.xml"),
  GOSU_TEST_DIR("gtest"),
  GOSU_CLASSES_DIR("gsrc"),
  FIRETESTS_DIR("firetests");

  private final String _path;

  CommonsConfigResourceKeys(String path) {
    _path = path;
  }

  public String getPath() {
    return _path;
  }

  public File getFile() {
    ConfigFileAccess.initIfNecessary();
    return ConfigFileAccess.INSTANCE.get().getFile(_path);
  }

  public ResourceDir getDir() {
    return new ResourceDir(_path);
  }

  public static class ResourceDir extends com.elnovio.modules.file.VirtualDirectory {
    private final String _path;

    ResourceDir(String path) {
      super(new File[0]);
      _path = path;
    }

    /** The directory in every module. */
    @Override
    public File[] getDirectories() {
      return resolve();
    }

    /** The directory in every module. */
    public File[] resolve() {
      ConfigFileAccess.initIfNecessary();
      List<File> dirs = ConfigFileAccess.INSTANCE.get().getDirs(_path);
      return dirs.toArray(new File[dirs.size()]);
    }

    /** The directory of the path in the modules. */
    public static ResourceDir of(String path) {
      return new ResourceDir(path);
    }

    /** The file of the name under the directory, in the module that has it (else in the first module). */
    public File getFile(String name) {
      ConfigFileAccess.initIfNecessary();
      return ConfigFileAccess.INSTANCE.get().getFile(_path + "/" + name);
    }

    public File[] resolveFilesThatExist() {
      List<File> dirs = new ArrayList<File>();
      for (File dir : resolve()) {
        if (dir.exists()) {
          dirs.add(dir);
        }
      }
      return dirs.toArray(new File[dirs.size()]);
    }
  }
}
