package com.elnovio.pl.system.util;

public class SizeEstimator {
  public interface ObjectFactory {
    public Object newInstance(int index);
  }

  public static class NewInstanceObjectFactory implements ObjectFactory {
    public NewInstanceObjectFactory(Class clazz) {
      _clazz = clazz;
    }

    public Object newInstance(int index) {
      try {
        // Any failure to construct yields null, which lowers the average size instead of throwing.
        return _clazz.newInstance();
      }
      catch (Exception e) {
        return null;
      }
    }

    Class _clazz;
  }

  public static double estimateSize( Class beanClass, int number ) throws Exception
  {
    return estimateSize( new NewInstanceObjectFactory( beanClass ), number );
  }

   /* Find the average number of bytes to store instances of this class. */
  public static double estimateSize( ObjectFactory factory, int number) throws Exception
  {
    Object[] array = new Object[number];

    // Each GC call sleeps two seconds, so every estimate takes at least four.
    tryToForceGC();

    long before = getUsedMemory();
    for (int i = 0; i < number; i++) {
      array[i] = factory.newInstance(i);
    }

    tryToForceGC();

    long after = getUsedMemory();

    // A zero number divides by zero and gives NaN or infinity rather than throwing.
    double size = Math.round((after - before) / (double) number);
    array = null;
    return size;
  }

  /* Make an attempt to garbage collect. */
  public static void tryToForceGC() {
    System.gc();
    try {
      Thread.sleep(2000);
    } catch (InterruptedException ie) {
    }
  }  

  /* Return the number of bytes used on the java heap */
  public static long getUsedMemory() {
    Runtime r = Runtime.getRuntime();
    return  r.totalMemory() - r.freeMemory();
  }
}
