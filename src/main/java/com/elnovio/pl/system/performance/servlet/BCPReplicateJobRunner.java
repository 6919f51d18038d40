/*
 * Runs a file replication job on the background thread by reading its parameters as raw strings
 * and handing them to a replication entry point that is found by reflection at run time.
 */
package com.elnovio.pl.system.performance.servlet;

import com.elnovio.pl.system.server.Version;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A datagen task which replicates bcp files.
 */
public class BCPReplicateJobRunner extends AbstractDatagenJobRunner {
  /**
   * Parameters absent from the request arrive as null and are passed on unchanged; no check
   * happens here.
   */
  public void run() {
    String srcDirParam = _props.getProperty("srcDir");
    String dbType = _props.getProperty("dbType");
    String additionalBCPDirStr = _props.getProperty("additionalBCPDir");
    String destDirParam = _props.getProperty("destDir");
    String replicationCountParam = _props.getProperty("replicationCount");
    String startingChunkParam = _props.getProperty("startingChunk");
    String replicateUsersParam = _props.getProperty("replicateUsers");
    String compressionMethod = _props.getProperty("compressionMethod");
    try {
      //invoke the BCPReplicateMain via reflection
      Class clazz = Class.forName("com.elnovio.pl.performance.bcp.BCPReplicateMain");
      Object instance = clazz.newInstance();
      Method method = clazz.getMethod("parseParamsAndExecute",
          String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class);
      method.invoke(instance, Version.getAppCode(), dbType, srcDirParam, additionalBCPDirStr, destDirParam, replicationCountParam,
          startingChunkParam, replicateUsersParam, compressionMethod);
    }
    catch (InvocationTargetException e) {
      // The reflective call wraps whatever the target throws, so the cause is recorded to make the
      // job's ERROR page show the real failure.
      setError(e.getCause());
    }
    catch (Exception e) {
      setError(e);
    }
  }
}
