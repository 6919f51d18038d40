/*
 * Builds a PCF loader whose only directory is the given one, wrapped in a one-entry
 * VirtualDirectory, and has create call the inherited verifyDirsExist before handing it out.
 */
package com.elnovio.pl.web.config.loader;

import com.elnovio.modules.file.VirtualDirectory;

import java.io.File;

/**
 *  A test PCF loader for the production server.
 */
public class TestProductionPCFFileLoader extends NewPCFFileLoader {

  private final VirtualDirectory _pcfDir;


  public static TestProductionPCFFileLoader create(File pcfDir) {
    TestProductionPCFFileLoader loader = new TestProductionPCFFileLoader(pcfDir);
    loader.verifyDirsExist();
    return loader;
  }

  private TestProductionPCFFileLoader(File pcfDir) {
    _pcfDir = new VirtualDirectory(new File[]{pcfDir});
  }

  public VirtualDirectory getPcfDirs() {
    return _pcfDir;
  }
}
