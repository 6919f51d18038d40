// Stand-in for the platform's data types of the data model (see StandInDataType).
package com.elnovio.pl.metadata.datatype;

import com.elnovio.commons.entity.type2.StandInDataType;

import gw.datatype.IDataType;

public class PLDataTypes {
  public static IDataType phone() {
    return StandInDataType.named("phone");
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
