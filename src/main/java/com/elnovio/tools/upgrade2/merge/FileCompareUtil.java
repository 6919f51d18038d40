/*
 * Decides whether two same-named files hold identical content by fingerprinting each and comparing
 * the fingerprints; differing names or a missing file raise IllegalArgumentException instead of
 * returning false.
 */
package com.elnovio.tools.upgrade2.merge;

import com.elnovio.commons.util.FingerPrintUtil;
import com.elnovio.commons.util.SuffixTextFileFilter;

import gw.util.fingerprint.FP64;

import net.sf.cotta.TFile;

public class FileCompareUtil {

  public static boolean filesEqual(TFile file1, TFile file2) {
    if (!file1.name().equals(file2.name())) {
      throw new IllegalArgumentException("files must have same name, file 1 was: " + file1.name() + " and file 2 was:" + file2.name());
    }

    verifyFileExists(file1);
    verifyFileExists(file2);

    // The first file's suffix decides whether carriage returns are ignored, and both files use
    // that choice so their fingerprints stay comparable.
    boolean ignoreCRs = SuffixTextFileFilter.DEFAULT_INSTANCE.accept(file1);
    FP64 fp1 = new FP64();
    FingerPrintUtil.extendFingerprintFromFile(fp1, file1, ignoreCRs);

    FP64 fp2 = new FP64();
    FingerPrintUtil.extendFingerprintFromFile(fp2, file2, ignoreCRs);
    return fp1.equals(fp2);
  }

  private static void verifyFileExists(TFile file) {
    if (! file.exists()) {
      throw new IllegalArgumentException("file " + file.path() + " does not exist");
    }
  }


}
