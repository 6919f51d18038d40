/*
 * Keeps registered templates in three collections: a name-to-descriptor map, an insertion-ordered
 * list and a name-to-stream map. The addTemplate overloads fill them and clearTemplates empties
 * all three. Lookups ignore the locale and read the maps, and getDocumentTemplates returns every
 * listed descriptor.
 */
package com.elnovio.pl.plugin.document.internal;

import gw.i18n.ILocale;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * External Document Template Source
 */
public class BaseDocumentTemplateSourceMock implements IDocumentTemplateSource
{
	private Map<String, IDocumentTemplateDescriptor> _templateMap = new HashMap<String, IDocumentTemplateDescriptor>();
	/**
	 * Keeps duplicates: adding a name twice leaves two list entries while the maps hold only the
	 * later one.
	 */
	private List<IDocumentTemplateDescriptor> _templateList = new ArrayList<IDocumentTemplateDescriptor>();
	private Map<String, InputStream> _streamMap = new HashMap<String, InputStream>();

	public void clearTemplates() {
		_templateMap.clear();
		_templateList.clear();
		_streamMap.clear();
	}
	
	/**
	 * Wraps the name and type in a new descriptor and records it under the name in all three
	 * collections.
	 */
	public void addTemplate(String name, String mimeType, InputStream stream) {
		BaseDocumentTemplateDescriptorMock dtdm = new BaseDocumentTemplateDescriptorMock(name, mimeType);
		_templateMap.put(name, dtdm);
		_templateList.add(dtdm);
		_streamMap.put(name, stream);
	}

	public void addTemplate(IDocumentTemplateDescriptor descriptor) {
		// Keyed by the descriptor's name for a null locale; no stream is stored, so
		// getTemplateAsStream returns null for this template.
		_templateMap.put(descriptor.getName(null), descriptor);
		_templateList.add(descriptor);
	}

	public InputStream getTemplateAsStream(String strTemplateId) throws IOException {
    // Delegates with a null locale, which the two-argument form ignores anyway.
    return getTemplateAsStream(strTemplateId, null);
  }

  public InputStream getTemplateAsStream(String strTemplateId, ILocale iLocale) throws IOException {
    return _streamMap.get(strTemplateId);
  }

  public IDocumentTemplateDescriptor getDocumentTemplate(String strTemplateId) {
    return getDocumentTemplate(strTemplateId, null);
  }

  public IDocumentTemplateDescriptor getDocumentTemplate(String strTemplateId, ILocale iLocale) {
    return _templateMap.get(strTemplateId);
  }
	
	/**
	 * Date, criteria and limit are ignored: with three templates and a limit of 1, all three are
	 * returned in insertion order.
	 */
	public IDocumentTemplateDescriptor[] getDocumentTemplates(Date lastModifyDate, Map searchCriteriaMap, int resultLimit)
	{
		return _templateList.toArray(new IDocumentTemplateDescriptor[_templateList.size()]);
	}
}
