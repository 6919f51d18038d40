/*
 * Fakes a wrapped web request for tests. Parameters and file items go into two maps through the
 * setters and come back through the wrapper accessors. freeTemporaryResources only records that it
 * was called. Each instance has its own GWTestHttpServletRequest as the underlying request.
 */
package com.elnovio.pl.web.controller.request;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.web.GWTestHttpServletRequest;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;

public class WebRequestWrapperMock extends AbstractWebRequestWrapper
{

  /**
   * One value per key; setting the same key again replaces its value.
   */
  private Map _parameters = new HashMap();
  private Map _fileItems = new HashMap();
  private GWTestHttpServletRequest _request = new GWTestHttpServletRequest();
  private boolean _askedToFreeResources = false;

  public void setParameter(String key, String val ) {
    _parameters.put(key, val);
  }

  public void addFileItem( String key, FileItem file )
  {
    _fileItems.put( key, file );
  }

  public HttpServletRequest getRequest()
  {
    return _request;
  }

  public String getParameterValue( String key )
  {
    return (String) _parameters.get( key );
  }

  /**
   * Returns an immutable list of zero or one element, for example ["a"] after setParameter("k",
   * "a") for key "k", and an empty list for an unknown key.
   */
  public List<String> getAllParameterValues( String key )
  {
    final String value = getParameterValue( key );
    return value != null ?  ImmutableList.of( value ) : ImmutableList.of();
  }

  /**
   * A live view of the map's values in no set order, so items added later also appear in it.
   */
  public Collection<FileItem> getFileItems()
  {
    return _fileItems.values();
  }

  public void freeTemporaryResources()
  {
    _askedToFreeResources = true;
  }

  public boolean isAskedToFreeResources() {
    return _askedToFreeResources;
  }
}
