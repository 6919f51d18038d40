// Stand-in for the platform's data types of the data model (see StandInDataType).
package com.elnovio.pl.metadata.datatype;

import com.elnovio.commons.entity.type2.StandInDataType;

import gw.datatype.IDataType;

public class PLDataTypes {
  public static IDataType phone() {
    return StandInDataType.named("phone");
  }

  /** A phone type whose country and extension are kept in the named properties; the stand-in has the one phone type. */
  public static IDataType phone(String validator, String defaultCountry, String countryCodeType, String formatter,
                                String format, String countryProperty, String extensionProperty) {
    return phone();
  }

  /** A text type of the given length; the stand-in keeps no logical name, validator or encryption for it. */
  public static IDataType varchar(int length, String logicalName, String validator, Boolean encrypted, Boolean trim,
                                  Boolean linguistic) {
    return StandInDataType.varchar(length);
  }

  public static IDataType datetime() {
    return StandInDataType.named("datetime");
  }

  public static IDataType speed() {
    return StandInDataType.named("speed");
  }

  public static IDataType ssn() {
    return StandInDataType.named("ssn");
  }

  public static IDataType claimnumber() {
    return StandInDataType.named("claimnumber");
  }

  public static IDataType creditcardnumber() {
    return StandInDataType.named("creditcardnumber");
  }

  public static IDataType dateonly() {
    return StandInDataType.named("dateonly");
  }

  public static IDataType duns() {
    return StandInDataType.named("duns");
  }

  public static IDataType employmentclassification() {
    return StandInDataType.named("employmentclassification");
  }
}
