/*
 * Describes a named method parameter together with its Java class.
 */
package gw.datatype.codegen;

public interface ParameterDef
{
  public String getName();
  public Class<?> getType();
}
