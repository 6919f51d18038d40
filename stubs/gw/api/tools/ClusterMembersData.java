// Stand-in for the platform's view of this cluster member: its host name and server roles.
package gw.api.tools;

import com.elnovio.commons.system.HostName;
import com.elnovio.pl.system.dependency.PLDependencies;

public class ClusterMembersData {
  public String getHostName() {
    return HostName.getLocalHostname();
  }

  public String getServerRolesAsString() {
    return String.join(", ", new java.util.TreeSet<String>(PLDependencies.getEnvironment().getServerRoles()));
  }
}
