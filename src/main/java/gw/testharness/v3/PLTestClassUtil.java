/*
 * Static helpers for test classes. They find the package directory of a class's resource, read
 * module names and roots from a single shared config-file access object, and decide whether a test
 * is a customer build. They also strip the KnownBreak annotation from collected metadata unless a
 * product, database or condition filter says the break applies. The two filter methods repeat the
 * same logic, once for reflected Annotation objects and once for IAnnotationInfo objects.
 */
package gw.testharness.v3;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.commons.file.IResourceUtil;
import com.elnovio.modules.ConfigFileAccess;

import gw.config.CommonServices;
import gw.fs.IDirectory;
import gw.lang.reflect.IAnnotationInfo;
import gw.testharness.KnownBreak;
import gw.testharness.KnownBreakCondition;
import gw.testharness.KnownBreakConditionPredicate;
import gw.testharness.KnownBreakDatabase;
import gw.testharness.KnownBreakDatabasePredicate;
import gw.testharness.KnownBreakProduct;
import gw.testharness.KnownBreakProductPredicate;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

public class PLTestClassUtil {

  /**
   * Obtained once when the class is loaded and shared by all the static methods.
   */
  private static final IConfigFileAccess _configFileAccess = ConfigFileAccess.INSTANCE.get();

  public static final String CUSTBUILD_CONFIG_MODULE_NAME = "configuration";

  public static IDirectory getClassResourcePackageAsIDirectory(final Class originalClass) {
    // resolve the resource through the top level class, not a nested one
    Class topLevelClass = originalClass;
    // Walks out to the outermost class. The resource looked up is always that class's own .class
    // file, so for Outer.Inner the lookup is "Outer.class", and its parent is the package
    // directory.
    while (topLevelClass.getEnclosingClass() != null) {
      topLevelClass = topLevelClass.getEnclosingClass();
    }
    String topLevelClassName = topLevelClass.getSimpleName();
    return IResourceUtil.getClassResourceAsIFile(originalClass, topLevelClassName + ".class").getParent();    
  }

  /**
   * Return the list of modules.
   */
  public static List<String> getAllModuleNames() {
    return _configFileAccess.getAllModuleNames();
  }

  public static IDirectory getModuleRoot(final String moduleName) {
    return CommonServices.getFileSystem().getIDirectory(_configFileAccess.getModuleRoot(moduleName));
  }

  public static void filterNonapplicableAnnotations( Map<String, Annotation> metadata, Map<String, Annotation> filters ) {
    // With no filters, the metadata is left untouched, including any KnownBreak entry.
    if( filters.isEmpty() ) {
      return;
    }

    // KnownBreak is kept only if at least one present filter reports a match. Each later check
    // runs only while removeKB is still true, so the first match stops the chain. If filters is
    // non-empty but holds none of the three keys, removeKB stays true and KnownBreak is removed.
    boolean removeKB = true;

    final KnownBreakProduct kbProd = (KnownBreakProduct) filters.get( KnownBreakProduct.class.getName() );
    if( kbProd != null ) {
      removeKB = !KnownBreakProductPredicate.isKnownBreakProduct( kbProd );
    }

    if( removeKB ) {
      final KnownBreakDatabase kbDB = (KnownBreakDatabase) filters.get( KnownBreakDatabase.class.getName() );
      if( kbDB != null ) {
        removeKB = !KnownBreakDatabasePredicate.isKnownBreakDatabase( kbDB );
      }
    }

    if( removeKB ) {
      final KnownBreakCondition kbCondition = (KnownBreakCondition) filters.get( KnownBreakCondition.class.getName() );
      if( kbCondition != null ) {
        removeKB = !KnownBreakConditionPredicate.isKnownBreakCondition( kbCondition );
      }
    }

    if( removeKB ) {
      metadata.remove( KnownBreak.class.getName() );
    }
  }

  /**
   * Same rule as filterNonapplicableAnnotations, applied to IAnnotationInfo maps keyed by
   * annotation class name.
   */
  public static void filterNonapplicableAnnotationInfos( Map<String, IAnnotationInfo> metadata, Map<String, IAnnotationInfo> filters ) {
    if( filters.isEmpty() ) {
      return;
    }

    boolean removeKB = true;

    final IAnnotationInfo kbProd = filters.get( KnownBreakProduct.class.getName() );
    if( kbProd != null ) {
      removeKB = !KnownBreakProductPredicate.isKnownBreakProduct( kbProd );
    }

    if( removeKB ) {
      final IAnnotationInfo kbDB = filters.get( KnownBreakDatabase.class.getName() );
      if( kbDB != null ) {
        removeKB = !KnownBreakDatabasePredicate.isKnownBreakDatabase( kbDB );
      }
    }

    if( removeKB ) {
      final IAnnotationInfo kbCondition = filters.get( KnownBreakCondition.class.getName() );
      if( kbCondition != null ) {
        removeKB = !KnownBreakConditionPredicate.isKnownBreakCondition( kbCondition );
      }
    }

    if( removeKB ) {
      metadata.remove( KnownBreak.class.getName() );
    }
  }

  public static boolean isCustomerBuild() {
    // Only the first module name is compared with "configuration"; an empty module list makes
    // get(0) throw.
    return getAllModuleNames().get(0).contentEquals(CUSTBUILD_CONFIG_MODULE_NAME);
  }
}
