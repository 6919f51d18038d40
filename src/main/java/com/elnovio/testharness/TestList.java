/*
 * Collects ITestWrapper entries keyed by class name. A repeated name whose type resolves is
 * dropped if it is a Gosu class and rejected with IllegalStateException otherwise, while names
 * that do not resolve are always appended.
 */
package com.elnovio.testharness;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * A list of unique tests.
 */
class TestList extends ArrayList<ITestWrapper>
{
  /**
   * Only the overridden add fills this set, so removing elements from the list leaves their names
   * here.
   */
  private Set<String> _names = new HashSet<String>();

  @Override
  public boolean add( ITestWrapper test )
  {
    IType testType = TypeSystem.getByFullNameIfValid( test.getClassName() );
    if( testType != null && _names.contains( test.getClassName() ) ) {
      if( testType instanceof IGosuClass ) {
        return false;
      } else {
        throw new IllegalStateException( "test list already contains test with name: " + test.getClassName() );
      }
    }
    _names.add( test.getClassName() );
    return super.add( test );
  }

  private Comparator<ITestWrapper> _comparator =
          new Comparator<ITestWrapper>()
          {
            public int compare( ITestWrapper o1, ITestWrapper o2 )
            {
              return o1.getClassName().compareTo( o2.getClassName() );
            }
          };

  /**
   * Returns a copy sorted by class name; the list's own order stays as added.
   */
  ArrayList<ITestWrapper> sorted() {
    ArrayList<ITestWrapper> tests = new ArrayList<ITestWrapper>( this );
    Collections.sort( tests, _comparator );
    return tests;
  }
}
