/*
 * Describes a named method by the list of its parameter definitions.
 */
package gw.datatype.codegen;

import java.util.List;

public interface MethodDef
{
  public String getName();
  public List<? extends ParameterDef> getParameters() ;
}
