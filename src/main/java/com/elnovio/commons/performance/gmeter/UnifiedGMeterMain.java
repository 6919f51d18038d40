/*
 * Command-line entry point that runs the GMeter test suite through JUnit's text runner while the
 * suite writes GTL output to a file. It initializes GMeterDependencies, parses the arguments into
 * a job configuration, and publishes it. It then opens a SynchronizedFileWriter on the GTL path,
 * registers it as the GTL writer, and runs the suite. The file goes to the temporary result
 * directory when one is configured, otherwise to the result directory. Afterwards it copies the
 * file to the result directory when the two paths differ. Any exception sets exit status 1.
 */
package com.elnovio.commons.performance.gmeter;

import gw.pl.util.FileUtil;
import gw.pl.util.ServletProperties;

import java.io.File;
import java.io.Writer;

import junit.framework.TestResult;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.system.FileSystem;

import org.apache.commons.cli.ParseException;

public class UnifiedGMeterMain extends TestRunner
{
  UnifiedGMeterMain()
  {
  }

  public static void main(String[] args) {
    int EXIT_SUCCESS = 0;
    int EXIT_FAILURE = 1;
    int exitStatus = EXIT_SUCCESS;
    final UnifiedGMeterMain gMeterMain = new UnifiedGMeterMain();
    GMeterDependencies.init();

    try {
      PerfJobConfigurationImpl jobConfiguration = gMeterMain.populate(args);
      GMeterDependencies.setJobConfiguration(jobConfiguration);
      ServletProperties.setWebappContextRootDir(new File(GMeterDependencies.getProductWarDir()));

      TestSuite testSuite = GMeterTestCase.constructTestSuite();

      String resultDir = jobConfiguration.getResultDir();
      String tempResultDir = jobConfiguration.getTempResultDir();
      // When no temporary directory is set, both paths below are the same string and
      // copyResultFiles skips the copy.
      String immediateResultDir = tempResultDir != null ? tempResultDir : resultDir;
      String scriptName = GMeterDependencies.getScriptName();
      String gtlFileName = GMeterUtil.getTargetGTLFileName(
          jobConfiguration.getServerHostName(), jobConfiguration.getServerPort(),
          scriptName);
      String gtlFilePath = immediateResultDir + File.separator + gtlFileName;
      String gtlResultLocation = resultDir + File.separator + gtlFileName;
      try {
        // try-with-resources closes the writer before the outer finally runs, so the copy reads a
        // closed file.
        try (Writer gtlWriter = new SynchronizedFileWriter(FileUtil.getFileWriter(gtlFilePath))) {
          GMeterDependencies.setGtlWriter(gtlWriter);
          TestResult result = gMeterMain.doRun(testSuite, false);
          // Only errorCount is checked; failures that JUnit counts separately do not raise this
          // exception.
          if (result.errorCount() > 0) {
            throw new RuntimeException("There were " + result.errorCount() + " errors");
          }
        }
      } finally {
        //copy result files to final destination if a tmpResultDir was specified
        gMeterMain.copyResultFiles(gtlResultLocation, gtlFilePath);
      }
    } catch (Exception e) {
      exitStatus = EXIT_FAILURE;
      e.printStackTrace();
    }

    // System.exit ends the JVM with the status even if the run left other threads running.
    System.exit(exitStatus);
  }

  void copyResultFiles(String dst, String src) throws TIoException {
    FileSystem fs = GMeterDependencies.getFileSystem();
    // The check compares the path strings; equal strings mean the file is already at its
    // destination.
    if(!src.equals(dst)) {
      TFile file = new TFile(new TFileFactory(fs), TPath.parse(src));
      file.copyTo(new TFile(new TFileFactory(fs), TPath.parse(dst)));
    }
  }

  public PerfJobConfigurationImpl populate(String[] line)
      throws TIoException, ParseException {
    return new PerfOptions().constructOptions(line);
  }
}
