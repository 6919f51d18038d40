// Stand-in for the platform's reader and writer of a property's value.
package gw.lang.reflect;

public interface IPropertyAccessor {
  Object getValue(Object ctx);

  void setValue(Object ctx, Object value);
}
