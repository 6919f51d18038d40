// Stand-in for the platform's default profiling service of script calls: it keeps no record of them.
package gw.config;

public class DefaultGosuProfilingService {
  public void completed(long startTime, long endTime, String path, String location, int count, long waitTime) {
  }
}
