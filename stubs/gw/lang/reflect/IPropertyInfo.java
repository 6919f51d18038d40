// Stand-in for the platform's property of a type.
package gw.lang.reflect;

public interface IPropertyInfo {
  String getName();

  IType getFeatureType();

  /** The type that declares the property. */
  default IType getOwnersType() {
    // Throws here; platform properties give their owner.
    throw new UnsupportedOperationException("owner of " + getName());
  }

  /** Reads and writes the property as a bean's field. */
  default IPropertyAccessor getAccessor() {
    final IPropertyInfo property = this;
    return new IPropertyAccessor() {
      public Object getValue(Object ctx) {
        return ((gw.pl.persistence.core.Bean) ctx).getFieldValue(property);
      }

      public void setValue(Object ctx, Object value) {
        ((gw.pl.persistence.core.Bean) ctx).setFieldValue(property, value);
      }
    };
  }
}
