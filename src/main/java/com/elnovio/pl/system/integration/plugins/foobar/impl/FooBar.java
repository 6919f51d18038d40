/*
 * Empty implementation of IFooBar whose fooBar method does nothing.
 */
package com.elnovio.pl.system.integration.plugins.foobar.impl;

import com.elnovio.pl.system.integration.plugins.foobar.inf.IFooBar;

public class FooBar implements IFooBar
{
  @Override
  public void fooBar() {
  }
}
