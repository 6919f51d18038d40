// Stand-in for the platform's gw.entity.TypeKey: one code of a typelist.
package gw.entity;

public interface TypeKey {
  String getCode();

  /** The typelist of the typekey (see StandInTypeList). */
  default ITypeList getIntrinsicType() {
    return com.elnovio.commons.entity.type2.StandInTypeList.of(getClass());
  }

  /** The typekeys of other typelists that this one is filed under; the stand-in typekeys have none. */
  default TypeKey[] getCategories() {
    return new TypeKey[0];
  }

  /** The name of the typekey without localization: its code in the stand-in. */
  default String getUnlocalizedName() {
    return getCode();
  }

  default boolean isRetired() {
    // Always false here, unlike the platform's retired typekeys.
    return false;
  }
}
