/*
 * Tells whether two existing files hold the same content by building an FP64 fingerprint of each
 * through FingerPrintUtil and comparing the two with equals. filesEqual also requires equal names,
 * and both methods throw IllegalArgumentException for a missing file.
 */
package com.elnovio.commons.io;

import com.elnovio.commons.util.FingerPrintUtil;

import gw.pl.util.SuffixTextFileFilter;
import gw.util.fingerprint.FP64;

import net.sf.cotta.TFile;

public class FileCompareUtil {
  public static boolean filesEqual(TFile file1, TFile file2) {
    if (!file1.name().equals(file2.name())) {
      throw new IllegalArgumentException("files must have same name, file 1 was: " + file1.name() + " and file 2 was:" + file2.name());
    }
    verifyFileExists(file1);
    verifyFileExists(file2);

    // The carriage-return choice comes from file1's suffix alone and is reused for file2, so both
    // fingerprints are built the same way.
    boolean ignoreCRs = SuffixTextFileFilter.DEFAULT_INSTANCE.accept(file1);

    FP64 fp1 = new FP64();
    FingerPrintUtil.extendFingerprintFromFile(fp1, file1, ignoreCRs);

    FP64 fp2 = new FP64();
    FingerPrintUtil.extendFingerprintFromFile(fp2, file2, ignoreCRs);

    return fp1.equals(fp2);
  }

  public static boolean filesEqualIgnoreName(TFile file1, TFile file2) {
    verifyFileExists(file1);
    verifyFileExists(file2);

    boolean ignoreCRs = SuffixTextFileFilter.DEFAULT_INSTANCE.accept(file1);

    FP64 fp1 = new FP64();
    FingerPrintUtil.extendFingerprintFromFile(fp1, file1, ignoreCRs);

    FP64 fp2 = new FP64();
    FingerPrintUtil.extendFingerprintFromFile(fp2, file2, ignoreCRs);

    return fp1.equals(fp2);
  }

  private static void verifyFileExists(TFile file) {
    if (!file.exists()) {
      throw new IllegalArgumentException("file " + file.path() + " does not exist");
    }
  }
}
