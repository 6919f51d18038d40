package com.elnovio.commons.smoketest.validation;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.ParseError;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * Makes validators for a whole page and for the parts of a page that an Ajax response replaces.
 * HTML is valid when it parses without errors and no two elements share an id, since widgets are
 * found by id.
 */
public class ValidatorFactory {

  /**
   * Memoized, so one shared factory is made on the first get.
   */
  public static final Supplier<ValidatorFactory> INSTANCE = Suppliers.memoize(ValidatorFactory::new);

  /**
   * Each parse records at most 100 errors and drops later ones.
   */
  private static final int MAX_ERRORS = 100;

  public Validator forFullPage(String html) {
    // Parsing happens on each validate call, not when the validator is made.
    return () -> {
      Parser parser = Parser.htmlParser().setTrackErrors(MAX_ERRORS);
      Document document = parser.parseInput(html, "");
      List<String> errors = new ArrayList<>();
      addParseErrors(parser, "page", errors);
      addDuplicateIds(document, errors);
      return new Validator.ValidationResult(errors);
    };
  }

  /**
   * Each partial, keyed by the id of the element it replaces, must parse by itself, and the page
   * with the partials in place must not repeat an id.
   */
  public Validator forPartials(String pageSource, Map<String, String> partials) {
    return () -> {
      // Parsed without error tracking, so errors in the page itself are not reported. Only
      // partials are parse-checked here.
      Document document = Parser.htmlParser().parseInput(pageSource, "");
      List<String> errors = new ArrayList<>();
      partials.forEach((id, content) -> {
        Element target = document.getElementById(id);
        // The partial is parsed within the tags that enclose its target, as it would be in the page.
        StringBuilder open = new StringBuilder();
        StringBuilder close = new StringBuilder();
        // parents() runs from the nearest parent outward. Prepending to open and appending to
        // close gives "<tr><td>" and "</td></tr>" for a target in a td within a tr. With no
        // target, the partial is parsed in a bare body.
        for (Element enclosing : target != null ? target.parents() : new Elements()) {
          // Skipped because the wrapper below already supplies html and body.
          if (!enclosing.tagName().equals("html") && !enclosing.tagName().equals("body")) {
            open.insert(0, "<" + enclosing.tagName() + ">");
            close.append("</").append(enclosing.tagName()).append(">");
          }
        }
        Parser parser = Parser.htmlParser().setTrackErrors(MAX_ERRORS);
        parser.parseInput("<!DOCTYPE html><html><head></head><body>" + open + content + close + "</body></html>", "");
        // Errors are labeled with the partial's id.
        addParseErrors(parser, id, errors);
        // A partial whose id is not in the page is still parse-checked, but it is not placed, so
        // its ids are never compared.
        if (target != null) {
          // The partial is parsed in the context of the target's parent and takes the target's
          // place. The id check then sees the page as it would be after the update.
          new ArrayList<>(Parser.parseFragment(content, target.parent(), "")).forEach(target::before);
          target.remove();
        }
      });
      // Ids are checked once, after every partial is placed, so a duplicate between two partials
      // is also found.
      addDuplicateIds(document, errors);
      return new Validator.ValidationResult(errors);
    };
  }

  private static void addParseErrors(Parser parser, String where, List<String> errors) {
    for (ParseError error : parser.getErrors()) {
      errors.add("Parse error in " + where + " at " + error.getPosition() + ": " + error.getErrorMessage());
    }
  }

  private static void addDuplicateIds(Document document, List<String> errors) {
    Set<String> ids = new HashSet<>();
    for (Element element : document.select("[id]")) {
      // Elements with an empty id are skipped. An id that appears three times is reported twice.
      if (!element.id().isEmpty() && !ids.add(element.id())) {
        errors.add("Duplicate id: " + element.id());
      }
    }
  }
}
