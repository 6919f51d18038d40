// Stand-in for the platform's SpatialPoint: a WGS84 point, read from and written as well-known text
// ("POINT (longitude latitude)").
package gw.api.database.spatial;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * parse accepts "point( 1.5 -2 )", ignoring case and extra spaces; getWellKnownText writes "POINT
 * (1.5 -2)" without exponents.
 */
public class SpatialPoint {
  private static final Pattern WKT = Pattern.compile("\\s*POINT\\s*\\(\\s*(\\S+)\\s+(\\S+)\\s*\\)\\s*", Pattern.CASE_INSENSITIVE);

  private final BigDecimal _longitude;
  private final BigDecimal _latitude;

  public SpatialPoint(BigDecimal longitude, BigDecimal latitude) {
    _longitude = longitude;
    _latitude = latitude;
  }

  /** The point of the coordinates written in decimal. */
  public SpatialPoint(String longitude, String latitude) {
    this(new BigDecimal(longitude), new BigDecimal(latitude));
  }

  public static SpatialPoint parse(String wellKnownText) {
    Matcher m = WKT.matcher(wellKnownText);
    if (!m.matches()) {
      throw new IllegalArgumentException("Not a point: " + wellKnownText);
    }
    return new SpatialPoint(new BigDecimal(m.group(1)), new BigDecimal(m.group(2)));
  }

  public BigDecimal getLongitude() {
    return _longitude;
  }

  public BigDecimal getLatitude() {
    return _latitude;
  }

  public String getWellKnownText() {
    return "POINT (" + _longitude.toPlainString() + " " + _latitude.toPlainString() + ")";
  }

  @Override
  public String toString() {
    return getWellKnownText();
  }
}
