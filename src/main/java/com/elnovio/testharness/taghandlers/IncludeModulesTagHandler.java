/*
 * Builds a temporary test environment from named modules. Each name is found in exactly one of
 * several shared module folders, copied to a temporary directory, and placed ahead of the existing
 * module path. That combined module list reinitialises config file access and the Gosu runtime,
 * with metadata and locale caches cleared around the switch. restoreDependencies returns to the
 * config access and Gosu class type loader that init saved on the same instance, restarts the
 * runtime with default path entries, and clears the same caches again.
 */
package com.elnovio.testharness.taghandlers;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.CountryConfigFactory;
import com.elnovio.commons.metadata.i18n.LocaleFactoryTestUtil;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.internal.loader2.BootstrapTypelistLoader;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.validator.MetadataValidatorRegistry;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.IModuleDependencySpec;
import com.elnovio.modules.IModuleSpec;
import com.elnovio.modules.IModuleSrcSpec;
import com.elnovio.modules.Module;
import com.elnovio.modules.path.ResourceLocatorFinder;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorsLoader;
import com.elnovio.pl.system.database.upgrade.rolling.LocalConfigurationProvider;
import com.elnovio.pl.system.dependency.ImInUrConfig;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.DisplayNamesLoaderImpl;
import com.elnovio.pl.system.server.Version;
import com.elnovio.testharness.TestingFrameworkUtil;
import com.elnovio.util.gosu.GosuModuleUtil;
import com.elnovio.util.suite.ElnovioSuiteUtilInternal;

import gw.fs.IDirectory;
import gw.lang.init.GosuInitialization;
import gw.lang.init.GosuPathEntry;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.pl.util.FileUtil;
import gw.testharness.IncludeModules;
import gw.testharness.TestBase;
import gw.util.GosuStringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Adds temporary copies of the requested modules to the configuration and Gosu path of a test.
 */
@Deprecated
public class IncludeModulesTagHandler implements EnvironmentTagHandler, ImInUrConfig
{

  /**
   * Config access in use before init ran; restoreDependencies puts it back.
   */
  private IConfigFileAccess _oldAccess;
  /**
   * Null when no Gosu class type loader was registered. In that case restore removes the loader
   * type instead of pushing one.
   */
  private GosuClassTypeLoader _oldGosuClassTypeLoader;

  @Override
  public void replaceDependencies(TestBase test)
  {
    final IncludeModules includeModulesDef = TestingFrameworkUtil.getAnnotation(test, IncludeModules.class);
    ArrayList<File> includeModuleRoots = makeIncludeModuleRoots(test, includeModulesDef.value());
    // Cleared again at the end of restoreDependencies.
    System.setProperty("disable.permanent.config.checker", "true");
    init(includeModuleRoots);
  }

  protected void init(ArrayList<File> includeModuleRoots)
  {
    // Captured before anything is reinitialised, so that restore can return to this state.
    _oldAccess = ConfigFileAccess.INSTANCE.get();
    _oldGosuClassTypeLoader = TypeSystem.getTypeLoader(GosuClassTypeLoader.class);
    genIncludeModuleTargets(includeModuleRoots);

    List<Module> combinedModules = Lists.newArrayList();
    for( File root : includeModuleRoots ) {
      // Each copy becomes a module named after its temporary directory, with three source roots:
      // gsrc, gtest and config.
      combinedModules.add( new Module( root, new ModuleSpec(root.getName(), "gsrc", "gtest", "config") ) );
    }
    // The current module path is read here, before ResourceLocatorFinder is cleared further down.
    combinedModules.addAll( ResourceLocatorFinder.get().getModulePath() );

    ConfigFileAccess.reinit( combinedModules );

    // Metadata, validator, display-name, PCF, locale and field-validator caches are reset after
    // config access changes and before the runtime is reinitialised.
    BootstrapTypelistLoader.clear();
    MetadataLoader.clear();
    MetadataDependencies.getTypelistTypeFactory().reset();
    MetadataValidatorRegistry.clear();
    DisplayNamesLoaderImpl.init();
    // The PCF service may be absent, in which case there is no node map to clear.
    if( PLDependencies.getPCFService() != null ) {
      PLDependencies.getPCFService().clearNodeMap();
    }
    LocaleFactoryTestUtil.resetLocales();
    FieldValidatorsLoader.clear();

    // Path entries come from the same combined list, so the included modules reach the Gosu path
    // as well as config access.
    List<GosuPathEntry> customGosuPath = GosuModuleUtil.createPathEntries( combinedModules );

    ResourceLocatorFinder.clear();

    String elnovioBuildName = "rules";
    // The runtime restarts with the custom path and the single build name "rules"; restore later
    // passes an empty array.
    GosuInitialization.instance( TypeSystem.getExecutionEnvironment() ).reinitializeRuntime( customGosuPath, new String[]{elnovioBuildName} );

    ElnovioSuiteUtilInternal.reset();
    CountryConfigFactory.clear();
    GWLocale.clear();
    TypeSystem.refresh(false);
    LocalConfigurationProvider.clear();
  }

  /**
   * Joins module directory names with commas; for example, roots /tmp/a and /tmp/b give "a,b".
   */
  private String genIncludeModuleTargets(ArrayList<File> includeModuleRoots)
  {
    List<String> includeModuleTargets = Lists.transform(includeModuleRoots, new Function<File, String>()
    {
      @Override
      public String apply(@Nullable File file)
      {
        assert file != null;
        return file.getName();
      }
    });

    return GosuStringUtil.join(",", includeModuleTargets);
  }

  @Override
  public void restoreDependencies(TestBase test)
  {
    // Roughly reverses init: config access first, then the runtime with default path entries, then
    // the type loader and caches.
    ResourceLocatorFinder.clear();
    ConfigFileAccess.reinit( _oldAccess );
    GosuInitialization.instance( TypeSystem.getExecutionEnvironment() ).reinitializeRuntime( GosuModuleUtil.createDefaultPathEntries(), new String[ ] { } );

    TypeSystem.refresh( false );

    if( _oldGosuClassTypeLoader != null ) {
      // Set the typeloader back to the old one
      TypeSystem.pushTypeLoader(null, _oldGosuClassTypeLoader);
    } else {
      TypeSystem.removeTypeLoader(GosuClassTypeLoader.class);
    }

    LocaleFactoryTestUtil.resetLocales();
    FieldValidatorsLoader.clear();

    DisplayNamesLoaderImpl.init();
    MetadataDependencies.getTypelistTypeFactory().reset();
    MetadataLoader.clear();
    BootstrapTypelistLoader.clear();
    ElnovioSuiteUtilInternal.reset();
    CountryConfigFactory.clear();
    TypeSystem.refresh(false);
    System.clearProperty("disable.permanent.config.checker");
  }

  /**
   * Returns one temporary copy per requested name, in request order; any failure to find or copy a
   * module throws and stops setup.
   */
  protected static ArrayList<File> makeIncludeModuleRoots(TestBase test, String[] roots)
  {
    ArrayList<File> moduleRoots = new ArrayList<File>(roots.length);
    for (String root : roots) {
      IDirectory foundModuleRoot = findModuleRoot(test, root);
      File tempModuleRoot = copyModuleToTempModule(foundModuleRoot);
      moduleRoots.add(tempModuleRoot);
    }
    return moduleRoots;
  }

  protected static IDirectory findModuleRoot(TestBase test, String root)
  {
    final IDirectory rootDir = test.getTestEnvironment().getFilesRoot();

    final ArrayList<IDirectory> potentialModuleRoots = new ArrayList<IDirectory>(5);
    // With app code "xy" and root "m", for example, the first candidate is
    // app-xy/xy-test/res/shared-modules/m under the files root.
    String appCode = Version.getAppCode();
    potentialModuleRoots.add(rootDir.dir("app-"+appCode+"/"+appCode+"-test/res/shared-modules").dir(root));
    potentialModuleRoots.add(rootDir.dir("platform/pl-test/res/shared-modules").dir(root));
    potentialModuleRoots.add(test.getResourcePackageAsIDirectory().dir(root));
    potentialModuleRoots.add(rootDir.dir("app-"+appCode+"/"+appCode+"-test/src/shared-configs").dir(root));
    potentialModuleRoots.add(rootDir.dir("app-"+appCode+"/"+appCode+"-test/src/shared-modules").dir(root));
    potentialModuleRoots.add(rootDir.dir("platform/pl-test/src/shared-configs").dir(root));
    potentialModuleRoots.add(rootDir.dir("platform/pl-test/commons-test-src/shared-configs").dir(root));

    final ArrayList<IDirectory> validModuleRoots = new ArrayList<IDirectory>();
    for (IDirectory potentialModuleRoot : potentialModuleRoots) {
      if ((potentialModuleRoot != null) && potentialModuleRoot.exists()) {
        validModuleRoots.add(potentialModuleRoot);
      }
    }
    // When no candidate exists, falls back to a shared-modules directory at the top of the jar
    // that holds the test resources; that directory is used as found, without appending root.
    if (validModuleRoots.isEmpty()) {
      final IDirectory lastChanceModuleRootFromJar = maybeGetDirectoryFromRootOfTestsJar(test, "shared-modules");
      if (lastChanceModuleRootFromJar != null && lastChanceModuleRootFromJar.exists()) {
        validModuleRoots.add(lastChanceModuleRootFromJar);
      }
      if (validModuleRoots.isEmpty()) {
        throw new IllegalStateException("Could not find a module root among potential roots: " + potentialModuleRoots);
      }
    }
    // A name found in more than one place is rejected rather than resolved, so the result never
    // depends on search order.
    if (validModuleRoots.size() > 1) {
      throw new IllegalStateException("Found more than one valid module root: " + validModuleRoots);
    }
    return validModuleRoots.get(0);
  }

  /**
   * Climbs parents while they stay inside the jar, reaching the topmost jar directory, and returns
   * its child at path. Returns null when the resource package is not in a jar.
   */
  private static IDirectory maybeGetDirectoryFromRootOfTestsJar(TestBase test, String path)
  {
    IDirectory tmp = test.getResourcePackageAsIDirectory();
    if (tmp.isInJar()) {
      while (tmp.getParent().isInJar()) {
        tmp = tmp.getParent();
      }
      return tmp.dir(path);
    }
    return null;
  }

  protected static File copyModuleToTempModule(IDirectory foundModuleRoot)
  {
    try
    {
      // IOException from the copy is rethrown unchecked.
      return FileUtil.copyIDirectoryToTempFile(foundModuleRoot);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public Priority getPriority()
  {
    // Uses its own INCLUDE_MODULES priority rather than Priority.NORMAL.
    return Priority.INCLUDE_MODULES;
  }

  /**
   * Minimal module description for the temporary copies: it has no dependencies, is marked as an
   * include module, and uses its plain name as its fully qualified name.
   */
  private static class ModuleSpec implements IModuleSpec {
    private final String _name;
    private final IModuleSrcSpec[] _sources;

    ModuleSpec( String name, String... sources ) {
      _name = name;
      _sources = new IModuleSrcSpec[sources.length];
      for( int i = 0; i < sources.length; i++ ) {
        _sources[i] = new ModuleSrcSpec( sources[i] );
      }
    }

    public IModuleDependencySpec[] getDependencies()
    {
      return new IModuleDependencySpec[0];
    }

    public IModuleSrcSpec[] getSources()
    {
      return _sources;
    }

    public String getName()
    {
      return _name;
    }

    public boolean isIncludeModule()
    {
      return true;
    }

    public String getFullyQualifiedName()
    {
      return getName();
    }
  }

  /**
   * Wraps one source root name, such as gsrc.
   */
  private static class ModuleSrcSpec implements IModuleSrcSpec {

    private final String _value;

    ModuleSrcSpec( String value ) {
      _value = value;
    }

    public String getValue()
    {
      return _value;
    }
  }
}
