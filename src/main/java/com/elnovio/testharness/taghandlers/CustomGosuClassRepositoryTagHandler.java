package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.dependency.ImInUrConfig;
import com.elnovio.testharness.MergedGosuClassRepository;
import com.elnovio.testharness.annotations.IProvidesCustomGosuRepository;

import gw.fs.IDirectory;
import gw.lang.GosuShop;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGosuClassRepository;
import gw.testharness.TestBase;

/**
 * This class allows one explicitly set a gosu class repository for a test class or package
 * There are two broad ways in which repositories can be set.
 * One can :
 * <ul>
 * <li> Implement IProvidesCustomGosuRepository. This is for more complex manipulation of the
 * repository. </li>
 * <li> Override the default resource location packages. These contain any gosu classes to be included
 * in the repository<li/>
 * </ul>
 * */
public class CustomGosuClassRepositoryTagHandler implements EnvironmentTagHandler, ImInUrConfig
{

  private static GosuClassTypeLoader _classTypeloader;
  private static IGosuClassRepository _classRepository;
  public final static String RESOURCE_LOCATED_W_CLASSES = "gw/config/default.xml";


  public CustomGosuClassRepositoryTagHandler()
  {
  }

  @Override
  public void replaceDependencies(TestBase test)
  {
    //setup a new classloader with the fake repository, that remembers the old classloader
    GosuClassTypeLoader classTypeLoader = GosuClassTypeLoader.getDefaultClassLoader();
    // Keeps the default loader's repository so it can be merged into the test repository and given
    // back to a new loader on restore; stays null when no default loader exists.
    _classRepository = classTypeLoader != null ? classTypeLoader.getRepository() : null;
    // Records the loader now registered, so restore can push it back, or remove the Gosu class
    // loader when there was none.
    _classTypeloader = TypeSystem.getTypeLoader(GosuClassTypeLoader.class);
    IGosuClassRepository classRepositoryInstance;
    if (test instanceof IProvidesCustomGosuRepository)
      classRepositoryInstance = ((IProvidesCustomGosuRepository) test).getClassRepositoryInstance();
    else // create a default instance that reads only a single directory
      classRepositoryInstance = GosuShop.createFileSystemGosuClassRepository(TypeSystem.getGlobalModule(),
          new IDirectory[]{test.getResourcePackageAsIDirectory()});
    IGosuClassRepository repository;
    // With a default repository present, the test repository is merged with it so existing classes
    // stay visible; without one, the test repository is used on its own.
    repository = _classRepository != null ? new MergedGosuClassRepository(classRepositoryInstance, _classRepository) : classRepositoryInstance;
    GosuClassTypeLoader gosuClassTypeLoader = new GosuClassTypeLoader(repository);
    // The new loader is pushed before init() is called on it.
    TypeSystem.pushTypeLoader(null, gosuClassTypeLoader);
    gosuClassTypeLoader.init();
  }


  @Override
  public void restoreDependencies(TestBase test)
  {
    // Puts back the loader recorded in replaceDependencies; if none was recorded, the loader
    // pushed for the test is removed instead.
    if (_classTypeloader != null)
      TypeSystem.pushTypeLoader(null, _classTypeloader);
    else
      TypeSystem.removeTypeLoader(GosuClassTypeLoader.class);
    if (_classRepository != null)
      new GosuClassTypeLoader(_classRepository);
    // The fields are static, so they are cleared after the refresh; a second replace before this
    // restore would overwrite the saved state.
    TypeSystem.refresh(false);
    _classTypeloader = null;
    _classRepository = null;
  }

  @Override
  public Priority getPriority()
  {
    return Priority.NORMAL;
  }
}
