/*
 * Replays server-side reflection on a parsed page: when a trigger field changes, the dependent
 * fields, called reflectors, are recomputed by the server and the results are written back into
 * the HTML. update must run first; it scans markup for data-gw-reflection attributes and fills a
 * multimap from trigger id to Reflector. reflect(triggerId) then sends one JSON request per
 * registered reflector through the request handler. It applies the AVAILABLE and VALUE entries of
 * each reply to the page's elements by editing attributes, classes and input values.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Splitter;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;

import gw.smoketest.platform.web.PCFElementId;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SmokeTestPageReflectionHelper extends AbstractSmokeTestPageHelper
{
  /**
   * Describes one reflector: its own element id, the ids of the fields that trigger it, and its
   * direct-changes flag.
   */
  private static class Reflector
  {
    private final String _id;
    private final List<String> _triggerIds;
    private final boolean _directOnly;

    private Reflector( String id, List<String> triggerIds, boolean directOnly )
    {
      _id = id;
      _triggerIds = ImmutableList.copyOf( triggerIds );
      _directOnly = directOnly;
    }

    /**
     * Builds the request body: the trigger that fired, the current value of every trigger read
     * from the page, and this reflector's id.
     */
    public String toReflectRequestArgument( SmokeTestPage page, String triggerId )
    {
      JSONObject json = new JSONObject();
      json.put( "activeTriggerId", triggerId );

      // Collectors.toMap throws IllegalStateException on a repeated key, so the trigger ids of one
      // reflector must be distinct.
      Map<String, String> allTriggerValues = _triggerIds.stream()
        .collect( Collectors.toMap( Function.identity(), id -> getTriggerValue( page, id ) ) );
      json.put( "allTriggerValues", new JSONObject( allTriggerValues ) );
      json.put( "reflectorId", _id );

      return json.toString();
    }

    private String getTriggerValue( SmokeTestPage page, String triggerId )
    {
      return page.getWidget( PCFElementId.fromOldStyleId( triggerId ), ISmokeTestValueWidget.class ).getValue();
    }

    /**
     * Two reflectors count as equal when their ids match, whatever their triggers are.
     */
    @Override
    public boolean equals( Object o )
    {
      if( this == o )
      {
        return true;
      }
      if( o == null || getClass() != o.getClass() )
      {
        return false;
      }
      Reflector reflector = (Reflector)o;
      return _id.equals( reflector._id );
    }

    @Override
    public int hashCode()
    {
      return _id.hashCode();
    }
  }

  /**
   * HashMultimap stores a set per key, so with id-based equality a trigger holds at most one
   * Reflector per reflector id. A later update that re-registers the same id under the same
   * trigger keeps the first entry and its trigger list.
   */
  private final HashMultimap<String, Reflector> _reflectorsByTriggerId = HashMultimap.create();
  private final ISmokeTestReflectionRequestHandler _requestHandler;

  public SmokeTestPageReflectionHelper( SmokeTestPage page, ISmokeTestReflectionRequestHandler requestHandler )
  {
    super( page );
    _requestHandler = requestHandler;
  }

  /**
   * The attribute is a ';'-separated list of key:value pairs, e.g.
   * "reflectorId:r1;triggerIds:a,b;directChangesOnly:true" gives reflector r1 registered under
   * triggers a and b. Guava's key-value splitter throws IllegalArgumentException on an entry
   * without exactly one ':' or on a repeated key.
   */
  public void update( Element element )
  {
    Elements reflectorElements = element.select( "[data-gw-reflection]" );

    for( Element reflectorElement : reflectorElements )
    {
      Map<String, String> reflectionData = Splitter.on( ';' )
        .withKeyValueSeparator( ':' )
        .split( reflectorElement.attr( "data-gw-reflection" ) );

      String reflectorId = reflectionData.get( "reflectorId" );
      List<String> triggerIds = Splitter.on( ',' ).splitToList( reflectionData.getOrDefault( "triggerIds", "" ) );
      if( reflectorId != null && !triggerIds.isEmpty() )
      {
        // Boolean.parseBoolean(null) is false, so a missing flag means false.
        boolean directChangesOnly = Boolean.parseBoolean( reflectionData.get( "directChangesOnly" ) );
        Reflector reflector = new Reflector( reflectorId, triggerIds, directChangesOnly );
        for( String triggerId : triggerIds )
        {
          _reflectorsByTriggerId.put( triggerId, reflector );
        }
      }
    }
  }

  /**
   * A trigger with no registered reflectors sends no request; the iteration order over several
   * reflectors is not defined by HashMultimap.
   */
  public void reflect( String triggerId )
  {
    for( Reflector reflector : _reflectorsByTriggerId.get( triggerId ) )
    {
      updateReflector( triggerId, reflector );
    }
  }

  private void updateReflector( String triggerId, Reflector reflector )
  {
    String response = _requestHandler.reflect( reflector.toReflectRequestArgument( getPage(), triggerId ) );

    JSONObject jsonResponse = new JSONObject( response );
    // optBoolean gives false for a missing key, so the reply is applied unless it explicitly
    // carries handlerException true.
    if( !jsonResponse.optBoolean( "handlerException" ) )
    {
      handleUpdateFromServer( reflector._id, jsonResponse );
    }
  }

  /**
   * Keys other than AVAILABLE and VALUE fall through the switch and are ignored. A reply without
   * reflectorValues leaves the page unchanged.
   */
  private void handleUpdateFromServer( String reflectorId, JSONObject responseJson )
  {
    JSONObject reflectorValues = responseJson.optJSONObject( "reflectorValues" );
    if( reflectorValues != null )
    {
      Iterator keys = reflectorValues.keys();

      while( keys.hasNext() )
      {
        String key = (String)keys.next();
        JSONObject valueObject = reflectorValues.getJSONObject( key );

        // Ignore values that are supposed to be interpreted by Javascript.
        if( valueObject.optBoolean( "isJavascript" ) )
        {
          continue;
        }

        // Interpret value locally
        switch( key )
        {
          case "AVAILABLE":
            reflectAvailable( reflectorId, valueObject.getBoolean( "value" ) );
            break;
          case "VALUE":
            reflectValue( reflectorId, valueObject.getString( "value" ) );
            break;
        }
      }
    }

    // TODO Implement "ACTION" reflection.
  }

  /**
   * For isAvailable false: aria-disabled="true" is set, gw-hidden is added to the first
   * .gw-vw--children element, and every input, select and textarea under the first .gw-vw--value
   * gets disabled. For true, all three are undone.
   */
  private void reflectAvailable( String reflectorId, boolean isAvailable )
  {
    // Prepare element and disabled value
    Element reflector = getPage().getById( reflectorId );
    boolean disabled = !isAvailable;

    // Update availability
    if( disabled )
    {
      reflector.attr( "aria-disabled", "true" );
    }
    else
    {
      reflector.removeAttr( "aria-disabled" );
    }

    // gw-hidden on children
    Element children = reflector.select( ".gw-vw--children" ).first();
    addOrRemoveClass( children, disabled, "gw-hidden" );

    // Toggle disabled attribute on form input elements
    Element valueDiv = reflector.select( ".gw-vw--value" ).first();
    if( valueDiv != null )
    {
      Elements elementsToDisable = valueDiv.select( "input,select,textarea" );
      for( Element element : elementsToDisable )
      {
        // jsoup's boolean attr sets the attribute as a bare flag when true and removes it when
        // false.
        element.attr( "disabled", disabled );
      }
    }
  }

  /**
   * The value is written only when the reflector contains at least one input; other reflectors
   * keep their markup.
   */
  private void reflectValue( String reflectorId, String reflectValue )
  {
    // Only reflectors containing an input element get the value from the server
    Element reflector = getPage().getById( reflectorId );

    Elements inputElement = reflector.select( "input" );
    if( inputElement.size() > 0 )
    {
      reflectValueToInputElement( reflector, reflectValue );
    }
  }

  private void reflectValueToInputElement( Element reflectorElement, String reflectValue )
  {
    // Only the first input receives the value, and it is stored in the value attribute where
    // widgets read it back.
    Element element = reflectorElement.select( "input" ).first();
    element.attr( "value", reflectValue );
  }

  /**
   * A null element is allowed and ignored, since the children container may be absent.
   */
  private void addOrRemoveClass( Element element, boolean add, String cssClass )
  {
    if( element == null )
    {
      return;
    }

    if( add )
    {
      element.addClass( cssClass );
    }
    else
    {
      element.removeClass( cssClass );
    }
  }
}
