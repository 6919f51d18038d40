// Replacement for the platform's helpers on cotta files and directories (listing, trees, contents).
package com.elnovio.commons.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryFilter;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TFileFilter;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;

public class CottaUtil {
  private CottaUtil() {
  }

  /** The directory on the class path that holds the class file, i.e. its package's resources. */
  public static TDirectory getClassResourcePackageAsTDirectory(Class<?> clazz) {
    URL url = clazz.getResource(clazz.getSimpleName() + ".class");
    if (url == null || !"file".equals(url.getProtocol())) {
      throw new IllegalArgumentException("The class " + clazz.getName() + " is not loaded from a directory: " + url);
    }
    try {
      return TFileFactory.dir(new File(url.toURI()).getParentFile());
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException(url.toString(), e);
    }
  }

  /** Every file below the directory, as paths relative to it: a directory's files by name, then its subdirectories. */
  public static List<TPath> treeAsFilePathList(TDirectory dir) throws TIoException {
    List<TPath> result = new ArrayList<TPath>();
    collectTree(dir, TPath.parse("."), result, true);
    return result;
  }

  /** Every directory below the directory, as paths relative to it, each followed by its own subdirectories. */
  public static List<TPath> treeAsDirPathList(TDirectory dir) throws TIoException {
    List<TPath> result = new ArrayList<TPath>();
    collectTree(dir, TPath.parse("."), result, false);
    return result;
  }

  private static void collectTree(TDirectory dir, TPath relative, List<TPath> result, boolean files) throws TIoException {
    if (files) {
      for (TFile file : listFilesSorted(dir, TFileFilter.ALL)) {
        result.add(relative.join(file.name()));
      }
    }
    for (TDirectory sub : listDirsSorted(dir, TDirectoryFilter.ALL)) {
      if (!files) {
        result.add(relative.join(sub.name()));
      }
      collectTree(sub, relative.join(sub.name()), result, files);
    }
  }

  public static TFile[] listFilesSorted(TDirectory dir, TFileFilter filter) throws TIoException {
    TFile[] files = dir.listFiles(filter);
    Arrays.sort(files, Comparator.comparing(TFile::name));
    return files;
  }

  public static TDirectory[] listDirsSorted(TDirectory dir, TDirectoryFilter filter) throws TIoException {
    TDirectory[] dirs = dir.listDirs(filter);
    Arrays.sort(dirs, Comparator.comparing(TDirectory::name));
    return dirs;
  }

  public static List<String> listFileNamesSorted(TDirectory dir, TFileFilter filter) throws TIoException {
    List<String> names = new ArrayList<String>();
    for (TFile file : listFilesSorted(dir, filter)) {
      names.add(file.name());
    }
    return names;
  }

  public static List<String> listDirNamesSorted(TDirectory dir, TDirectoryFilter filter) throws TIoException {
    List<String> names = new ArrayList<String>();
    for (TDirectory sub : listDirsSorted(dir, filter)) {
      names.add(sub.name());
    }
    return names;
  }

  /** True when both files hold the same bytes. */
  public static boolean contentsEqual(TFile file1, TFile file2) throws IOException {
    if (file1.length() != file2.length()) {
      return false;
    }
    try (InputStream in1 = file1.inputStream(); InputStream in2 = file2.inputStream()) {
      for (int b = in1.read(); ; b = in1.read()) {
        if (b != in2.read()) {
          return false;
        }
        if (b < 0) {
          return true;
        }
      }
    }
  }
}
