package com.elnovio.pl.performance.management.jmx;

import com.google.common.collect.Lists;
import com.elnovio.pl.system.management.AbstractMBean;

import gw.lang.PublishInGosu;
import gw.plugin.management.Attribute;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.InvalidAttributeValueException;

import java.util.List;
import java.util.function.Supplier;

@PublishInGosu
public abstract class AbstractDatagenProgressTrackerMBean extends AbstractMBean {

  /**
   * Phase attribute names have the form StatusOf_Phase<n>_<phaseName>. getAttribute relies on this
   * layout to find the tracker.
   */
  public static final String ATTR_PREFIX_PHASE_STATUS = "StatusOf";

  protected static final String MBEAN_NAME_PREFIX =
    "com.elnovio.pl.performance.datagen:type=DatagenProgressTracker,name=";

  protected List<DatagenPhaseTracker> phaseTrackers = Lists.newArrayList();

  public AbstractDatagenProgressTrackerMBean() {
    // Runs from the superclass chain before subclass field initializers. Subclass state used by
    // constructMBeanInfo must therefore not depend on those initializers.
    init();
  }

  protected List<DatagenPhaseTracker> getPhaseTrackers() {
    return phaseTrackers;
  }

  public String toString() {
    return String.format("%s (%s)", getBeanName(), getBeanDescription());
  }

  protected abstract void populatePhaseTrackers();

  protected AttributeInfo readOnlyAttributeInfo(String name, String description, Class type) {
    return new AttributeInfo(name, description, type, true, false);
  }

  protected final GWMBeanInfo constructMBeanInfo() {
    // Trackers are appended rather than replaced, so calling this twice on one bean duplicates
    // every phase.
    populatePhaseTrackers();
    List<AttributeInfo> attributeInfos = getAttributeInfos();

    // Add attribute to track status for each phase
    int phaseIndex = 1;
    // Numbering starts at 1 and follows tracker order, so the attribute names show the order in
    // which phases execute.
    for (DatagenPhaseTracker phaseTracker : getPhaseTrackers()) {
      String phaseName = phaseTracker.getPhaseName();
      attributeInfos.add(
        readOnlyAttributeInfo(
          String.format("%s_Phase%d_%s", ATTR_PREFIX_PHASE_STATUS, phaseIndex++, phaseName),
            String.format("Execution Progress Of %s", phaseName), String.class)
      );
    }

    return new GWMBeanInfo(getBeanName(), "Datagen Progress Tracker - " + getBeanDescription(), attributeInfos);
  }

  protected abstract List<AttributeInfo> getAttributeInfos();

  protected abstract String getBeanDescription();

  public Object getAttribute(String attributeName) throws AttributeNotFoundException {
    if(attributeName.startsWith(ATTR_PREFIX_PHASE_STATUS)) {
      // Splitting into at most 3 parts keeps underscores inside the phase name. For example,
      // "StatusOf_Phase2_Copy_X" yields "Copy_X".
      String phaseName = attributeName.split("_", 3)[2];
      DatagenPhaseTracker phaseTracker = getPhaseTrackerByName(phaseName);

      // An unknown phase name surfaces as IllegalStateException from the lookup, not as
      // AttributeNotFoundException.
      return String.format("[%s] %s", phaseTracker.getStatus(), phaseTracker.getFormattedTrackingDetails());
    }

    throw new AttributeNotFoundException(attributeName);
  }

  public void setAttribute(Attribute attribute)
    throws AttributeNotFoundException, InvalidAttributeValueException {
    throw new UnsupportedOperationException("Attribute '" + attribute + "' is read-only!");
  }

  public DatagenPhaseTracker getPhaseTrackerByName(String phaseName) {
    for (DatagenPhaseTracker phaseTracker : phaseTrackers) {
      if(phaseTracker.getPhaseName().equals(phaseName)) {
        return phaseTracker;
      }
    }

    // Lookup is by exact, case-sensitive name; the first match in list order is returned.
    throw new IllegalStateException("No Phase Tracker exists with phase name: " + phaseName);
  }

  /**
   * Sometimes we may wish to show a certain attribute value only if the attribute value is available. This is
   * a convenience method to compute the attribute value only if the value is available. If the availability
   * checking function returns true indicating the attribute value availability, then the attribute value
   * is computed using the supplied computation function. Else, a -1 is returned to indicate non-availability
   * of the said attribute value.
   *
   * @param availabilityDeterminationFunction Availability determination function
   * @param computationFunction Value computation function
   *
   * @return Returns the computed value from {@param computationFunction} or -1
   */
  protected Number computeNumberValueOnlyIfAvailable(Supplier<Boolean> availabilityDeterminationFunction,
                                                     Supplier<Number> computationFunction) {
    // The availability check runs first; the computation never runs when it reports false.
    return availabilityDeterminationFunction.get()? computationFunction.get() : -1;
  }

}
