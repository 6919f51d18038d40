/*
 * Builds a PCF service backed by a TestPCFFileLoader, fed either raw bytes with a file name or
 * resources, and registers it through configureAndRegisterAsDependency.
 */
package com.elnovio.pl.web.config.service;

import com.elnovio.pl.web.config.loader.PCFFileLoader;
import com.elnovio.pl.web.config.loader.TestPCFFileLoader;

import gw.fs.IResource;

public class TestPCFServiceImpl extends PCFServiceImpl {
  private final String _packageName;

  /**
   * Private, so instances come only from the init methods, which also register them.
   */
  private TestPCFServiceImpl(String packageName, PCFFileLoader pcfFileLoader) {
    super(pcfFileLoader);
    // A null package name falls back to pcf, which getCodePackage then reports.
    _packageName = packageName != null ? packageName : "pcf";    
  }
  
  public static void init(byte[] rawPCF, String rawXMLFileName, String packageName) {
    PCFServiceImpl pcfService = new TestPCFServiceImpl(packageName, new TestPCFFileLoader(rawPCF, rawXMLFileName));
    configureAndRegisterAsDependency(pcfService);
  }

  public static void init(IResource[] iResource, String packageName) {
    PCFServiceImpl pcfService = new TestPCFServiceImpl(packageName, new TestPCFFileLoader(iResource));
    configureAndRegisterAsDependency(pcfService);
  }

  public String getCodePackage() {
    return _packageName;
  }
}
