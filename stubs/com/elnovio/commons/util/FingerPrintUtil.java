// Replacement for the platform's helper that feeds file contents into a 64-bit fingerprint.
package com.elnovio.commons.util;

import gw.util.fingerprint.FP64;

import java.io.IOException;
import java.io.InputStream;

import net.sf.cotta.TFile;

public class FingerPrintUtil {
  private FingerPrintUtil() {
  }

  /** Extends the fingerprint with every byte of the file, leaving out carriage returns when asked. */
  public static void extendFingerprintFromFile(FP64 fp, TFile file, boolean ignoreCRs) {
    try (InputStream in = file.inputStream()) {
      byte[] buffer = new byte[8192];
      for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
        for (int i = 0; i < n; i++) {
          if (!ignoreCRs || buffer[i] != '\r') {
            fp.extend(buffer[i]);
          }
        }
      }
    } catch (IOException e) {
      throw new RuntimeException("Cannot read " + file.path(), e);
    }
  }
}
