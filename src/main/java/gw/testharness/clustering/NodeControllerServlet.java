/*
 * Receives test-harness commands on a cluster node over HTTP and answers with a Java-serialized
 * result. handleRequest takes the command from the last path segment: "ping" returns the current
 * run level name, and "call" deserializes an InvokeMethodRequest and invokes the named public
 * method by reflection. Any Throwable is logged, the status becomes 500, and the exception is
 * serialized into the body, with a RuntimeException copy used when the original cannot be
 * serialized. Instances for non-static calls are kept per class in a map shared across requests.
 */
package gw.testharness.clustering;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;

import gw.lang.reflect.Modifier;
import gw.pl.logging.LoggerCategory;
import gw.testharness.servlet.RemoteTestServlet;
import gw.util.GosuStringUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NodeControllerServlet extends RemoteTestServlet {

  /**
   * Returns current run level.
   */
  public static final String COMMAND_PING = "ping";
  /**
   * Handles remote invocation request.
   */
  public static final String COMMAND_CALL = "call";

  public static final String ENABLE_NODE_CONTROLLER_SERVLET_SYS_PROP_NAME = "gw.enable.node.controller.servlet";

  /**
   * Keyed by handler class, so any state a handler holds survives from one call to the next.
   */
  private final Map<Class<?>, Object> _handlesCache = new HashMap<>();

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    handleRequest(request, response);
  }

  @Override
  protected void handleRequest(HttpServletRequest request, HttpServletResponse response) {
    try {
      // In production server mode every command is refused unless the system property is "true";
      // Boolean.valueOf reads any other value as false. The exception reaches the catch below, so
      // the caller gets a 500 with the serialized exception.
      if(PLDependencies.getServerMode().isProduction() && !Boolean.valueOf(System.getProperty(ENABLE_NODE_CONTROLLER_SERVLET_SYS_PROP_NAME, "false"))) {
        throw new UnsupportedOperationException("This operation is not supported in this mode");
      }
      String[] pathComponents = GosuStringUtil.split( request.getPathInfo(), "/");
      // With no path component the method returns without writing a body.
      if (pathComponents == null || pathComponents.length == 0) {
        return;
      }
      // Only the last segment counts: "/node/ping" selects "ping".
      String command = pathComponents[pathComponents.length - 1];
      Object result;
      if (command.equals(COMMAND_CALL)) {
        result = handleCall(request);
      } else if (command.equals(COMMAND_PING)) {
        result = InitTab.getInstance().getRunLevelNoLock().name();
      } else {
        throw new IllegalArgumentException("Unknown command '" + command + "'.");
      }
      serializeObject(response, result);
    } catch (Throwable e) {
      LoggerCategory.TEST.error("Exception during handling latest command.", e);
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      serializeException(response, e);
    }
  }

  private void serializeObject(HttpServletResponse response, Object obj) {
    try {
      response.getOutputStream().write(ClusterTestUtil.objectToByteBuffer(obj));
    } catch (Exception e1) {
      throw new RuntimeException(e1);
    }
  }

  private void serializeException(HttpServletResponse response, Throwable e) {
    byte[] serialized;
    try {
      serialized = ClusterTestUtil.objectToByteBuffer(e);
    } catch (Exception e1) {
      try {
        // When the original exception cannot be serialized, a RuntimeException copy is tried; if
        // that also fails, the first serialization error is thrown.
        serialized = ClusterTestUtil.objectToByteBuffer(repackageUnserializableException(e));
      } catch (Exception e2) {
        throw new RuntimeException(e1);
      }
    }
    try {
      response.getOutputStream().write(serialized);
    } catch (Exception e1) {
      throw new RuntimeException(e1);
    }
  }

  // If the exception isn't serializable, create a new similar Exception carrying its type, message, stack trace
  // and causes.
  private RuntimeException repackageUnserializableException(Throwable t) {
    // Recursion rebuilds the whole cause chain as copies, each carrying the original type name and
    // message in its text and the original stack trace.
    RuntimeException re = new RuntimeException("Unserializable exception of type " + t.getClass().getName() + " with message " + t.getLocalizedMessage());
    re.setStackTrace(t.getStackTrace());
    if(t.getCause() != null) {
      re.initCause(repackageUnserializableException(t.getCause()));
    }
    return re;
  }

  private Object handleCall(HttpServletRequest request) throws Exception {
    final InvokeMethodRequest call = (InvokeMethodRequest) ClusterTestUtil.objectFromStream(new DataInputStream(request.getInputStream()));
    LoggerCategory.TEST.info("Calling method " + call.getClazz() + '.' + call.getMethod() + "()...");
    final Class<?> clazz = Class.forName(call.getClazz());
    // Takes the first public method, inherited ones included, whose name and parameter count
    // match; argument types are not compared, so between overloads of equal arity the choice
    // follows getMethods order, and a type mismatch surfaces from invoke as
    // IllegalArgumentException.
    final Method m = Iterables.find(Arrays.asList(clazz.getMethods()), new Predicate<Method>() {
      @Override
      public boolean apply(@Nullable Method m) {
        return m != null && m.getName().equals(call.getMethod()) && m.getParameterTypes().length == call.getArgs().length;
      }
    }, null);
    if (m == null) {
      throw new UnsupportedOperationException("Cannot find " + call.getClazz() + '.' + call.getMethod() + "() method with " + call.getArgs().length + " parameters");
    }
    try {
      if(Modifier.isStatic(m.getModifiers())) {
        // For a static method invoke ignores the target, so passing the Class object has no
        // effect.
        return m.invoke(clazz, call.getArgs());
      } else {
        // one cached instance per handler class
        Object instance = _handlesCache.get(clazz);
        if(instance == null) {
          // Needs a public no-argument constructor; the instance is created on the first call and
          // reused afterwards.
          instance = clazz.newInstance();
          _handlesCache.put(clazz, instance);
        }
        // beforeInvoke runs before every non-static call on such a handler, not only when it is
        // created.
        if (instance instanceof RemoteHandlerProvider) {
          ((RemoteHandlerProvider) instance).beforeInvoke();
        }
        return m.invoke(instance, call.getArgs());
      }
    } catch (InvocationTargetException e) {
      Throwable targetException = e.getTargetException();
      // Unwraps the reflection wrapper so the client receives the method's own exception; only a
      // Throwable that is neither Exception nor Error leaves the wrapper in place.
      if (targetException instanceof Exception) {
        throw (Exception)targetException;
      } else if (targetException instanceof Error) {
        throw (Error)targetException;
      }

      throw e;
    }
  }
}
