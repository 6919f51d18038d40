// Stand-in for the platform's gw.entity.TypeKey: one code of a typelist.
package gw.entity;

public interface TypeKey {
  String getCode();
}
