// Stand-in for the platform's bytecode builder: one element (statement or expression) of a method body.
package gw.lang.ir.builder;

import org.objectweb.asm.MethodVisitor;

public interface IRElementBuilder {
  /** Writes the element's bytecode into the method being built. */
  void emit(IRMethodBuilder method, MethodVisitor mv);
}
