// Stand-in for the platform's script path entry: a root directory and its source directories.
package gw.lang.init;

import gw.fs.IDirectory;

import java.util.List;

public class GosuPathEntry {
  private final IDirectory _root;
  private final List<IDirectory> _sources;

  public GosuPathEntry(IDirectory root, List<IDirectory> sources) {
    _root = root;
    _sources = sources;
  }

  public IDirectory getRoot() {
    return _root;
  }

  public List<IDirectory> getSources() {
    return _sources;
  }
}
