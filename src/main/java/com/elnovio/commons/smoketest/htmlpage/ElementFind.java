package com.elnovio.commons.smoketest.htmlpage;

import java.util.Optional;
import java.util.function.Predicate;

import org.jsoup.nodes.Element;

/**
 * Utility class for finding elements within other Elements.
 */
class ElementFind {
    /**
     * Recursively scans zero or more levels of ancestors for an Element which matches the given predicate.
     * The given root is itself tested and then its ancestors in order until one of them matches the predicate. If none
     * of them do, an empty Optional is returned.
     */
    public static Optional<Element> enclosingMatch(Element root, Predicate<Element> predicate) {
        for (Element element = root; element != null; element = element.parent()) {
            if (predicate.test(element)) {
                return Optional.of(element);
            }
        }
        return Optional.empty();
    }

    /**
     * Finds an optional enclosing Element which has the given class.
     */
    public static Optional<Element> enclosingWithClass(Element root, String className) {
        return enclosingMatch(root, element -> element.hasClass(className));
    }

    /**
     * Finds an optional enclosing Element which has the given HTML tag name.
     */
    public static Optional<Element> enclosingWithTagName(Element root, String tagName) {
        return enclosingMatch(root, element -> tagName.equals(element.tagName()));
    }

    /**
     * Finds an optional enclosing Element which has the given HTML attribute.
     */
    public static Optional<Element> enclosingWithAttribute(Element root, String attr) {
        return enclosingMatch(root, element -> element.hasAttr(attr));
    }

    /**
     * Finds attribute value in optional enclosing Element
     */
    public static Optional<String> enclosingAttribute(Element root, String attr) {
        return enclosingWithAttribute(root, attr).map(element -> element.attr(attr));
    }

    /**
     * An element counts as hidden if it or any ancestor has gw-hidden, or if a gw-InputGroup--body
     * is met first and a collapsed input group encloses it further up.
     */
    public static boolean isHidden(Element element) {
        boolean search = false;
        for (Element e = element; e != null; e = e.parent()) {
            if (e.hasClass("gw-hidden")) {
                return true;
            }

            // Handle this particular layout where a hidden field is sometimes wrapped in an InputGroup
            if (e.hasClass("gw-InputGroup--body")) {
                // Once set the flag stays set, so any collapsed group above the body counts, not
                // only its direct parent.
                search = true;
            } else if (search && e.hasClass("gw-InputGroup--collapsed")) {
                return true;
            }
        }
        return false;
    }
}
