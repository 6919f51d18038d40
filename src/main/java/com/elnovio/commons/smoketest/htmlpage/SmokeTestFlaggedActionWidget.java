/*
 * Decides whether a button is disabled from checkbox flags when it carries data-gw-flags-scope,
 * and otherwise defers to the inherited check. Each isDisabled call builds a fresh Group: it
 * gathers every input in the document with the same scope and a data-gw-flags-for-entry attribute,
 * parses the button's comma-separated conditions, and enables the button only when all conditions
 * hold. Each condition is an operation name and a flag, evaluated over the checkboxes whose target
 * list starts with the button's target.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * A wrapper for Button widgets that depend on data-gw-flags-scope.
 */
public class SmokeTestFlaggedActionWidget extends SmokeTestMenuContainerActionWidget {

  public SmokeTestFlaggedActionWidget(Element element) {
    super(element);
  }

  @Override
  public boolean isDisabled() {
    return availabilityControlledByFlags()
           ? disabledByFlags()
           : super.isDisabled();
  }

  private boolean availabilityControlledByFlags() {
    return getElement().hasAttr("data-gw-flags-scope");
  }

  private boolean disabledByFlags() {
    return !new Group(getElement()).isButtonEnabled();
  }

  private static final class Group {
    /**
     * Method references to this are bound per Group instance; a condition naming an operation
     * missing from this map evaluates to false.
     */
    private final Map<String, Function<String, Boolean>> _operations = ImmutableMap.<String, Function<String, Boolean>>builder()
            .put("one", this::operationOne)
            .put("two", this::operationTwo)
            .put("any", this::operationAny)
            .put("no", this::operationNo)
            .put("all", this::operationAll)
            .put("exists", this::operationExists)
            .build();

    private final Elements _checkBoxes;
    private final List<String> _conditions;
    private final String _buttonTarget;

    public Group(Element button) {
      String scope = button.attr("data-gw-flags-scope");
      String selector = String.format("input[data-gw-flags-scope=\"%s\"][data-gw-flags-for-entry]", scope);
      _checkBoxes = button.ownerDocument().select(selector);
      // An empty conditions attribute splits to a single empty string, which evaluateCondition
      // accepts, so the button stays enabled.
      _conditions = Splitter.on(',').trimResults().splitToList(button.attr("data-gw-flags-conditions"));
      _buttonTarget = button.attr("data-gw-flags-target");
    }

    public boolean isButtonEnabled() {
      return _conditions.stream().allMatch(this::evaluateCondition);
    }

    private boolean evaluateCondition(String condition) {
      List<String> parts = Splitter.onPattern("\\s+").trimResults().splitToList(condition);
      // Anything other than exactly two whitespace-separated tokens passes, for example "any"
      // alone or "one a b".
      if (parts.size() != 2) {
        return true; // be lenient
      }
      String operationName = parts.get(0);
      String flagName = parts.get(1);
      return _operations.containsKey(operationName) && _operations.get(operationName).apply(flagName);
    }

    private boolean operationOne(String flagName) {
      // Besides the flag count, no other targeted checkbox may be checked: with two checked boxes
      // of which one has the flag, this is false.
      return countTargetedCheckedCheckBoxesWithFlag(flagName) == 1L && targetedCheckedCheckBoxes().count() == 1L;
    }

    private boolean operationTwo(String flagName) {
      return countTargetedCheckedCheckBoxesWithFlag(flagName) == 2L && targetedCheckedCheckBoxes().count() == 2L;
    }

    private boolean operationAny(String flagName) {
      return countTargetedCheckedCheckBoxesWithFlag(flagName) > 0L;
    }

    private boolean operationNo(String flagName) {
      return countTargetedCheckedCheckBoxesWithFlag(flagName) == 0L;
    }

    private boolean operationAll(String flagName) {
      long checkedWithFlag = countTargetedCheckedCheckBoxesWithFlag(flagName);
      // Requires at least one checked box and every checked box carrying the flag; with nothing
      // checked the result is false.
      return checkedWithFlag > 0L && checkedWithFlag == targetedCheckedCheckBoxes().count();
    }

    private boolean operationExists(String flagName) {
      // Unlike the other operations, this ignores the checked state.
      return targetedCheckBoxes().filter(checkBox -> checkBoxHasFlag(checkBox, flagName)).count() > 0L;
    }

    private long countTargetedCheckedCheckBoxesWithFlag(String flagName) {
      return targetedCheckedCheckBoxes()
              .filter(checkBox -> "*".equals(flagName) || checkBoxHasFlag(checkBox, flagName))
              .count();
    }

    private boolean checkBoxHasFlag(Element checkBox, String flag) {
      return Splitter.on(',').trimResults().splitToList(checkBox.attr("data-gw-flags-for-entry")).contains(flag);
    }

    private Stream<Element> targetedCheckedCheckBoxes() {
      // Checked state is read from the checked attribute in the parsed markup.
      return targetedCheckBoxes().filter(checkBox -> checkBox.hasAttr("checked"));
    }

    private Stream<Element> targetedCheckBoxes() {
      return _checkBoxes.stream().filter(checkBox -> targetListStartsWith(checkBox.attr("data-gw-flags-target"), _buttonTarget));
    }

    private boolean targetListStartsWith(String targetList, String targetSubList) {
      // Matches whole comma-separated entries: with button target a, lists "a" and "a,b" match but
      // "ab" does not.
      return targetList.startsWith(targetSubList) && (targetList.length() == targetSubList.length() || targetList.charAt(targetSubList.length()) == ',');
    }
  }
}
