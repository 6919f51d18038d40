// Stand-in for the platform's bytecode builder of a method (here: a constructor).
package gw.lang.ir.builder;

import java.lang.reflect.Constructor;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class IRMethodBuilder {
  private final IRClassBuilder _owner;
  private int _access;
  private Class[] _parameterTypes = new Class[0];
  private IRElementBuilder[] _body = new IRElementBuilder[0];

  IRMethodBuilder(IRClassBuilder owner) {
    _owner = owner;
  }

  public IRMethodBuilder _public() {
    _access |= Opcodes.ACC_PUBLIC;
    return this;
  }

  public IRMethodBuilder copyParameters(Constructor constructor) {
    _parameterTypes = constructor.getParameterTypes();
    return this;
  }

  public IRMethodBuilder body(IRElementBuilder[] elements) {
    _body = elements;
    return this;
  }

  IRClassBuilder getOwner() {
    return _owner;
  }

  int getAccess() {
    return _access;
  }

  Class[] getParameterTypes() {
    return _parameterTypes;
  }

  IRElementBuilder[] getBody() {
    return _body;
  }

  String getDescriptor() {
    Type[] types = new Type[_parameterTypes.length];
    for (int i = 0; i < types.length; i++) {
      types[i] = Type.getType(_parameterTypes[i]);
    }
    return Type.getMethodDescriptor(Type.VOID_TYPE, types);
  }
}
