/*
 * Stores document streams in a map keyed by document id and records the id of the last document
 * updated or read. getDocumentContents answers from that map. Both availability checks report
 * true.
 */
package com.elnovio.pl.plugin.document.internal;

import gw.document.DocumentContentsInfo;
import gw.plugin.document.IDocumentContentSourceBase;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseDocumentContentSourceMock implements IDocumentContentSourceBase
{
    protected Map<String, InputStream> _idToStreamMap = new HashMap<String, InputStream>();
    protected String _lastDocId = null;
	protected String _lastDocName = "";

    public boolean isInboundAvailable()
    {
        return true;
    }

    public boolean isOutboundAvailable()
    {
        return true;
    }

	public void updateDocument(String strDocumentId, InputStream isDocument)
	{
		_idToStreamMap.put(strDocumentId, isDocument);
		_lastDocId = strDocumentId;
	}

	/**
	 * Four outcomes: a stored id with contents returns the stored stream, a stored id without
	 * contents returns a null stream, an unknown id with contents returns an empty text/plain
	 * string, and an unknown id without contents returns a null string. The casts pick the
	 * InputStream or String constructor. The same stored stream object is handed out on every
	 * read.
	 */
	public DocumentContentsInfo getDocumentContents(String strDocumentId, boolean includeContents) {
		_lastDocId = strDocumentId;

		if (_idToStreamMap.containsKey(strDocumentId)) {
			if (includeContents) {
				return new DocumentContentsInfo(DocumentContentsInfo.ContentResponseType.DOCUMENT_CONTENTS, _idToStreamMap.get(strDocumentId), null);
			} else {
				return new DocumentContentsInfo(DocumentContentsInfo.ContentResponseType.DOCUMENT_CONTENTS, (InputStream)null, null);
			}
		} else {
			if (includeContents) {
				return new DocumentContentsInfo(DocumentContentsInfo.ContentResponseType.DOCUMENT_CONTENTS, "", "text/plain");
			} else {
				return new DocumentContentsInfo(DocumentContentsInfo.ContentResponseType.DOCUMENT_CONTENTS, (String)null, null);
			}
		}
	}

	public String getLastDocId()
	{
		return _lastDocId;
	}

    public String getLastDocName() {
		return _lastDocName;
	}
}
