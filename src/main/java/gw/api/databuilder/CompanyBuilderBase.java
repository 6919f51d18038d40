/*
 * Base builder for Company contacts. It turns the numeric code into a four-digit suffix, adds a
 * default FEIN official ID unless told not to, and sets the company name "Kelso Inc. " plus that
 * suffix. The name-kanji setter applies only when the entity type has that property.
 */
package gw.api.databuilder;

import entity.Company;

import gw.api.util.StringUtil;
import gw.entity.IColumnPropertyInfo;
import gw.lang.reflect.IType;

public abstract class CompanyBuilderBase<T extends Company, B extends CompanyBuilderBase<T, B>> extends ContactBuilder<T, B> {

  /**
   * Keeps the default FEIN.
   */
  protected CompanyBuilderBase (IType type, int _code) {
    this (type, _code, true);
  }

  protected CompanyBuilderBase (IType type, int _code, boolean withDefaultOfficialID) {
    super(type, _code);
    // Pads to at least four digits and keeps the last four. For example, 7 gives "0007" and a FEIN
    // of "99-9990007", while 12345 gives "12345" and then "2345".
    String nonTruncatedCode = StringUtil.formatNumber((double) _code, "0000");
    String code = nonTruncatedCode.substring(nonTruncatedCode.length() - 4);

    if (withDefaultOfficialID) {
      withOfficialID(new OfficialIDBuilder()
        .asFEIN()
        .withValue("99-999" + code));
    }

    withCompanyName("Kelso Inc. " + code);
  }

  public B withCompanyName(String name) {
    set(Company.NAME_PROP.get(), name);
    return (B) this;
  }

  public B withCompanyNameKanji(String nameKanji) {
    // The property is looked up by name at runtime; when the lookup yields null, the value is
    // ignored and the builder is returned unchanged.
    IColumnPropertyInfo nameKanjiField = (IColumnPropertyInfo) Company.TYPE.get().getTypeInfo_Entity().getProperty("NameKanji");
    if (nameKanjiField != null) {
      set(nameKanjiField, nameKanji);
    }
    return (B) this;
  }
}
