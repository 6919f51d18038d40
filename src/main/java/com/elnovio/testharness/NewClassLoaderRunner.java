package com.elnovio.testharness;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *Runs a test case in a second classloader. The second classloader only reloads
 * certain classes (see the method {@link #isNameOfReloadableClass(String)}, it must look at this method code to ensure that no names are missed).
 * <p>
 *The class loaders are held in static fields and are shared by all instances of this class.
 */
public class NewClassLoaderRunner {

  /**
   * Stays null when any loader in the chain is not a URLClassLoader, so maybeInitialize retries
   * the whole walk on every call.
   */
  private static URLClassLoader _thisClassLoader = null;
  /**
   * Set to the first loader in the chain that is not a URLClassLoader; while it is set, no second
   * loader exists.
   */
  private static ClassLoader _problematicClassLoader = null;
  /**
   * Stays null when initialization stops at a non-URL loader; createNewInstance then passes null
   * to Class.forName.
   */
  private static SecondClassLoader _secondClassLoader = null;

  /**
   * Creates an instance of the class named inSecondClassLoader with the given
   * names of main types, in the second classloader with the given static arguments
   *
   * @param mainTypes the given mainTypes of the constructor that will be invoked
   * @param classname the given name of the class to invoke
   * @param constructorArgumentsToCurrentClassLoader the given arguments that will be passed to the test when called, MUST be from the same classloader that this class was loaded from
   * @return the newly created instance of the class referenced by classname
   */
  public Object createNewInstance( String classname, Class[] mainTypes, Object... constructorArgumentsToCurrentClassLoader )
  {
    // Builds the second loader on first use; not synchronized, so concurrent first calls may each
    // build one.
    maybeInitialize();

    Object rtn;
    try {
      // Loading with initialize=true runs the class's static initializers inside the second
      // loader.
      Class<?> testClass = Class.forName( classname, true, _secondClassLoader );
      Constructor<?> constructor = testClass.getConstructor( mainTypes );
      // Arguments cross loaders as they are, so their types must resolve to classes the second
      // loader takes from the original loader.
      rtn = constructor.newInstance( constructorArgumentsToCurrentClassLoader );
    } catch ( ClassNotFoundException e ) {
      throw new RuntimeException( e );
    } catch ( NoSuchMethodException e ) {
      throw new RuntimeException( e );
    } catch ( InstantiationException e ) {
      throw new RuntimeException( e );
    } catch ( IllegalAccessException e ) {
      throw new RuntimeException( e );
    } catch ( InvocationTargetException e ) {
      // The cause thrown by the constructor stays wrapped inside both exceptions.
      throw new RuntimeException( e );
    }
    return rtn;
  }

  /**
   * In the same fashion as createNewInstance above, method inSecondClassLoader the method with the given methodName in the given object.
   *
   * @param testObj the given instance of the object that contains the desired method to be invoked
   * @param methodName the given method to be invoked in the given object
   * @param argumentMainTypes the given mainTypes of the method arguments
   * @param methodArgumentsToCurrentClassLoader the given arguments that will be passed to the method when called, MUST be from the same classloader that this method was called from
   * @return the object returned by the method if there is one, or null if there is not
   */
  public Object callMethod( Object testObj, String methodName, Class[] argumentMainTypes, Object... methodArgumentsToCurrentClassLoader )
  {
    assert testObj != null;
    Object rtn;
    try {
      // The method is looked up on the object's own class, so the test instance may come from
      // either loader.
      Method method = testObj.getClass().getMethod( methodName, argumentMainTypes );
      // Returns null for void methods; exceptions from the call arrive wrapped in
      // InvocationTargetException and then in RuntimeException.
      rtn = method.invoke( testObj, methodArgumentsToCurrentClassLoader );
    } catch ( NoSuchMethodException e ) {
      throw new RuntimeException( e );
    } catch ( IllegalAccessException e ) {
      throw new RuntimeException( e );
    } catch ( InvocationTargetException e ) {
      throw new RuntimeException( e );
    }
    return rtn;
  }

  public static ClassLoader get_problematicClassLoader()
  {
    return _problematicClassLoader;
  }

  private void maybeInitialize()
  {
    // Keyed on _thisClassLoader, which is set before the walk, so a failed walk still leaves it
    // non-null and skips retries.
    if ( _thisClassLoader == null ) {
      initializeClassLoaders();
    }
  }

  private static void initializeClassLoaders()
  {
    List<URL> urlsForSecondClassLoader = new ArrayList<URL>();
    URLClassLoader classLoaderInHierarchy;
    ClassLoader classLoader = NewClassLoaderRunner.class.getClassLoader();

    if ( !(classLoader instanceof URLClassLoader) ) {
      _problematicClassLoader = classLoader;
      return;
    }

    _thisClassLoader = (URLClassLoader) classLoader;
    // Walks from this class's loader up to the root; the cast is safe because line 110 returns on
    // any non-URL parent.
    for ( classLoaderInHierarchy = _thisClassLoader; classLoaderInHierarchy != null; classLoaderInHierarchy = (URLClassLoader) classLoader ) {
      // Prepending puts ancestor URLs first, e.g. a chain app -> ext gives [ext URLs..., app
      // URLs...], matching parent-first search order.
      urlsForSecondClassLoader.addAll( 0, Arrays.asList( classLoaderInHierarchy.getURLs() ) );
      classLoader = classLoaderInHierarchy.getParent();
      if ( classLoader != null && !(classLoader instanceof URLClassLoader) ) {
        _problematicClassLoader = classLoader;
        return;
      }
    }
    URL[] urlsForSecondClassLoaderAsArray = urlsForSecondClassLoader.toArray( new URL[urlsForSecondClassLoader.size()] );

    // After the loop classLoaderInHierarchy is null, so the second loader's parent is the
    // bootstrap loader and it reads every jar itself.
    _secondClassLoader = new SecondClassLoader( urlsForSecondClassLoaderAsArray, classLoaderInHierarchy );
  }

  private static class SecondClassLoader extends URLClassLoader {

    public SecondClassLoader( URL[] urlsForOtherClassLoaderAsArray, URLClassLoader classLoaderInHierarchy )
    {
      super( urlsForOtherClassLoaderAsArray, classLoaderInHierarchy );
    }

    @Override
    public Class loadClass( String name )
      throws ClassNotFoundException
    {
      // Non-reloadable names go to the original loader so those classes are shared and instances
      // pass between both sides.
      return isNameOfReloadableClass( name ) ? super.loadClass( name ) : _thisClassLoader.loadClass( name );
    }
  }

  private static boolean isNameOfReloadableClass( String name )
  {
    // Nested classes of this runner, including SecondClassLoader, must stay single so the static
    // fields are not duplicated.
    for ( Class<?> clazz : NewClassLoaderRunner.class.getDeclaredClasses() ) {
      if ( clazz.getName().equals( name ) ) { //this class and its inner classes must come from the original classloader
        return false;
      }
    }
    if ( NewClassLoaderRunner.class.getName().equals( name ) ) {
      return false;
    }


    String nameLowerCase = name.toLowerCase();
    // The prefix match is case-insensitive, so "javax" and "JavaScript..." packages are excluded
    // too.
    return !nameLowerCase.startsWith( "java" ) && //base java classes from the jre
           !nameLowerCase.startsWith( "junit" ) && //junit itself
           !nameLowerCase.equals( "sun.misc.launcher$appclassloader" ) &&
           !nameLowerCase.startsWith( "org.h2" ) && //the h2 database driver needs to be use the same jar in both loaders (if used at all)
           !nameLowerCase.equals(GWThrowableWrapper.class.getName().toLowerCase()); //always loaded from the original class loader
  }
}
