package com.elnovio.testharness;

import com.google.common.collect.ImmutableSet;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.ClasspathHelper;
import com.elnovio.pl.system.gosu.GosuPluginContainer;
import com.elnovio.pl.system.server.Version;
import com.elnovio.util.BuildProperties;

import gw.config.CommonServices;
import gw.config.DefaultCommonsServiceKernelInit;
import gw.config.Registry;
import gw.fs.IDirectory;
import gw.lang.init.GosuInitialization;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.module.IModule;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.GWProperties;
import gw.pl.util.ServletProperties;
import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Set;

import org.slf4j.Logger;

public class AbstractTestEnvironment implements TestEnvironment
{

  private static final String[] CANDIDATES = {"gw.test.", "gw.api.", "gw.internal.", "gw.xml.", "gw.lang."};

  /**
   * Delegate that is different depending upon the environment
   */
  private TestEnvironmentDelegate _delegate;

  /**
   * Finds the TestDependencyEnvironment for the current product
   */
  protected static TestDependencyEnvironment getTestDependencyEnvironment()
  {
    // Loads the class named with the current product code inserted, e.g.
    // "TestDependencyEnvironment" becomes the same package plus the product name in front; a
    // product without one of its own gets the platform's.
    Class cls = AbstractTestEnvironment.getProductSpecificClass(
        getProductCode(), TestDependencyEnvironment.class, false);
    if (cls == null)
    {
      cls = GWTestDependencyEnvironment.class;
    }

    Object result;
    try
    {
      // The product class must expose a public static INSTANCE field; any failure to find or read
      // it, including a wrong type, is rethrown unchecked.
      Field singletonField = cls.getField("INSTANCE");
      result = singletonField.get(null);
    } catch (Throwable e)
    {
      throw new RuntimeException(e);
    }
    return (TestDependencyEnvironment) result;
  }

  /**
   * Loads the product specific variant of a class, whose name is the class name with the product code
   * inserted before the simple class name.
   *
   * @param productcode the product whose class is wanted
   * @param aClass      the generic class
   * @param shouldThrow whether a failure to load throws or returns null
   */
  public static Class getProductSpecificClass(ProductType productcode, Class aClass, boolean shouldThrow)
  {
    String classname = aClass.getName();
    // lastIndexOf returns -1 for a class with no package, so index becomes 0 and the product code
    // is simply prepended to the whole name.
    int index = classname.lastIndexOf(".") + 1; //find last '.'  +1 to include dot in prefix
    // For example "a.b.Foo" with product CC becomes "a.b.CCFoo".
    classname = classname.substring(0, index) + productcode.name() + classname.substring(index);

    try
    {
      // Any Throwable is caught, so linkage and initializer errors are treated like a missing
      // class.
      return Class.forName(classname);
    } catch (Throwable t)
    {
      if (shouldThrow)
      {
        throw new RuntimeException("Could not load: " + classname, t);
      }
      else
      {
        return null;
      }
    }
  }

  // Derives the product code from the package name of the class
  static ProductType loadProductCodeFromClassName(String className)
  {
    ProductType result;
    // Only the "com.elnovio." prefix throws on an unrecognised product segment; the other
    // prefixes fall through quietly and may yield null.
    result = checkCandidate(className, "com.elnovio.", true);
    if (result != null)
    {
      return result;
    }
    for (String candidate : CANDIDATES)
    {
      result = checkCandidate(className, candidate, false);
      if (result != null)
      {
        return result;
      }
    }
    return null;
  }

  /**
   * Package segments for shared platform code all resolve to the PX product type.
   */
  private static final Set PRODUCT_NAMES_MAPPED_TO_PX = ImmutableSet.of("COMMONS", "PL", "STUDIO", "GOSU", "TIDB", "PARSER2", "MODULES");

  private static ProductType checkCandidate(String className, String packagePrefix, boolean shouldThrowIfNotFound)
  {
    ProductType result = null;
    int prefixLength = packagePrefix.length();
    // The name must have at least three characters after the prefix before a segment is looked at;
    // shorter names give null without throwing.
    if (className.startsWith(packagePrefix) && className.length() > prefixLength + 2)
    {
      boolean isBadProduct = false;
      // The product segment is the text between the prefix and the next dot, e.g. "gw.test.ab.p.c"
      // gives "AB"; a name with no further dot counts as a bad product.
      int nextIndexOfDot = className.indexOf('.', prefixLength);
      if (nextIndexOfDot < 0)
      {
        isBadProduct = true;
      }
      else
      {
        String productName = className.substring(prefixLength, nextIndexOfDot).toUpperCase();
        if (PRODUCT_NAMES_MAPPED_TO_PX.contains(productName))
          productName = "PX";
        try
        {
          // valueOf throws IllegalArgumentException for an unknown name and never returns null, so
          // an unknown segment always lands in the catch.
          ProductType productType = ProductType.valueOf(productName);
          if (productType != null)
            result = productType;
        }
        catch (IllegalArgumentException iae)
        {
          isBadProduct = true;
        }
      }
      if (isBadProduct && shouldThrowIfNotFound)
      {
        throw new RuntimeException("Could not figure out the product type from test "
                                   + className
                                   + ". You must specify a value argument for the ProductUnderTest annotation");
      }
    }

    return result;
  }

  /**
   * Figures out the product code from the ProductUnderTest annotation
   */
  private static ProductType loadProductCodeFromClassAnnotation(ProductUnderTest annotation)
  {
    if (annotation != null && annotation.value().length > 0)
    {
      ProductType[] productTypes = annotation.value();
      // A single concrete product is returned directly; several products, or ALL, are resolved
      // against the product of the running suite.
      if (productTypes.length == 1 && productTypes[0] != ProductType.ALL)
      {
        return productTypes[0];
      }
      else
      {
        // The multi product case needs an installed environment so the suite's application code
        // can be read.
        if (TestEnvironment.INSTANCE.get() == null)
        {
          throw new RuntimeException("You can only run a multi app test within a suite that has ProductType set, " +
                                     "e.g., PXScratchSuite or CCScratchSuite");
        }
        ProductType productTypeForSuite = ProductType.valueOf(Version.getAppCode().toUpperCase());
        for(ProductType productType : productTypes){
          if(productType == productTypeForSuite || productType == ProductType.ALL){
            return productTypeForSuite;
          }
        }
      }
    }
    // Also reached when none of the listed products matches the suite's product.
    return ProductType.Unknown;
  }

  public static ProductType getProductType(Class testClass)
  {
    // The interface checks come first and take precedence over any ProductUnderTest annotation or
    // package name.
    if (IMultiAppTest.class.isAssignableFrom(testClass))
    {
      return ProductType.valueOf(Version.getAppCode().toUpperCase());
    }
    else
    {
      if (IGWTest.class.isAssignableFrom(testClass))
      {
        return ProductType.PX;
      }
      else
      {
        if (IPXTest.class.isAssignableFrom(testClass))
        {
          return ProductType.PX;
        }
        else if (ICCTest.class.isAssignableFrom(testClass))
        {
          return ProductType.CC;
        }
        else if (IPCTest.class.isAssignableFrom(testClass))
        {
          return ProductType.PC;
        }
        else if (IABTest.class.isAssignableFrom(testClass))
        {
          return ProductType.AB;
        }
        else if (IPHTest.class.isAssignableFrom(testClass))
        {
          return ProductType.PH;
        }
        else if (ITHTest.class.isAssignableFrom(testClass))
        {
          return ProductType.TH;
        }
        else if (IBCTest.class.isAssignableFrom(testClass))
        {
          return ProductType.BC;
        }
        else
        {
          ProductUnderTest annotation = (ProductUnderTest) testClass.getAnnotation(ProductUnderTest.class);
          ProductType productType;
          if (annotation != null && annotation.value().length > 0)
          {
            productType = loadProductCodeFromClassAnnotation(annotation);
          }
          else
          {
            // Without a usable annotation the product is taken from the package name, which may
            // throw for a "com.elnovio." class whose product segment is unknown.
            productType = loadProductCodeFromClassName(testClass.getName());
          }
          if (productType != null)
          {
            return productType;
          }
        }
      }
    }
    return ProductType.Unknown;
  }

  /**
   * Product code for version currently in classpath.
   */
  protected static ProductType getProductCode()
  {
    String appCode;
    try
    {
      appCode = Version.getAppCode();
    } catch (ExceptionInInitializerError ex)
    {
      throw new RuntimeException("There is no product in the classpath", ex);
    }
    return ProductType.valueOf(appCode.toUpperCase());
  }

  protected AbstractTestEnvironment()
  {
    // Order matters: the classpath and config file access are set up before logging, the delegate
    // and Gosu are initialised.
    ClasspathHelper.restoreJavaClassPath();

    if (ConfigFileAccess.INSTANCE.get() == null)
    {
      ConfigFileAccess.init();
    }

    TestLoggingConfigurator.configureLogging();

    // Figure out the environment
    if (BuildProperties.getPerfWebappContextRoot() != null)
    {
      _delegate = new PerfTestEnvironmentDelegate();
    }
    else
    {
      _delegate = BuildProperties.isDevEnvironment() ?
          new DevEnvTestEnvironmentDelegate(Version.getAppCode()) :
          new ConfigEnvTestEnvironmentDelegate(getLogger());
    }

    System.out.println("Using Test Environment Delegate: " + _delegate.getClass().getName());
    // Gosu is (re)initialised when it is not yet running, or when only the default commons service
    // init is registered.
    if (!GosuInitialization.instance(TypeSystem.getExecutionEnvironment()).isInitialized() ||
        DefaultCommonsServiceKernelInit.class.getName().equals(Registry.instance().getCommonServiceInit()))
    {
      GosuInitHelper.initGosu();
      IModule currentModule = TypeSystem.getCurrentModule();
      // The module loader is disposed unless its parent is the Gosu plugin container.
      if (currentModule.getModuleClassLoader().getParent() != GosuPluginContainer.instance())
      {
        currentModule.disposeLoader();
      }
    }

    // A stale hung marker file from a previous run is removed at startup; the result of delete is
    // ignored.
    getHungFile().delete();
  }

  @Override
  public ProductType getProductType()
  {
    return ProductType.valueOf(Version.getAppCode().toUpperCase());
  }

  /**
   * Returns the file handle for the support directory
   */
  @Override
  public File getTestSupportFileRootDir()
  {
    return _delegate.getTestSupportFileRootDir();
  }

  /**
   * Implementation inherited from {@link TestEnvironment}.
   */
  @Override
  public IDirectory getFilesRoot()
  {
    return CommonServices.getFileSystem().getIDirectory(getRootDir());
  }

  /**
   * Returns a file handle for a relative path from the support folder. This method throws an
   * exception if the file does not exist.
   *
   * @param relativeFilePath the relative path (e.g. relative to the support folder) of a file.
   * @return the File indicated by the relativeFilePath. If the file does not exist, then an
   *         exception is thrown
   */
  @Override
  public File getTestSupportFile(String relativeFilePath)
  {
    return getTestSupportFile(relativeFilePath, true);
  }

  /**
   * Returns a file handle for a relative path from the support folder.
   *
   * @param relativeFilePath the relative path (e.g. relative to the support folder) of a file
   * @param verifyExists     whether or not the file must exist for this method to succeed or not
   * @return the File indicated by the relativeFilePath. If the file does not exist and it is
   *         expected to exist, then an exception is thrown.
   */
  @Override
  public File getTestSupportFile(String relativeFilePath, boolean verifyExists)
  {
    File resFile = new File(getTestSupportFileRootDir(), relativeFilePath);

    if (verifyExists && !resFile.exists())
    {
      throw new RuntimeException("File was not found:" + resFile.getAbsolutePath());
    }

    return resFile;
  }

  /**
   * Returns a file handle for a relative path from the root directory. This method
   * throws an exception if the file does not exist.
   *
   * @param relativeFilePath the relative path (e.g. relative to the root directory) of a file
   * @return the File indicated by the relativeFilePath. If the file does not exist, then an
   *         exception is thrown
   */
  @Override
  public File getFile(String relativeFilePath)
  {
    return getFile(relativeFilePath, true);
  }

  /**
   * Returns a file handle for a relative path from the root directory.
   *
   * @param relativeFilePath the relative path (e.g. relative to the root directory) of a file
   * @param verifyExists     whether or not the file must exist for this method to succeed or not
   * @return the File indicated by the relativeFilePath. If the file does not exist and it is
   *         expected to exist, then an exception is thrown.
   */
  @Override
  public File getFile(String relativeFilePath, boolean verifyExists)
  {
    File resFile = new File(getRootDir(), relativeFilePath);

    if (verifyExists && !resFile.exists())
    {
      throw new RuntimeException("File was not found:" + resFile.getAbsolutePath());
    }

    return resFile;
  }

  @Override
  public File getRootDir()
  {
    return _delegate.getRootDir();
  }

  @Override
  public File getAdminToolsDir()
  {
    return _delegate.getAdminDir();
  }

  @Override
  public File getSampleDataDir()
  {
    return new File(ConfigFileAccess.INSTANCE.get().getModuleRoot(Version.getAppCode()), "sampledata/gen");
  }

  @Override
  public Logger getLogger()
  {
    return LoggerCategory.TEST;
  }

  @Override
  public File getTempDirectory()
  {
    return ServletProperties.getWebappContextTempDir();
  }

  @Override
  public String getAppServerURL()
  {
    return System.getProperty("gw." + Version.getAppCode() + ".url");
  }

  @Override
  public String getSoapAPIURL()
  {
    return getAppServerURL() + "/soap";
  }

  @Override
  public final File getTestResultsDir()
  {
    String dir = GWProperties.instance().getProperty("junit.results.dir");
    // Falls back to /tmp when the results directory property is unset.
    return dir == null ? new File("/tmp") : new File(dir);
  }

  @Override
  public File getHungFile()
  {
    return new File(getTestResultsDir(), "hung.txt");
  }

  /**
   * @return Returns the full name of the application.
   */
  @Deprecated
  @Override
  public String getFullAppName()
  {
    return Version.getAppName();
  }

  /**
   * @return Returns a the abbreviated application name used to qualify the resource bundle.
   */
  @Deprecated
  @Override
  public String getAppName()
  {
    return Version.getAppCode();
  }

  /**
   * @return the name of the product in single-product parameters, its app code in upper case.
   */
  public String getSingleProductParameterName()
  {
    return getAppName().toUpperCase();
  }

  @Override
  public String getStandardLoginPassword()
  {
    // The TH product uses a different standard password from the others.
    return Version.getAppCode().equals("th") ? "IlikeU2" : "gw";
  }
}
