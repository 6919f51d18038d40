// Stand-in for the platform's structural proxies: an interface over a map (getX/isX/setX as key X) or over any object (same-named methods).
package gw.internal.gosu.ir.compiler.bytecode.expression;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.Map;

public class IRMethodCallExpressionCompiler {
  @SuppressWarnings("unchecked")
  public static Object constructProxy(Object root, Class iface) {
    return Proxy.newProxyInstance(iface.getClassLoader(), new Class[]{iface}, (proxy, method, args) -> {
      String name = method.getName();
      if (method.getDeclaringClass() == Object.class) {
        return name.equals("equals") ? proxy == args[0] : method.invoke(root, args);
      }
      Object result;
      if (root instanceof Map) {
        Map<String, Object> map = (Map<String, Object>) root;
        String key = name.substring(name.startsWith("is") ? 2 : 3);
        if (name.startsWith("set") && args != null && args.length == 1) {
          map.put(key, args[0]);
          return null;
        }
        result = map.get(key);
      } else {
        Method target = root.getClass().getMethod(name, method.getParameterTypes());
        try {
          result = target.invoke(root, args);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
      if (method.getReturnType() == BigInteger.class && result instanceof Number && !(result instanceof BigInteger)) {
        return new BigInteger(result.toString());
      }
      return result;
    });
  }
}
