/*
 * Reads a performance indicator from its HTML: the value text, the value's colour, the badge, and
 * the label's text, width style and click event. The constructor finds the first value, badge and
 * label elements once, and every method works from those elements. Only the value and the badge
 * are checked for null; the label methods expect a label to be present. clickLabel fires the
 * label's data-gw-click event on the given page.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Strings;

import gw.api.web.color.GWColor;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.jsoup.nodes.Element;

public class SmokeTestPerformanceIndicatorWidget extends SmokeTestWidget implements ISmokeTestCustomColorWidget
{
  private final Element _value;
  private final Element _badge;
  private final Element _label;

  protected SmokeTestPerformanceIndicatorWidget( Element element )
  {
    super( element );
    // Each lookup keeps the first match, or null when the element is not in the widget's HTML.
    _value = element.select( ".gw-PerformanceIndicatorWidget--Value" ).first();
    _badge = element.select( ".gw-BadgeWidget" ).first();
    _label = element.select( ".gw-PerformanceIndicatorWidget--Label" ).first();
  }

  public String getValue()
  {
    return _value != null ? _value.text() : null;
  }

  public boolean hasColor( GWColor color )
  {
    return hasColor( _value, "color", color );
  }

  public boolean badgeExists()
  {
    return _badge != null;
  }

  public String getLabelText()
  {
    // Only the exact text "<br>" is removed from the label's inner HTML, so "Net<br>Sales" gives
    // "NetSales"; other markup stays.
    return StringUtils.replace( _label.html(), "<br>", "" );
  }

  public boolean hasCustomMaxLabelWidth( String maxWidthToCheck )
  {
    String inlineStyle = _label.attr( "style" );
    // Matching is on plain text with no space after the colon, so a style of "max-width:200px"
    // matches "200px" but "max-width: 200px" does not.
    return !Strings.isNullOrEmpty( inlineStyle ) && inlineStyle.contains( "max-width:" + maxWidthToCheck );
  }

  public void clickLabel( SmokeTestPage page )
  {
    // A label without data-gw-click is not clickable, and the call does nothing.
    if( _label.hasAttr( "data-gw-click" ) )
    {
      new SmokeTestEventSpec( this, _label, "data-gw-click" ).execute( page, Optional.empty() );
    }
  }
}
