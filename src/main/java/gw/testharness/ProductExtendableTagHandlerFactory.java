/*
 * Maps a test annotation type to an environment tag handler by naming convention, then creates the
 * handler reflectively. The handler class must sit in the same package as EnvironmentTagHandler
 * and be named after the annotation's relative name plus "TagHandler". A class with the
 * upper-cased application code as a prefix is tried before the unprefixed name.
 */
package gw.testharness;

import com.elnovio.pl.system.server.Version;
import com.elnovio.testharness.taghandlers.EnvironmentTagHandler;

import gw.lang.reflect.IType;

public class ProductExtendableTagHandlerFactory implements TagHandlerFactory {
  public EnvironmentTagHandler generateTagHandler(TestBase test, IType annotationType) {
    String handlerPackage = EnvironmentTagHandler.class.getPackage().getName();
    String baseHandlerName = annotationType.getRelativeName() + "TagHandler";

    // For an annotation named RealPCFs, this first tries <APPCODE>RealPCFsTagHandler and then
    // RealPCFsTagHandler. The empty prefix comes last, so a class made for one application wins
    // over the generic one.
    String[] prefixes = {Version.getAppCode().toUpperCase(), ""};
    Class<? extends EnvironmentTagHandler> handlerClass = null;
    for (String prefix : prefixes) {
      String handlerClassName = handlerPackage + "." + prefix + baseHandlerName;
      try {
        handlerClass = (Class<? extends EnvironmentTagHandler>) Class.forName(handlerClassName);
      } catch (ClassNotFoundException e) {
        /* Keep going and try again with the next prefix! */
        continue;
      }
      // Reached only when Class.forName succeeded, so the first class that is found is kept.
      break;  /* found it! */
    }

    if (handlerClass == null) {
      throw new RuntimeException("Could not find handler class for annotation " + annotationType);
    } else {
      try {
        // Needs an accessible no-argument constructor. Failures are rethrown unchecked, and
        // instantiation problems keep the annotation name in the message.
        return handlerClass.newInstance();
      } catch (InstantiationException e) {
        throw new RuntimeException("Could not create handler for annotation " + annotationType, e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }
  }
}
