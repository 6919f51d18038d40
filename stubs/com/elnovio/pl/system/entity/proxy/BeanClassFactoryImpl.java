// Stand-in for the platform's factory of the entity proxy classes (BeanProxy makes them): the stand-in server only keeps the one in use.
package com.elnovio.pl.system.entity.proxy;

public class BeanClassFactoryImpl {
  private static BeanClassFactoryImpl _instance;

  public static void init() {
    _instance = new BeanClassFactoryImpl();
  }

  public static BeanClassFactoryImpl getInstance() {
    return _instance;
  }
}
