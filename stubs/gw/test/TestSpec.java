// Stand-in for the platform's test specification helpers.
package gw.test;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.tree.MethodNode;

public class TestSpec {
  /** The names of the test methods of the class (public, no parameters, void, named test*), in source order. */
  public static List<String> extractTestMethods(Class testClass) {
    List<String> names = new ArrayList<String>();
    for (MethodNode method : TestClassHelper.getMethodsSorted(testClass)) {
      if (method.name.startsWith("test") && method.desc.equals("()V")
              && (method.access & org.objectweb.asm.Opcodes.ACC_PUBLIC) != 0 && !names.contains(method.name)) {
        names.add(method.name);
      }
    }
    return names;
  }
}
