/*
 * Interface declaring a single no-argument, no-result fooBar operation.
 */
package com.elnovio.pl.system.integration.plugins.foobar.inf;

public interface IFooBar
{
  public void fooBar();
}
