// Stand-in for the platform's type of a compiled script class: a Java class marked @Compiled, seen through reflection
// like any Java class; no source is kept for it.
package gw.internal.gosu.parser;

import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.ISourceFileHandle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class GosuClassType extends JavaType implements IGosuClass {
  /** Marks a stand-in class as the compiled form of a script class. */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.TYPE)
  public @interface Compiled {
  }

  public GosuClassType(Class cls) {
    super(cls);
  }

  public ISourceFileHandle getSourceFileHandle() {
    // Always throws here, where the platform returns the source of a script class.
    throw new UnsupportedOperationException("No source is kept for " + getName());
  }

  public gw.lang.parser.statements.IFunctionStatement getFunctionStatement(IMethodInfo method) {
    throw new UnsupportedOperationException("No source is kept for " + getName());
  }

  public gw.lang.parser.exceptions.ParseResultsException getParseResultsException() {
    return null;
  }

  public gw.lang.parser.statements.IClassStatement getClassStatement() {
    throw new UnsupportedOperationException("No source is kept for " + getName());
  }
}
