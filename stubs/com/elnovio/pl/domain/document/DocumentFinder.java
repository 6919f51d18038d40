// Stand-in for the platform's document finder.
package com.elnovio.pl.domain.document;

import entity.Document;

public interface DocumentFinder {
  /** The document that a document link with the given id points to. */
  Document getDocumentFromDocLinkID(String docLinkId);
}
