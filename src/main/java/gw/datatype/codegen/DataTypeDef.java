/*
 * Describes a named data type by the list of its method definitions.
 */
package gw.datatype.codegen;

import java.util.List;

public interface DataTypeDef
{
  public String getName() ;
  public List<? extends MethodDef> getMethods();
}
