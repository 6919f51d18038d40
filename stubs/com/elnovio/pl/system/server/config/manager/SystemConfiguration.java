// Stand-in for the platform's system configuration.
package com.elnovio.pl.system.server.config.manager;

public interface SystemConfiguration {
  void setLogErrors(boolean logErrors);

  void start() throws Exception;

  void stop() throws Exception;
}
