// Stand-in for the platform's Java RPC web service API (its operations are the platform's; none is called here).
package com.elnovio.pl.system.webservices;

import java.rmi.Remote;

public interface IJavaRpcAPI extends Remote {
}
