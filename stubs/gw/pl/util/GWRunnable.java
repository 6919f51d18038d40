// Stand-in for the platform's unit of work that may throw.
package gw.pl.util;

public interface GWRunnable {
  void run() throws Exception;
}
