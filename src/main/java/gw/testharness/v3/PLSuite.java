/*
 * A test-suite builder that adds to the base Suite a remote-forwarding environment, test filters
 * based on the @Suites annotation and a Gosu class search path limited to the configured modules.
 * Suite membership can be checked in two stages: a cheap per-file filter guesses suite names from
 * source text with SuitesAnnotationGuesser, and a per-type verifier then checks the real
 * annotation on the loaded type. The constructor has side effects that every suite depends on: it
 * sets a system property, restores the Java classpath and installs a fully caching physical file
 * system as the default.
 */
package gw.testharness.v3;

import com.elnovio.pl.system.ClasspathHelper;
import com.elnovio.pl.system.server.Version;

import gw.api.util.TypeUtil;
import gw.fs.FileFactory;
import gw.fs.IDirectory;
import gw.fs.physical.FullCachingPhysicalFileSystem;
import gw.lang.init.ClasspathToGosuPathEntryUtil;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.test.Suite;
import gw.test.TestEnvironment;
import gw.testharness.remote.RemoteForwardingTestEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * @param <R> The return type of the builder methods.  Necessary in order to be able to support overriding and
 *           be able to continue to provide useful type information in the builder methods
 */
public class PLSuite<R extends PLSuite<R>> extends Suite<R> {

  public static final String REMOTE_TEST_URL_PROP = "gw.test.remote.suite.url";
  public static final String APP_URL_PROPERTY = "gw." + Version.getAppCode() + ".url";

  @Override
  public R withTestEnvironment( TestEnvironment testEnvironment ) {
    // The wrapper is added only when the property is set and the environment is not already
    // remote-forwarding, so a call that passes an already-wrapped environment does not wrap it a
    // second time.
    if( System.getProperty( REMOTE_TEST_URL_PROP ) != null && !(testEnvironment instanceof RemoteForwardingTestEnvironment) ) {
      System.out.println( "*** Running the suite remotely against " + System.getProperty( REMOTE_TEST_URL_PROP ) + " ***" );
      return super.withTestEnvironment( new RemoteForwardingTestEnvironment( System.getProperty( REMOTE_TEST_URL_PROP ), testEnvironment ) );
    }
    else {
      return super.withTestEnvironment( testEnvironment );
    }
  }

  public R determineEnvironmentAutomatically() {
    return withTestEnvironment( new DynamicallyDeterminedEnvironment() );
  }

  public PLSuite() {
    System.setProperty("server.running.tests.in.suite", "true");

    ClasspathHelper.restoreJavaClassPath();
    FileFactory.instance().setDefaultPhysicalFileSystem(new FullCachingPhysicalFileSystem(FileFactory.instance().getRootPhysicalFileSystem()));
  }

  public R withTestSuperType( final Class superClass ) {
    // A type passes when the given class's type is nominally or structurally assignable from it,
    // so the class itself and all of its subtypes are kept.
    return withTestTypeFilter( type -> TypeUtil.isNominallyOrStructurallyAssignable( TypeSystem.get( superClass ), type ) );
  }

  public R withSuiteName( final String suiteName ) {
    return withTestTypeFilter( type -> hasSuiteAnnotation( type, suiteName ) );
  }

  public R withFastSuiteName( final String suiteName ) {

    // Only the result of withSuiteNameVerifier is returned; the file filter is registered for its
    // side effect on the builder.
    withIFileFilter(file -> {
      // Gosu source is filtered by text, so a file whose @Suites does not name suiteName is
      // dropped before its type is ever loaded.
      if (file.getName().endsWith(".gs")) {
        List<String> suites = new SuitesAnnotationGuesser().determineSuitesForFile(file);
        if (suites == null) {
          return false;
        } else {
          return suites.contains(suiteName);
        }
      } else if (file.getName().endsWith(".class")) {
        // Compiled classes have no source text for the guesser to read, so they always pass here
        // and are left to the annotation verifier.
        return true;
      } else {
        System.out.println("Unexpected file " + file);
        return false;
      }
    });
    return withSuiteNameVerifier(suiteName);
  }

  public R withSuiteNameVerifier( final String suiteName ) {
    return withTestTypeFilter( type -> hasSuiteAnnotation( type, suiteName ) );
  }

  public R withNoSuiteAnnotation() {
    return withTestTypeFilter( PLSuite::hasNoSuiteAnnotation );
  }

  public R withNoFastSuiteName() {
    withIFileFilter(file -> {
      // Keeps compiled classes and any source file in which the guesser found no suite names.
      return file.getExtension().equals("class") || new SuitesAnnotationGuesser().determineSuitesForFile(file) == null;
    });
    return withNoSuiteAnnotationVerifier();
  }

  public R withNoSuiteAnnotationVerifier() {
    // Java types are filtered normally, but any other type that reaches this point passed the file
    // filter as unannotated; finding an annotation on it means the text guess was wrong, so the
    // run throws instead of silently including it.
    return withTestTypeFilter( type -> {
      if (type instanceof IJavaType) {
        return hasNoSuiteAnnotation(type);
      } else {
        if (!hasNoSuiteAnnotation(type)) {
          throw new RuntimeException("Type " + type.getName() + " was expected to not have any suite" +
            " annotation.  The file-level filter likely failed on this class");
        }
        return true;
      }
    });
  }

  public static boolean hasSuiteAnnotation(IType type, String suiteName) {
    try {
      IAnnotationInfo annotation = type.getTypeInfo().getAnnotation(TypeSystem.get(Suites.class));
      if (annotation != null) {
        String[] suiteNames = ((Suites) annotation.getInstance()).value();
        for (String s : suiteNames) {
          if (suiteName.equals(s)) {
            return true;
          }
        }
        return false;
      }
      return false;
    } catch (Exception e) {
      System.out.println("Exception getting annotations for " + type.getName() + ":");
      e.printStackTrace();

      return false;
    }
  }

  public static boolean hasNoSuiteAnnotation(IType type) {
    try {
      return !type.getTypeInfo().hasAnnotation(TypeSystem.get(Suites.class));
    } catch (Exception e) {
      System.out.println("Exception getting annotations for " + type.getName() + ":");
      e.printStackTrace();

      // If reading the annotation fails, the type is treated as unannotated, so it is included by
      // the no-suite filters rather than dropped.
      return true;
    }
  }

  /**
   * Reads the parent's private _modules field by reflection, so the code depends on that field's
   * name and type; a missing field becomes an IllegalStateException.
   */
  private List<String> readModules() {
    try {
      Field field = Suite.class.getDeclaredField("_modules");
      field.setAccessible(true);
      return (List<String>) field.get(this);
    } catch (IllegalAccessException | NoSuchFieldException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  protected List<IDirectory> createDefaultGosuClassSearchPath() {
    List<IDirectory> gosuClassSearchPath = new ArrayList<>();
    List<? extends IDirectory> sourceEntries = TypeSystem.getCurrentModule().getSourcePath();

    List<String> modules = readModules();

    for (IDirectory dir : sourceEntries) {
      // An empty module list means no restriction, and every source entry of the current module is
      // kept.
      if (modules.isEmpty()) {
        gosuClassSearchPath.add(dir);
      } else {
        IDirectory moduleRoot = ClasspathToGosuPathEntryUtil.findModuleRootFromSourceEntry(dir);

        // For a source entry whose root is gsrc or gtest, the module is the parent directory,
        // so check the parent's name as well.
        if (modules.contains(moduleRoot.getName()) ||
          ((moduleRoot.getName().equals("gsrc") || moduleRoot.getName().equals("gtest")) && modules.contains(moduleRoot.getParent().getName()))) {
          gosuClassSearchPath.add(dir);
        }
      }

    }
    return gosuClassSearchPath;
  }
}
