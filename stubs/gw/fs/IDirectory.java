// Stand-in for the platform's directory.
package gw.fs;

public interface IDirectory extends IResource {
  IDirectory dir(String relativePath);

  IFile file(String path);

  IFile[] listFiles();

  IDirectory[] listDirs();
}
