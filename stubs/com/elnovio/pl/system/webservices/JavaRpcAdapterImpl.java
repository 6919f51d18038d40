// Stand-in for the platform's implementation of the Java RPC web service API.
package com.elnovio.pl.system.webservices;

public class JavaRpcAdapterImpl implements IJavaRpcAPI {
}
