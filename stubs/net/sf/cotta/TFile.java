// Replacement for the cotta file library: a file at a path on a file system, read and written whole or through callbacks.
package net.sf.cotta;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import net.sf.cotta.io.InputManager;
import net.sf.cotta.io.InputProcessor;
import net.sf.cotta.io.LineProcessor;
import net.sf.cotta.io.OutputManager;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.io.OutputProcessor;
import net.sf.cotta.system.FileSystem;

public class TFile extends TEntry {
  public TFile(TFileFactory factory, TPath path) {
    super(factory, path);
  }

  public TFile(FileSystem fileSystem, TPath path) {
    this(new TFileFactory(fileSystem), path);
  }

  /** The name without its last extension: "a.b.txt" gives "a.b". */
  public String basename() {
    String name = name();
    int dot = name.lastIndexOf('.');
    return dot <= 0 ? name : name.substring(0, dot);
  }

  public boolean exists() {
    return fs().fileExists(_path);
  }

  public long length() {
    return fs().fileLength(_path);
  }

  /** Creates the empty file; it must not exist yet. */
  public TFile create() throws TIoException {
    fs().createFile(_path);
    return this;
  }

  /** Creates the file, and its missing directories, unless it exists. */
  public TFile ensureExists() throws TIoException {
    if (!exists()) {
      parent().ensureExists();
      create();
    }
    return this;
  }

  public void delete() throws TIoException {
    fs().deleteFile(_path);
  }

  public InputStream inputStream() throws TIoException {
    return fs().createInputStream(_path);
  }

  /** Opens the file for writing from the start, creating missing parent directories. */
  public OutputStream outputStream() throws TIoException {
    parent().ensureExists();
    return fs().createOutputStream(_path, OutputMode.OVERWRITE);
  }

  public void read(InputProcessor processor) throws TIoException {
    try {
      new InputManager(inputStream()).open(processor);
    } catch (TIoException e) {
      throw e;
    } catch (IOException e) {
      throw new TIoException(_path, "error reading", e);
    }
  }

  /** Hands each line to the processor; the last line counts even without a line terminator. */
  public void read(final LineProcessor processor) throws TIoException {
    read(new InputProcessor() {
      public void process(InputManager inputManager) throws IOException {
        BufferedReader reader = inputManager.bufferedReader();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
          processor.process(line);
        }
      }
    });
  }

  public void write(OutputProcessor processor) throws TIoException {
    try {
      new OutputManager(outputStream()).open(processor);
    } catch (TIoException e) {
      throw e;
    } catch (IOException e) {
      throw new TIoException(_path, "error writing", e);
    }
  }

  /** The whole content as UTF-8 text. */
  public String load() throws TIoException {
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    copy(this, content);
    return new String(content.toByteArray(), StandardCharsets.UTF_8);
  }

  /** Replaces the content with the text in UTF-8. */
  public void save(String content) throws TIoException {
    OutputStream out = outputStream();
    try {
      try {
        out.write(content.getBytes(StandardCharsets.UTF_8));
      } finally {
        out.close();
      }
    } catch (IOException e) {
      throw new TIoException(_path, "error writing", e);
    }
  }

  /** Copies the content over the target, which may be on another file system; its directories are created. */
  public void copyTo(TFile target) throws TIoException {
    if (!exists()) {
      throw new TIoException(_path, "file to copy does not exist");
    }
    OutputStream out = target.outputStream();
    try {
      try {
        copy(this, out);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      throw new TIoException(target._path, "error writing", e);
    }
  }

  private static void copy(TFile source, OutputStream out) throws TIoException {
    InputStream in = source.inputStream();
    try {
      try {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
          out.write(buffer, 0, n);
        }
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new TIoException(source._path, "error copying", e);
    }
  }
}
