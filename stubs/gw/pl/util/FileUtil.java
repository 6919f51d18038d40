// Stand-in for the platform's gw.pl.util.FileUtil: file helpers that write text as UTF-8.
package gw.pl.util;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.charset.StandardCharsets;

public final class FileUtil {
  private FileUtil() {
  }

  /** A new empty directory in the temporary directory, its name starting with the prefix. */
  public static File createTempDir(String prefix) throws IOException {
    return java.nio.file.Files.createTempDirectory(prefix).toFile();
  }

  public static Writer getFileWriter(String path) throws FileNotFoundException {
    return getFileWriter(new File(path));
  }

  public static Writer getFileWriter(File file) throws FileNotFoundException {
    return new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
  }

  /** Replaces the file's content with the text. */
  public static void write(File file, String content) throws IOException {
    try (Writer writer = getFileWriter(file)) {
      writer.write(content);
    }
  }

  /** Replaces the file's content with the bytes of the stream. */
  public static void copyBinaryFile(InputStream in, File file) throws IOException {
    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  public static Reader getFileReader(String path) throws IOException {
    return new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8);
  }

  public static boolean isFile(File file) {
    return file.isFile();
  }

  public static Reader getFileReader(File file) throws java.io.FileNotFoundException {
    return new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
  }

  /** The whole text the URL answers, read as UTF-8. */
  public static String getContent(java.net.URL url) throws IOException {
    try (InputStream in = url.openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /** A directory of the name under dir that does not exist yet: the name itself, else name_1, name_2, ... */
  public static File getUniqueDir(String dir, String name) {
    File unique = new File(dir, name);
    for (int i = 1; unique.exists(); i++) {
      unique = new File(dir, name + "_" + i);
    }
    return unique;
  }

  /** The whole text of the file. */
  public static String getContent(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /** The whole text of the platform file, read as UTF-8. */
  public static String getContent(gw.fs.IFile file) throws IOException {
    try (InputStream in = file.openInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /** Runs the block on each line of the platform file (UTF-8) until it returns false or the lines end. */
  /** Runs the block on each line of the file. */
  public static void readLines(File file, com.elnovio.commons.io.LineBlock block) throws IOException {
    try (java.io.BufferedReader reader = new java.io.BufferedReader(new InputStreamReader(new java.io.FileInputStream(file), StandardCharsets.UTF_8))) {
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        block.run(line);
      }
    }
  }

  public static void readLines(gw.fs.IFile file, gw.pl.io.LineBlock block) throws IOException {
    try (java.io.BufferedReader reader = new java.io.BufferedReader(new InputStreamReader(file.openInputStream(), StandardCharsets.UTF_8))) {
      for (String line = reader.readLine(); line != null && block.run(line); line = reader.readLine()) {
      }
    }
  }

  public static String readFile(File file) throws IOException {
    return readFile(file.getPath());
  }

  /** The file's name without its last extension. */
  public static String getNameWithoutExt(File file) {
    String name = file.getName();
    return name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
  }

  public static String readFile(String path) throws IOException {
    return getContent(new File(path));
  }

  /** The resource at the given path, relative to the class path root, as the class's loader finds it. */
  public static InputStream getFileStream(Class<?> clazz, String resourcePath) {
    InputStream in = clazz.getClassLoader().getResourceAsStream(resourcePath);
    if (in == null) {
      throw new IllegalArgumentException("No resource " + resourcePath);
    }
    return in;
  }

  /** Deletes the directory with everything in it; true when it is gone. */
  public static boolean deleteDirectoryRecursively(File dir) {
    File[] children = dir.listFiles();
    if (children != null) {
      for (File child : children) {
        if (child.isDirectory()) {
          deleteDirectoryRecursively(child);
        } else {
          child.delete();
        }
      }
    }
    return dir.delete() || !dir.exists();
  }

  /** Copies the directory with everything in it to a new temporary directory of the same name and returns the copy. */
  public static File copyIDirectoryToTempFile(gw.fs.IDirectory dir) throws IOException {
    File copy = new File(java.nio.file.Files.createTempDirectory("module").toFile(), dir.getName());
    java.nio.file.Path source = dir.toJavaFile().toPath();
    try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(source)) {
      for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) paths::iterator) {
        java.nio.file.Path target = copy.toPath().resolve(source.relativize(path).toString());
        if (java.nio.file.Files.isDirectory(path)) {
          java.nio.file.Files.createDirectories(target);
        } else {
          java.nio.file.Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    return copy;
  }

  /** Lets the owner write the file. */
  public static void makeWritable(File file) {
    file.setWritable(true);
  }

  public static void copyFile(File from, File to) throws IOException {
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** Copies the directory with everything in it to the destination directory (a failure is unchecked). */
  public static void copyDirectory(File from, File to) {
    to.mkdirs();
    File[] children = from.listFiles();
    if (children != null) {
      for (File child : children) {
        if (child.isDirectory()) {
          copyDirectory(child, new File(to, child.getName()));
        } else {
          try {
            copyFile(child, new File(to, child.getName()));
          } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
          }
        }
      }
    }
  }

  /** Writes all the text of the reader to the file, as UTF-8. */
  public static void copyToFile(java.io.Reader reader, File file) throws IOException {
    try (Writer writer = getFileWriter(file)) {
      reader.transferTo(writer);
    }
  }
}
