// Stand-in for the platform's id of a batch process run.
package gw.api.tools;

public class ProcessID {
  private final int _pid;

  public ProcessID(int pid) {
    _pid = pid;
  }

  public ProcessID(long pid) {
    this(Math.toIntExact(pid));
  }

  public int getPid() {
    return _pid;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ProcessID && ((ProcessID) o)._pid == _pid;
  }

  @Override
  public int hashCode() {
    return _pid;
  }
}
