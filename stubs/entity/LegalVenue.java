// Stand-in for the platform's generated entity class LegalVenue: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

import typekey.VenueType;

public class LegalVenue extends Place {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("LegalVenue");
  public static final StandInEntityType.Prop VENUETYPE_PROP = new StandInEntityType.Prop("LegalVenue", "VenueType");

  public LegalVenue(Bundle bundle) {
    this(TYPE.get(), bundle);
  }

  protected LegalVenue(IEntityType type, Bundle bundle) {
    super(type, bundle);
  }

  public VenueType getVenueType() {
    return (VenueType) get("VenueType");
  }

  public void setVenueType(VenueType value) {
    set("VenueType", value);
  }
}
