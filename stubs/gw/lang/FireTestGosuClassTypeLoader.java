// Stand-in for the platform's type loader of the script classes in the fire tests directories; no scripts compile here.
package gw.lang;

import gw.fs.IDirectory;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;

public class FireTestGosuClassTypeLoader implements ITypeLoader {
  private final List<IDirectory> _sourceDirs;

  private FireTestGosuClassTypeLoader(List<IDirectory> sourceDirs) {
    _sourceDirs = new ArrayList<IDirectory>(sourceDirs);
  }

  /** Registers the loader of the directories with the type system, in place of the one registered before. */
  public static void init(List<IDirectory> sourceDirs) {
    TypeSystem.pushTypeLoader(TypeSystem.getCurrentModule(), new FireTestGosuClassTypeLoader(sourceDirs));
  }
}
