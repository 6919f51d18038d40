// Stand-in for the platform's bytecode builder elements: passing a constructor's arguments on, calling the
// superclass's constructor, returning.
package gw.lang.ir.builder;

import gw.lang.reflect.java.IJavaClassInfo;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class IRBuilderMethods {
  /** Loads each argument of the method being built, in order. */
  public static IRElementBuilder passArgs(final IJavaClassInfo.IJavaClassConstructor constructor) {
    return (method, mv) -> {
      int slot = 1;
      for (Class type : method.getParameterTypes()) {
        Type t = Type.getType(type);
        mv.visitVarInsn(t.getOpcode(Opcodes.ILOAD), slot);
        slot += t.getSize();
      }
    };
  }

  /** Calls the superclass's constructor that takes the arguments. */
  public static IRElementBuilder _superInit(final IRElementBuilder args) {
    return (method, mv) -> {
      mv.visitVarInsn(Opcodes.ALOAD, 0);
      args.emit(method, mv);
      mv.visitMethodInsn(Opcodes.INVOKESPECIAL, Type.getInternalName(method.getOwner().getSuperClass()), "<init>",
              method.getDescriptor(), false);
    };
  }

  public static IRElementBuilder _return() {
    return (method, mv) -> mv.visitInsn(Opcodes.RETURN);
  }
}
