// Stand-in for the platform's test class helpers: methods in the order of the class file, test suites of methods.
package gw.test;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class TestClassHelper {
  /** The methods of the class and its superclasses, each class's in the order of its class file, the class's own first. */
  public static List<MethodNode> getMethodsSorted(Class clazz) {
    List<MethodNode> methods = new ArrayList<MethodNode>();
    for (Class c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
      String resource = "/" + c.getName().replace('.', '/') + ".class";
      try (InputStream in = c.getResourceAsStream(resource)) {
        if (in == null) {
          continue;
        }
        ClassNode node = new ClassNode();
        new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        methods.addAll(node.methods);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    return methods;
  }

  /** A suite of the named test methods of the class, in the given order. */
  public static Test createTestSuite(Class testClass, List<String> methodNames) {
    TestSuite suite = new TestSuite(testClass.getName());
    for (String name : methodNames) {
      suite.addTest(TestSuite.createTest(testClass, name));
    }
    return suite;
  }
}
