/*
 * Copies the three stack resources into a temporary zip, one entry per file name, and hands the
 * zip to the profiler's zip reader, so tests go through the same read path as a downloaded zip.
 */
package gw.api.profiler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The hand-made stacks in src/test/resources/gw/api/profiler/stacks, zipped and read back by the profiler's stack
 * reader.
 */
final class HandMadeStacks {
  private static final String[] FILES = {"save-claim.json", "view-policy.json", "recalc-batch.json"};

  private HandMadeStacks() {
  }

  static ProfilerDataSource read() throws IOException {
    File zip = File.createTempFile("stacks", ".zip");
    // The file is deleted at JVM exit; each call makes a new one.
    zip.deleteOnExit();
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
      for (String file : FILES) {
        out.putNextEntry(new ZipEntry(file));
        // Resolved relative to this class's package; a missing resource leaves in null, and
        // transferTo then throws NullPointerException.
        try (InputStream in = HandMadeStacks.class.getResourceAsStream("stacks/" + file)) {
          in.transferTo(out);
        }
      }
    }
    return ProfilerStacksDownloaderUploader.readProfilerStacksFromZipFile(zip);
  }
}
