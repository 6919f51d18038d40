package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Strings;

import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Provides a wrapper around an Element of the Smoke Test representation of the Elnovio web
 * interface.
 */
public abstract class SmokeTestWidget implements ISmokeTestWidget {

  private final Element _element;


  protected SmokeTestWidget(final Element element) {
    _element = element;
  }

  public Element getElement() {
    return _element;
  }

  /**
   * Parses the `style` attribute for the given element and returns the specified value for a given
   * key.
   * @param element optional element. If null then defaults to the wrapper's element
   * @return null if no `style` attribute or if no key-matched value
   */
  public String getStyleValue (final String styleKey, Element element) {
    if (element == null) {
      element = this.getElement();
    }
    final String attrStr = element.attr("style");
    if (Strings.isNullOrEmpty(attrStr)) {
      return null;
    }
    // The key is not quoted; it matches a whole property name, at the start or after ';'. The value
    // is the shortest text up to ';' or the end, e.g. "width: 5px; x" gives "5px".
    final Pattern pat = Pattern.compile("(?:^|;)\\s*" + styleKey + ":\\s?(.*?)(;|$)");
    final Matcher match = pat.matcher(attrStr);
    if (match.find()) {
      return match.group(1);
    }
    return null;
  }

  /**
   * Gets the icon url name (not complete path) of the png icon, or the name of the font or svg icon.
   */
  @Override
  public String getIcon() {

    // Minimized-view icons are skipped; only the first remaining icon is used.
    final Element iconDiv = this.getElement().select(".gw-icon:not(.gw-min-viewable)").first();

    if (iconDiv == null) {
      return null;
    }

    final String src = this.getStyleValue("background-image", iconDiv);
    // For "url('/img/a.png')" the last path segment is "a.png')", and the trailing "')" is removed
    // next.
    final String[] srcPath = Strings.nullToEmpty(src).split("/");
    String pngFileName = "";
    if (srcPath.length > 0) {
      pngFileName = srcPath[srcPath.length - 1];
      pngFileName = pngFileName.replaceAll("\\'\\)", "");
    }

    final Set<String> classes = iconDiv.classNames();
    // Class order decides which match wins when more than one icon class is present.
    for (String cls : classes) {
      if ("gw-png-icon".equals(cls)) {
        return pngFileName;
      } else if (cls.contains("gw-font-icon-")) {
        return cls.replace("gw-font-icon-", "");
      } else if (cls.contains("gw-svg-icon-")) {
        return cls.replace("gw-svg-icon-", "");
      } else if (cls.contains("gw-customer-font-icon-")) {
        return cls.replace("gw-customer-font-icon-", "");
      }
    }

    return null;
  }

  @Override
  public String getDisplayText() {
    return getDisplayTextForElement(_element);
  }

  protected final String getDisplayTextForElement (final Element element) {
    final StringBuilder builder = new StringBuilder();
    appendFilteredText(builder, element, this::displayTextFilter);
    return builder.toString().trim();
  }

  /**
   * Decides whether the text of the element and its children is part of the display text.
   * @param element the current element
   */
  protected boolean displayTextFilter(final Element element) {
    return !element.hasClass("gw-subMenu") &&
      !element.hasClass("gw-minimized-view") &&
      !element.hasClass("gw-min-visible");
  }

  @Override
  public boolean isVisible() {
    return !ElementFind.isHidden(_element);
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() + " element: " + _element;
  }

  /**
   * Notes whether a certain method is not yet implemented.
   * @return exception to throw
   */
  protected UnsupportedOperationException notYetImplemented() {
    return new UnsupportedOperationException(
      "This operation is not yet implemented for " + this);
  }

  /**
   * Notes whether a certain method is not supported.
   * @return exception to throw
   */
  protected UnsupportedOperationException notSupported() {
    return new UnsupportedOperationException(
      "This operation is not supported for " + this);
  }

  /**
   * Finds the enclosing element with the given class.
   * See {@link ElementFind#enclosingWithClass(Element, String)}.
   */
  protected Optional<Element> enclosingElementWithClass(final String cssClass) {
    return ElementFind.enclosingWithClass(getElement(), cssClass);
  }

  /**
   * Finds the enclosing element with the given tag name.
   * See {@link ElementFind#enclosingWithTagName(Element, String)}.
   */
  protected Optional<Element> enclosingElementWithTagName(final String tagName) {
    return ElementFind.enclosingWithTagName(getElement(), tagName);
  }

  /**
   * This should be overwritten by any wrapper that has an event to process.
   */
  void executeWidgetEvent(final SmokeTestPage page, final SmokeTestEventSpec eventSpec) {
    throw new UnsupportedOperationException("Cannot execute " + eventSpec + ", no handler found");
  }

  private void appendFilteredText (final StringBuilder text, final Element element,
                                   final Predicate<Element> predicate) {
    // A rejected element drops its whole subtree, not just its own text.
    if (!predicate.test(element)) {
      return;
    }
    // This is basically Element.text() but decides at each element whether the text or children
    // are pulled out
    for (Node childNode: element.childNodes()) {
      if (childNode instanceof TextNode) {
        final TextNode textNode = (TextNode) childNode;
        handleTextNode(
          text, textNode, endsWithWhiteSpace(text)); // don't prepend a space if already endsWithWhiteSpace
      } else if (childNode instanceof Element) {
        final Element childElement = (Element) childNode;
        // A br becomes a newline, and the space just before it is dropped so lines do not end in a
        // space.
        if (childElement.tagName().equalsIgnoreCase("br")) {
          if (lastChar(text) == ' ') {
            text.setLength(text.length() - 1);
          }
          text.append('\n');
        } else {
          appendFilteredText(text, childElement, predicate);
        }
      }
    }
  }

  /**
   * Appended by appendFilteredText to handle a text nodes, implicitly adding in whitespace.
   * Runs of white space are collapsed into a single space.
   * @param stripLeadingWhiteSpace if true then the leading white space of the text that will be
   *                               appended is dropped
   */
  protected void handleTextNode (final StringBuilder builder, final TextNode textNode,
                               final boolean stripLeadingWhiteSpace) {
    final String text = textNode.getWholeText();
    boolean ignoreFollowingWhiteSpace = stripLeadingWhiteSpace;
    final int length = text.length();
    int ch;
    // Steps by code point so surrogate pairs stay whole.
    for (int i = 0; i < length; i += Character.charCount(ch)) {
      ch = text.codePointAt(i);
      if (!StringUtil.isWhitespace(ch)) {
        builder.appendCodePoint(ch);
        ignoreFollowingWhiteSpace = false;
      } else if (!ignoreFollowingWhiteSpace) {
        builder.append(' ');
        ignoreFollowingWhiteSpace = true;
      }
      // otherwise skip the white space
    }
  }

  private boolean endsWithWhiteSpace (final StringBuilder text) {
    final int lastChar = lastChar(text);
    // A trailing newline also counts, so text after a br does not start with a space.
    return lastChar == ' ' || lastChar == '\n';
  }

  private int lastChar (final StringBuilder text) {
    // -1 marks an empty builder and matches neither ' ' nor '\n'.
    return text.length() > 0 ? text.charAt(text.length() -1) : -1;
  }
}
