/*
 * Test page that builds a usable PageConfig from a plain id and enters its edit controller on
 * construction. It records whether print, printHeader, onEnter and onLeave ran, each after
 * delegating to the base Page.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.navigation.page.Page;
import com.elnovio.pl.web.navigation.page.PageConfig;
import com.elnovio.pl.web.print.context.PrintContext;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings( { "deprecation" } )
@Deprecated
public class PageMock extends Page
{
  public PageMock()
  {
    this( "PageMock" );
  }

  // Uses the config as given: unlike the id constructors, it neither fills the id or element class
  // nor enters the edit controller.
  public PageMock( PageConfig compiledElement )
  {
    super( compiledElement );
  }

  public PageMock( String pageId )
  {
    this( new PageConfig(), pageId );
  }

  public PageMock( PageConfig config, String pageId )
  {
    // fixConfig changes the same config object before the base class receives it, so
    // config.getId() on the next line returns the filled-in id.
    super( fixConfig( config, pageId ) );
    setId( config.getId() );
    getEditController().enter();
  }

  // Keeps an existing id; otherwise uses pageId, or "notSet" when pageId is null or empty. For
  // example, an empty config id with pageId "p1" gives "p1". The element class is set to PageMock
  // in every case.
  private static PageConfig fixConfig( PageConfig config, String pageId )
  {
    if ( StringUtils.isEmpty( config.getId() ) )
    {
      config.setId( StringUtils.isEmpty( pageId ) ? "notSet" : pageId );
    }
    config.setElementClass( PageMock.class );
    return config;
  }

  // The flag is set only after the base print returns, so it stays false if printing throws
  // IOException.
  public void print( PrintContext context ) throws IOException
  {
    super.print( context );
    _printCalled = true;
  }

  public void printHeader( PrintContext context ) throws IOException
  {
    super.printHeader( context );
    _printHeaderCalled = true;
  }

  public boolean isPrintCalled()
  {
    return _printCalled;
  }

  public boolean isPrintHeaderCalled()
  {
    return _printHeaderCalled;
  }

  protected void onEnter()
  {
    super.onEnter();
    _onEnterCalled = true;
  }

  protected void onLeave()
  {
    super.onLeave();
    _onLeaveCalled = true;
  }

  public boolean isOnEnterCalled()
  {
    return _onEnterCalled;
  }

  public boolean isOnLeaveCalled()
  {
    return _onLeaveCalled;
  }

  private boolean _printCalled;
  private boolean _printHeaderCalled;
  private boolean _onEnterCalled;
  private boolean _onLeaveCalled;
}
