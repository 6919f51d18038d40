// Stand-in for the platform's dependency that is started and stopped with the server.
package com.elnovio.pl.system.dependency;

public interface Startable {
  void start() throws Exception;

  void stop() throws Exception;
}
