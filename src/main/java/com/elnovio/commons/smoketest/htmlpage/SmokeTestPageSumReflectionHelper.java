/*
 * Recomputes a sum shown on the page when one of its input cells changes. updateValue reads the
 * cell's current input value and records it under the sum widget's id. It then sends the whole set
 * of recorded cell values for that sum to the request handler. When the JSON reply says the sum is
 * ready, the sum widget's value element is rebuilt with the returned sum, and also the alternative
 * sum when one is present.
 */
package com.elnovio.commons.smoketest.htmlpage;

import gw.smoketest.platform.web.PCFElementId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.nodes.Element;

/**
 * HTML page helper that sends sum reflection requests and updates the sum value widget.
 */
public class SmokeTestPageSumReflectionHelper extends AbstractSmokeTestPageHelper
{
  private final ISmokeTestSumReflectionRequestHandler _sumReflectionRequestHandler;
  /**
   * Outer key is the sum widget id, inner map goes from cell node id to the last value read.
   * Values build up across calls; nothing in this class removes them.
   */
  private final Map<String, Map<String, String>> _valuesByCellIdBySumValueWidgetId;

  SmokeTestPageSumReflectionHelper( SmokeTestPage smokeTestPage, ISmokeTestSumReflectionRequestHandler sumReflectionRequestHandler )
  {
    super( smokeTestPage );
    _sumReflectionRequestHandler = sumReflectionRequestHandler;
    _valuesByCellIdBySumValueWidgetId = new HashMap<>();
  }

  /**
   * Example: a cell c1 holding "5" for sum s records {s:{c1:5}} and sends {c1:5}; a later change
   * to c2 holding "7" sends {c1:5,c2:7}, so each request carries every cell seen so far.
   */
  public void updateValue( String nodeId, String sumValueWidgetId )
  {
    String val = getPage().getWidget( PCFElementId.fromOldStyleId( nodeId ), SmokeTestSimpleValueWidget.class )
      .getInput()
      .val();
    Map<String, String> valuesByCellId = _valuesByCellIdBySumValueWidgetId.computeIfAbsent( sumValueWidgetId, k -> new HashMap<>() );
    valuesByCellId.put( nodeId, val );
    sendRequest( sumValueWidgetId, valuesByCellId );
  }

  private void sendRequest( String sumValueWidgetId, Map<String, String> updatedValues )
  {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put( "sumValueWidgetId", sumValueWidgetId );
    // JSONObject turns the Map into a nested JSON object.
    jsonObject.put( "updatedValues", updatedValues );
    String response = _sumReflectionRequestHandler.reflect( jsonObject.toString() );
    handleResponse( sumValueWidgetId, response );
  }

  private void handleResponse( String sumValueWidgetId, String response )
  {
    JSONObject responseJson = new JSONObject( response );
    // getBoolean throws JSONException if "ready" is missing. A false value leaves the page as it
    // was.
    boolean isReady = responseJson.getBoolean( "ready" );

    if( isReady )
    {
      String sum = responseJson.getString( "sum" );
      Element sumValueNode = getPage().getById( sumValueWidgetId ).selectFirst( ".gw-vw--value" );
      // Clears all child nodes, including loose text nodes.
      sumValueNode.empty();

      // With altSum the value holds two divs, model sum then alternative sum; without it, just the
      // sum as text.
      if( responseJson.has( "altSum" ) )
      {
        String altSum = responseJson.getString( "altSum" );
        sumValueNode.appendElement( "div" ).addClass( "gw-SumValue--modelValue" ).appendText( sum );
        sumValueNode.appendElement( "div" ).addClass( "gw-SumValue--altValue" ).appendText( altSum );
      }
      else
      {
        sumValueNode.appendText( sum );
      }
    }
  }
}
