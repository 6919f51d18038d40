// Stand-in for the platform's loader of page configuration (PCF) files.
package com.elnovio.pl.web.config.loader;

public interface PCFFileLoader {
  CompiledPCFMap getCompiledPCFMap();
}
