/*
 * Turns one script, or a suite of weighted scripts, into per-script test configurations that share
 * one job configuration. For a suite, constructPerfTestConfigForLoadTest reads the file through
 * cotta and has LoadSuiteFileParser split it into LoadScript entries. getWeightsForScripts then
 * divides the thread total among the script names in proportion to their weights. Each name
 * becomes one configuration with its thread share and the user delay, and the shares must add back
 * up to the requested total.
 */
package com.elnovio.commons.performance.gmeter;

import com.elnovio.commons.performance.gmeter.LoadSuiteFileParser.LoadScript;
import gw.pl.util.StaticInt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.io.InputManager;
import net.sf.cotta.io.InputProcessor;

public class PerfTestConfigFactory {

  /**
   * Every weight must be at least 1, and there can be no more entries than threads, or it throws
   * IllegalArgumentException. Example: weights 1 and 2 over 4 threads give targets 1/3 and 2/3.
   * Each script first gets one thread. Then test1 at 1/4 < 1/3 and test2 at 1/4 < 2/3 each get one
   * more, ending at 2 and 2.
   */
  static Map<String, Integer> getWeightsForScripts(int totalNumThreads, LoadScript[] testsInSuite) {

    int sumOfInitialWeights = 0;
    int testInSuite = testsInSuite.length;
    for (int i = 0; i < testInSuite; i++) {
      LoadScript loadScript = testsInSuite[i];
      int percentage = loadScript.getPercentage();
      sumOfInitialWeights += percentage;
      if (percentage <= 0) {
        throw new IllegalArgumentException("Weights must be at least 1.");
      }
    }

    // Counts array entries, so a name listed twice counts twice here even though it ends with one
    // share.
    if (testInSuite > totalNumThreads) {
      throw new IllegalArgumentException("More tests than threads available.");
    }

    // Get each script's originally desired weighting
    Map<String, Float> scriptNameToTargetRatio = new HashMap<String, Float>();
    for (int i = 0; i < testsInSuite.length; i++) {
      LoadScript loadScript = testsInSuite[i];
      int percentage = loadScript.getPercentage();
      float targetRatio = ((float) percentage) / sumOfInitialWeights;
      Float previousRatio = scriptNameToTargetRatio.get(loadScript.getScriptName());
      if (previousRatio != null) {
        // Entries with the same name add their ratios, so two weight-1 lines out of a total of 3
        // target 2/3.
        targetRatio += previousRatio;
      }
      scriptNameToTargetRatio.put(loadScript.getScriptName(), targetRatio);
    }

    // Hand out threads round-robin, one per script at least, until each reaches its target ratio
    Map<String, Integer> scriptToWeight = new HashMap<String, Integer>();
    int counter = 0;
    // i counts threads handed out and grows only when a thread is given, while counter steps
    // cyclically through the entries on every visit.
    for (int i = 0; i < totalNumThreads;) {
      LoadScript script = testsInSuite[counter++ % testsInSuite.length];
      String name = script.getScriptName();
      Integer val = scriptToWeight.get(name);
      if (val == null) {
        val = StaticInt.get(0);
      }
      int currentValue = val;
      // A name's first visit gets a thread whatever its ratio, which gives each name a floor of
      // one.
      if (currentValue == 0) {
        currentValue++;
        i++;
      } else {
        // Measured against the final total, not against the threads handed out so far.
        float currentRatio = ((float) currentValue) / totalNumThreads;
        Float targetRatio = scriptNameToTargetRatio.get(name);
        if (currentRatio < targetRatio) {
          currentValue++;
          i++;
        }
      }
      scriptToWeight.put(name, StaticInt.get(currentValue));
    }

    return scriptToWeight;
  }

  static List<PerfTestConfigurationImpl> constructPerfTestConfigForIndividualTest(final String testFileName, final PerfJobConfigurationImpl pjConfig, final int numThreads, final int minThreadNum) throws TIoException {
    List<PerfTestConfigurationImpl> results = new ArrayList<PerfTestConfigurationImpl>();
    // All numThreads go to the one script, with a user delay of 0.
    results.add(new PerfTestConfigurationImpl(pjConfig, testFileName, numThreads, minThreadNum, 0));
    return results;
  }

  static List<PerfTestConfigurationImpl> constructPerfTestConfigForLoadTest(final TFile suiteFile, final PerfJobConfigurationImpl pjConfig, final int userDelay, final int numThreads, final int minThreadNumber) throws TIoException {
    final List<PerfTestConfigurationImpl> results = new ArrayList<PerfTestConfigurationImpl>();
    // Parsing and weighting run inside the read callback, so their exceptions come out of
    // suiteFile.read. results is filled before read returns.
    suiteFile.read(new InputProcessor() {
      public void process(InputManager inputManager) throws IOException {
        LoadScript[] testsInSuite = LoadSuiteFileParser.getTestsInSuite(inputManager.bufferedReader());
        // Without this check, the round robin would take a modulo by zero.
        if (testsInSuite.length == 0) {
          throw new IllegalArgumentException("Must be at least one test in a suite");
        }

        Map<String, Integer> scriptToWeight = getWeightsForScripts(numThreads, testsInSuite);

        int numThreadsFound = 0;
        for (LoadScript loadScript : testsInSuite) {
          // Uses remove rather than get, so a later line with the same name finds null and adds no
          // second configuration.
          Integer threadsForScript = scriptToWeight.remove(loadScript.getScriptName());
          if (threadsForScript == null) {
            continue;
          }
          numThreadsFound += threadsForScript;
          results.add(new PerfTestConfigurationImpl(pjConfig, loadScript.getScriptName(), threadsForScript, minThreadNumber, userDelay));
        }

        // A repeated script name gets all its threads at its first line.
        if (numThreadsFound != numThreads) {
          throw new IllegalStateException("Number of threads total do not add up to number of weighted tests to run.");
        }
      }
    });
    return results;
  }
}
