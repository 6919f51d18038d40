/*
 * Builds IPerfAPI clients for a web service on either a remote or a driving application server,
 * whose base URLs come from system properties. getPerfAPI points a WsdlConfig at the chosen server
 * and constructs the PerfAPI service type by name through Gosu reflection. It then returns an
 * adapter whose methods each look up the matching service method by name and parameter types and
 * invoke it on that instance.
 */
package gw.perfaction;

import gw.lang.parser.GosuParserTypes;
import gw.lang.reflect.IType;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.TypeSystem;
import gw.xml.ws.WsdlConfig;

import java.net.URI;
import java.net.URISyntaxException;

public class PerfAPIUtil {

  public static final String GW_DRIVING_APP_SERVER = "gw.perfaction.PerfAPIUtl.drivingAppServer";

  public static final String GW_REMOTE_APP_SERVER = "gw.perfaction.PerfAPIUtl.remoteAppServer";

  private static final String PERF_API_TYPENAME =
      "wsi.local.gw.perfaction.platform.wsi.perfapi.PerfAPI";

  private static final String ADDRESS_PROPNAME =
      "ADDRESS";

  private PerfAPIUtil() {}

  /**
   * Any failure while building the client, including a bad URI or a reflection error, is rethrown
   * as an unchecked exception with the cause attached.
   */
  public static IPerfAPI getRemotePerfAPI() {
    IPerfAPI perfAPI = null;
    try {
      perfAPI = getPerfAPI(getRemoteServer());
    } catch (Throwable e) {
      throw new RuntimeException("Could not get remote perfAPI", e);
    }
    return perfAPI;
  }

  public static IPerfAPI getDrivingPerfAPI() {
    IPerfAPI perfAPI = null;
    try {
      perfAPI = getPerfAPI(getDrivingServer());
    } catch (Throwable e) {
      throw new RuntimeException("Could not get driving perfAPI", e);
    }
    return perfAPI;
  }

  private static IPerfAPI getPerfAPI(String server)
      throws URISyntaxException {
    WsdlConfig config = new WsdlConfig();

    URI address = (URI)ReflectUtil.getStaticProperty(PERF_API_TYPENAME, ADDRESS_PROPNAME);
    config.setServerOverrideUrl(new URI(server + address.getPath()).toString());

    IType type = TypeSystem.getByFullName(PERF_API_TYPENAME);
    final Object obj = ReflectUtil.construct(PERF_API_TYPENAME, new Object[]{config});
    // Each adapter method looks the service method up on the type info at call time, and results
    // are cast back to the interface's Java types.
    return new IPerfAPI() {
      @Override
      public void testPerformance() {
        type.getTypeInfo().getMethod("testPerformance", new IType[0]).getCallHandler().handleCall(obj, new Object[0]);
      }

      @Override
      public void maybeDoAGC() {
        type.getTypeInfo().getMethod("maybeDoAGC", new IType[0]).getCallHandler().handleCall(obj, new Object[0]);
      }

      @Override
      public String runGosuProgram(String gosuProgram) {
        return (String) type.getTypeInfo().getMethod("runGosuProgram", new IType[]{GosuParserTypes.STRING_TYPE()})
            .getCallHandler().handleCall(obj,  new Object[]{gosuProgram});
      }

      @Override
      public String invokeOnRemoteAppTest(String methodName, String[] args) {
        return (String) type.getTypeInfo().getMethod("invokeOnRemoteAppTest", new IType[]{GosuParserTypes.STRING_TYPE(), GosuParserTypes.STRING_TYPE().getArrayType()})
            .getCallHandler().handleCall(obj,  new Object[]{methodName, args});
      }

      @Override
      public void testAddressBookPerformance() {
        type.getTypeInfo().getMethod("testAddressBookPerformance", new IType[0]).getCallHandler().handleCall(obj, new Object[0]);
      }

      @Override
      public void advanceSpecifiedDates(String[] beanPaths, int days) {
        // The int day count is widened to a double to match the number parameter type the method
        // is looked up with.
        type.getTypeInfo().getMethod("advanceSpecifiedDates", new IType[]{GosuParserTypes.STRING_TYPE().getArrayType(), GosuParserTypes.NUMBER_TYPE()})
            .getCallHandler().handleCall(obj, new Object[]{beanPaths, (double) days});
      }

      @Override
      public void testGroupAssignmentPerformance() {
        type.getTypeInfo().getMethod("testGroupAssignmentPerformance", new IType[0]).getCallHandler().handleCall(obj, new Object[0]);
      }

    };
  }

  public static String getRemoteServer()
      throws NullPointerException {
    String server = System.getProperty(GW_REMOTE_APP_SERVER);
      if (server != null && !server.endsWith("/ws")) {
        server = server + "/ws";
      }
    return server;
  }

  public static String getDrivingServer()
      throws NullPointerException {
    String server = System.getProperty(GW_DRIVING_APP_SERVER);
    if (server != null && !server.endsWith("/ws")) {
      server = server + "/ws";
    }
    return server;
  }
}
