/*
 * Checks whether a note body shows a link to a given document. The first .gw-documentLink element
 * must carry a downloadDocument click action naming this widget's id and the document id, and its
 * text must equal the name of the document the document finder returns for that id.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Document;

import java.util.Optional;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SmokeTestNoteBodyValueWidget extends SmokeTestSimpleValueWidget {

  public SmokeTestNoteBodyValueWidget(Element element) {
    super(element);
  }

  public boolean isDocumentLink(String documentId) {
    Optional<Element> actionElement = findActionElement();

    if (actionElement.isPresent()) {
      String action = actionElement.get().attr("data-gw-click");
      String text = actionElement.get().text();
      Document document = PLDependencies.getDocumentFinder().getDocumentFromDocLinkID(documentId);
      // Both the exact action string and the displayed name must match; a link to the right
      // document under a different name gives false.
      return action.equals("gwNoteBody.downloadDocument id:" + getElement().id() + " docId:" + documentId) &&
          document.getName().equals(text);
    } else {
      // No document link element means no match.
      return false;
    }
  }

  private Optional<Element> findActionElement() {
    Elements elements = getElement().getElementsByClass("gw-documentLink");
    if (!elements.isEmpty()) {
      return Optional.of(elements.first()); // get the first document link
    } else {
      return Optional.empty(); // no document link found
    }
  }
}
