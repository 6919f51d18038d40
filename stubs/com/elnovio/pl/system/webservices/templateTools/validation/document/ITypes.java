// Stand-in for the platform's questions about a type: collection, map or array.
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import gw.lang.reflect.IType;

public interface ITypes {
  boolean isCollection(IType type);

  boolean isMap(IType type);

  boolean isArray(IType type);
}
