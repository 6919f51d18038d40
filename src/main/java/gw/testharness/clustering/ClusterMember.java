/*
 * Drives one remote node of a cluster test over HTTP. Each remote operation builds an
 * InvokeMethodRequest from a class name, a method name and Serializable arguments. It posts the
 * encoded bytes to the node's NodeControllerServlet call endpoint, and post turns a 200 response
 * into the returned object and any other status into an exception. getRemoteHandle wraps the same
 * call path in a dynamic proxy, so calls on an interface become remote calls. Sessions opened by
 * startWebSession stay in a list until afterTest finishes and clears them, and setTest rebinds the
 * member to a new test and drops the cached proxy.
 */
package gw.testharness.clustering;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.elnovio.commons.smoketest.ISmokeTestHelperInternal;
import com.elnovio.commons.smoketest.ISmokeTestPageRecorder;
import com.elnovio.testharness.SmokeTestRuntime;
import com.elnovio.testharness.SmokeTestRuntimeUtil;

import gw.api.system.PLLoggerCategory;
import gw.logging.LogLevel;
import gw.testharness.ISmokeTestHelper;
import gw.testharness.ISmokeTestHelperCallbacks;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;

public class ClusterMember
{
  /**
   * Base URL of the node; every remote call posts to this plus "/NodeControllerServlet/call".
   */
  private final String _webUrl;
  private final String _serverId;
  /**
   * Null when the constructor gets null roles, otherwise an immutable copy, so later edits to the
   * caller's set do not reach this member.
   */
  private final ImmutableSet<String> _roles;
  private final ServerInstance _serverInstance;
  /**
   * Not final because setTest rebinds it; supplies the database config, the socket timeout and the
   * class used by callTestMethod and the proxy.
   */
  private ClusterTest _test;
  /**
   * Lazily built proxy; it depends on the test's class, so setTest resets it to null.
   */
  private Object _remoteHandle;
  /**
   * Helpers opened by startWebSession; afterTest drains this list, and singleWebSession decides by
   * its size.
   */
  private final List<ISmokeTestHelperInternal> _smokeTestHelpers = new ArrayList<>();

  public ClusterMember(String webUrl, String serverId, Set<String> roles, ServerInstance serverInstance, ClusterTest test) {
    _webUrl = webUrl;
    _serverId = serverId;
    _roles = roles == null ? null : ImmutableSet.copyOf(roles);
    _serverInstance = serverInstance;
    _test = test;
  }

  void afterTest(Throwable possibleThrowable) {
    for (ISmokeTestHelperInternal helper : _smokeTestHelpers) {
      // Each helper gets the test outcome before the list is cleared, so the next test's
      // singleWebSession starts again from zero sessions.
      helper.afterMethod(possibleThrowable);
    }
    _smokeTestHelpers.clear();
  }

  void setTest(ClusterTest test) {
    _test = test;
    _remoteHandle = null;
  }

  public ClusterMember startServer() throws Exception {
    startServer(true, null, LogLevel.INFO);
    return this;
  }

  public ClusterMember startServer(IClusterConfigurator clusterConfigurator, LogLevel clusterLogLevel) throws Exception {
    startServer(true, clusterConfigurator, clusterLogLevel);
    return this;
  }

  public void tryStartServer() throws Exception {
    tryStartServer(null, LogLevel.INFO);
  }

  public void tryStartServer(IClusterConfigurator clusterConfigurator, LogLevel clusterLogLevel) throws Exception {
    startServer(false, clusterConfigurator, clusterLogLevel);
  }

  /**
   * Only when discardNodeOnError is true is the failure recorded as critical on the test;
   * tryStartServer passes false. In both cases the exception is rethrown.
   */
  private void startServer(boolean discardNodeOnError, IClusterConfigurator clusterConfigurator, LogLevel clusterLogLevel) throws Exception {
      // Read before the try block, so a failure here propagates without being recorded as
      // critical.
      String databaseConfigXml = _test.getClusterDatabaseConfig();
      try {
        callMethod(ClusterTestUtil.class, "startServerWithNewClusterChannel", _serverId, _roles, databaseConfigXml, clusterConfigurator, clusterLogLevel);
      }
      catch (Exception ex) {
        if (discardNodeOnError) {
          _test.setCriticalException(this, "Exception during increasing run level of the server", ex);
        }
        throw ex;
      }
  }

  public void stopServer() throws Exception {
    callMethod(ClusterTestUtil.class, "stopServer");
  }

  public void killServer() throws Exception {
    // Goes through the test object rather than an HTTP call to this node.
    _test.killServer(this);
  }

  public int getMembersCount() throws Exception {
    // The cast unboxes the result, so a null reply would throw NullPointerException here.
    return (Integer) callMethod(ClusterTestUtil.class, "getMembersCount");
  }

  public String getHost() throws Exception {
    return (String) callMethod(ClusterTestUtil.class, "getHost");
  }

  public Set<String> getRoles() throws Exception {
    // Unchecked cast; element types are not checked at runtime.
    return (Set<String>) callMethod(ClusterTestUtil.class, "getRoles");
  }

  public String getRolesAsString() throws Exception {
    return (String) callMethod(ClusterTestUtil.class, "getRolesAsString");
  }

  public String getUUID() throws Exception {
    return (String) callMethod(ClusterTestUtil.class, "getUUID");
  }

  public String getServerId() throws Exception {
    return (String) callMethod(ClusterTestUtil.class, "getServerId");
  }

  public Object callTestMethod(String method, final Serializable... args) throws Exception {
    // Unlike the helpers above, this targets the test's runtime class instead of ClusterTestUtil.
    return callMethod(_test.getClass(), method, args);
  }

  public void runGosuTestMethod(String testClass, String testMethod, Serializable... args) throws Exception {
    // The args array is passed as one element of the outer varargs, so the request carries
    // {testClass, testMethod, args} with args nested.
    callMethod(ClusterTestUtil.class, "runGosuTestMethod", testClass, testMethod, args);
  }

  public void setLoggingLevel(LogLevel level) throws Exception {
    callMethod(ClusterTestUtil.class, "setLoggingLevel", level);
  }

  ServerInstance getServerInstance() {
    return _serverInstance;
  }

  public Object callMethod(Class<?> clazz, String method, Serializable... args) throws Exception {
    // Only the class name travels in the request, not the Class object.
    return callMethod(clazz.getName(), method, args);
  }

  private Object callMethod(String classname, String method, final Serializable... args) throws Exception {
    HttpPost call = new HttpPost(_webUrl + "/NodeControllerServlet" + "/" + "call");
    // The socket timeout is the read timeout taken from the test; when it expires the
    // SocketTimeoutException is wrapped below.
    call.setConfig(RequestConfig.custom().setSocketTimeout(_test.getSoTimeout()).build()); // read timeout
    // Bundles class name, method name and arguments into one request object, which is encoded as
    // the octet-stream body.
    byte[] data = ClusterTestUtil.objectToByteBuffer(new InvokeMethodRequest(classname, method, args));
    call.setEntity(new ByteArrayEntity(data, ContentType.APPLICATION_OCTET_STREAM));
    try {
      return post(call);
    }
    catch (SocketTimeoutException ste) {
      // Becomes an unchecked RuntimeException; other exceptions from post propagate unchanged.
      throw new RuntimeException("Timed out while waiting response from remote node", ste);
    }
  }

  public <T> T getRemoteHandle() throws Exception {
    if (_remoteHandle == null) {
      final String classname;
      Class<?>[] interfaces;
      Class<? extends ClusterTest> testClass = _test.getClass();
      // Provider path: the proxy interface comes from the test. The class name comes from
      // getRemoteHandleClass, or from the deprecated name method when that returns null.
      if (_test instanceof RemoteHandlerProvider) {
        RemoteHandlerProvider test = (RemoteHandlerProvider) _test;
        interfaces = new Class<?>[]{test.getRemoteHandleInterface()};
        Class remoteHandleClass = test.getRemoteHandleClass();
        if (remoteHandleClass != null) {
          classname = remoteHandleClass.getName();
        } else {
          //noinspection deprecation
          classname = test.getRemoteHandleClassName();
        }
      } else {
        // getInterfaces returns only the interfaces the test class declares directly, not
        // inherited ones; calls are then addressed to the test class name.
        interfaces = testClass.getInterfaces();
        classname = testClass.getName();
      }
      _remoteHandle = Proxy.newProxyInstance(testClass.getClassLoader(), interfaces,
              (proxy, method, args) -> {
                // Reflection passes null args for no-argument methods, so the call goes out with
                // empty varargs.
                if (args == null) {
                  return callMethod(classname, method.getName());
                }
                // Iterables.transform is lazy, so each cast happens during toArray; a
                // non-Serializable argument throws ClassCastException there, while null passes
                // through.
                Serializable[] serializables = Iterables.toArray(Iterables.transform(Arrays.asList(args), new Function<Object, Serializable>() {
                  @Nullable
                  @Override
                  public Serializable apply(@Nullable Object input) {
                    return (Serializable) input;
                  }
                }), Serializable.class);
                return callMethod(classname, method.getName(), serializables);
              });
    }
    // Unchecked cast; a wrong T fails only where the caller uses the result.
    return (T) _remoteHandle;
  }

  private Object post(HttpPost call) throws Exception {
    Object result;
    // A new default client is created per call, and try-with-resources closes the response.
    try (CloseableHttpResponse response = HttpClients.createDefault().execute(call)) {
      // Only status 200 counts as success; any other code, including other 2xx codes, is treated
      // as an error body.
      if (response.getStatusLine().getStatusCode() == 200) {
        result = ClusterTestUtil.objectFromByteBuffer(EntityUtils.toByteArray(response.getEntity()));
      } else {
        // tryDeserializeException returns the exception thrown here; if decoding itself fails,
        // that failure propagates instead.
        throw tryDeserializeException(response);
      }
    }
    return result;
  }

  private Exception tryDeserializeException(CloseableHttpResponse response) throws Exception {
    byte[] responseBody = EntityUtils.toByteArray(response.getEntity());
    Object ex = ClusterTestUtil.objectFromByteBuffer(responseBody);
    // A remote Throwable is wrapped with this server's id. Any other payload is dumped raw to
    // stderr and replaced by a generic RuntimeException.
    if (ex instanceof Throwable) {
      return new WrappedRemoteException(_serverId, (Throwable) ex);
    } else {
      //noinspection UseOfSystemOutOrSystemErr
      System.err.write(responseBody);
      return new RuntimeException("Cannot deserialize error from server " + _serverId);
    }
  }

  public <V extends Serializable> V invokeRemotely(SerializableCallable<V> callable) throws Exception {
    // The callable object itself is encoded and sent as the argument; the cast of the result is
    // unchecked.
    return (V) callMethod(ClusterTestUtil.class, "invokeCallable", callable);
  }

  public ISmokeTestHelper startWebSession() {
    // Refused when browser mode reuses one browser across tests, since a separate session per
    // member cannot be opened then.
    if (SmokeTestRuntime.isBrowserMode() && !SmokeTestRuntime.shouldRunEachTestInNewBrowser()) {
      throw new UnsupportedOperationException();
    }

    // The callbacks report this member's URL as the app server and turn off HTML verification, so
    // the helper works against this node.
    ISmokeTestHelperInternal helper = (ISmokeTestHelperInternal) SmokeTestRuntimeUtil.createInstanceForTest(new ISmokeTestHelperCallbacks() {
      @Override
      public File getTestResultsDir() {
        return _test.getTestResultsDir();
      }

      @Override
      public String getAppServerURL() {
        return _webUrl;
      }

      @Override
      public String getTestClassName() {
        return _test.getClass().getSimpleName();
      }

      @Override
      public String getName() {
        return _test.getName();
      }

      @Override
      public String getAppName() {
        return _test.getAppName();
      }

      @Override
      public String getFullAppName() {
        return _test.getFullAppName();
      }

      @Override
      public Logger getLogger() {
        return PLLoggerCategory.TEST;
      }

      @Override
      public boolean shouldVerifyHtml() {
        return false;
      }
    }, null);

    // Started with the null recorder before being handed out; the matching afterMethod comes from
    // afterTest.
    helper.beforeMethod(ISmokeTestPageRecorder.NULL_RECORDER);

    _smokeTestHelpers.add(helper);
    PLLoggerCategory.TEST.info("New web session has been initiated on {} ", _serverId);

    return helper;
  }

  public ISmokeTestHelper singleWebSession() {
    // With 0 sessions one is started, with 1 it is reused, and with 2 or more, for example after
    // two startWebSession calls, it throws "There are already 2 sessions on" plus the server id.
    switch (_smokeTestHelpers.size()) {
      case 0:
        return startWebSession();
      case 1:
        return _smokeTestHelpers.get(0);
      default:
        throw new IllegalStateException("There are already " + _smokeTestHelpers.size() + " sessions on " + _serverId);
    }
  }
}
