/*
 * Annotation type whose constructor ignores its book, heading and purpose arguments. Loading the
 * class runs Bootstrap.init, and its intrinsic type comes from the Gosu runtime.
 */
package com.elnovio.pl.docexamples;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.IAnnotation;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public class DocExample implements IAnnotation, IGosuClassObject {

  public DocExample( DocumentationBook whatBook, String heading, String purpose ) {
  }

  static {
    Bootstrap.init();
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType( this );
  }
}
