// Stand-in for the platform's system tools web service: reads and sets the run level of the server (InitTab).
package gw.api.webservice.systemTools;

import com.elnovio.pl.system.server.InitTab;

import gw.api.webservice.exception.ServerStateException;
import gw.pl.exception.GWLifecycleException;

public class SystemToolsImpl {
  public SystemRunlevel getRunlevel() {
    return SystemRunlevel.of(InitTab.getInstance().getRunLevel());
  }

  public void setRunlevel(SystemRunlevel runlevel) throws ServerStateException {
    try {
      InitTab.getInstance().setRunLevel(runlevel.getRunlevel());
    } catch (GWLifecycleException e) {
      ServerStateException fault = new ServerStateException("Cannot go to run level " + runlevel + ": " + e.getMessage());
      fault.initCause(e);
      throw fault;
    }
  }
}
