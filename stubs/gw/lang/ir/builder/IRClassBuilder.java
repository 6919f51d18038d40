// Stand-in for the platform's bytecode builder of a class: here a subclass with constructors, written with ASM.
package gw.lang.ir.builder;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class IRClassBuilder {
  private final String _name;
  private final Class _superClass;
  private final List<IRMethodBuilder> _constructors = new ArrayList<IRMethodBuilder>();

  public IRClassBuilder(String name, Class superClass) {
    _name = name;
    _superClass = superClass;
  }

  public IRMethodBuilder createConstructor() {
    IRMethodBuilder constructor = new IRMethodBuilder(this);
    _constructors.add(constructor);
    return constructor;
  }

  Class getSuperClass() {
    return _superClass;
  }

  /** Defines the class in a new loader whose parent is the given one. */
  public Class define(ClassLoader parent) {
    ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
    cw.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, _name.replace('.', '/'), null,
            Type.getInternalName(_superClass), null);
    for (IRMethodBuilder constructor : _constructors) {
      MethodVisitor mv = cw.visitMethod(constructor.getAccess(), "<init>", constructor.getDescriptor(), null, null);
      mv.visitCode();
      for (IRElementBuilder element : constructor.getBody()) {
        element.emit(constructor, mv);
      }
      mv.visitMaxs(0, 0);
      mv.visitEnd();
    }
    cw.visitEnd();
    final byte[] bytes = cw.toByteArray();
    return new ClassLoader(parent) {
      Class define() {
        return defineClass(_name, bytes, 0, bytes.length);
      }
    }.define();
  }
}
