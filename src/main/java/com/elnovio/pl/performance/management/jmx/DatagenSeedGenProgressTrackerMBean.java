package com.elnovio.pl.performance.management.jmx;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.AtomicLongMap;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.lang.PublishInGosu;
import gw.pl.util.ArgCheck;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

@PublishInGosu
public class DatagenSeedGenProgressTrackerMBean extends AbstractDatagenProgressTrackerMBean {

  /**
   * This pseudo-category holds every unit when categorization is off. Its angle brackets keep it
   * apart from ordinary category names.
   */
  private static final String DEFAULT_CATEGORY = "<default>";

  public static final String ATTR_ESTIMATED_TIME_REMAINING_MULTITHREADED_GEN = "EstimatedTimeRemainingForMultiThreadedGen";
  public static final String ATTR_NUM_BASE_BCP_TYPES_TOTAL = "NumBaseBCPTypesTotal";
  public static final String ATTR_NUM_BASE_BCP_TYPES_WRITTEN = "NumBaseBCPTypesWritten";
  public static final String ATTR_NUM_THREADS_MULTI_THREADED_GEN = "NumThreadsForMultiThreadedGen";

  public static final String MBEAN_NAME = "com.elnovio.pl.performance.datagen:type=DatagenProgressTracker,name=SeedGen";

  public static final String PHASE_NAME_MULTI_THREADED_GEN = "MultiThreadedGeneration";
  public static final String PHASE_NAME_SINGLE_THREADED_POST_GEN = "SingleThreadedPostGeneration";
  public static final String PHASE_NAME_SINGLE_THREADED_PRE_GEN = "SingleThreadedPreGeneration";
  public static final String PHASE_NAME_WRITE_BASE_BCP_FILES = "WriteBaseBCPFiles";

  //Various attributes whose names will vary with the specific type of Seed/sample data set being created
  private String attributeNameAvgTimePerUnitPerCategory;
  private String attributeNameAvgTimePerUnit;
  private String attributeNameNumUnitsGenerated;
  private String attributeNameNumUnitsTotal;
  private String attributeNameUnitDistributionAcrossCategories;
  private String attributeNameSecsElapsedSinceLastUnitCreation;

  private String unitDisplayNameFormatted;
  private String categorizablePropertyDisplayNameFormatted;
  //true, only if the derived class returns a non-empty string from the 'getDisplayNameForCategorizableProperty()' method :-
  //-this ensures that most derived Datagen implementations can continue to update the MBean with the generation Progress,
  // *without* worrying about how it exposes category specific stats (which might not even make any sense!)..
  private boolean categorizationEnabled;

  private Map<String, Long> requestedUnitDistributionAcrossCategories = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private AtomicLong lastUnitCreatedAtMillis = new AtomicLong();
  private AtomicLong numBaseBCPTypesWritten = new AtomicLong();
  private long numBaseBCPTypesTotal;
  private long numUnitsTotal;
  private int numCategories;
  private int numThreadsForMultiThreadedGen;
  private AtomicLongMap<String> currentUnitDistributionAcrossCategories = AtomicLongMap.create();
  private AtomicLongMap<String> totalUnitCreationTimeInMillisPerCategory = AtomicLongMap.create();

  /**
   * Override to provide a display name for the *entity/unit* (eg:- Topic/ClaimData/etc) that is being generated
   * Override as follows...
   * protected String getDisplayNameForUnitBeingGenerated() { return "Account"; }
   */
  protected String getDisplayNameForUnitBeingGenerated() {
    return "Unit";
  }


  /**
   * OPTIONAL :- Override this method to provide a display name for the specific property right now, if categorizable,
   * by which this Datagen can categorize generated data (eg:- Profile, City, State, etc). If the returned String is
   * empty, categorization will not be enabled, as a convenience to Datagen implementations that don't wish to
   * categorize generated data.
   * OPTIONAL :- Override as follows...
   * protected String getDisplayNameForCategorizableProperty() { return "AccountProfile"; }
   */
  protected String getDisplayNameForCategorizableProperty() {
    return StringUtils.EMPTY;
  }

  /**
   * OPTIONAL :- Override this to return false *ONLY IF* this Datagen will not generate the *exact* user requested number of units/Accounts across *ALL* categories
   * (by default we assume, eg:- if user requested 1M Accounts, Datagen will end up generating *exactly* 1M Accounts :-)
   * The specifics of the algorithm used to randomly populate data will impact whether/not unit distribution per category can be guaranteed.
   * (note that some MBean attributes are sensitive to this)
   */
  protected boolean isExactDistributionOfUnitsGuaranteed() {
    return true;
  }

  protected void checkIfCanInvokeCategorizationReliantOperation() {
    if (!categorizationEnabled) {
      String errorMessage = String.format("Attempting to invoke an operation assuming units as categorized, but categorization isn't enabled! " +
          "Ensure that you have overridden 'getDisplayNameForCategorizableProperty()' in '%s'.", this.getClass().getName());
      throw new RuntimeException(errorMessage);
    }
  }

  protected void checkIfCanInvokeNonCategorizationReliantOperation() {
    if (categorizationEnabled) {
      String errorMessage = String.format("Attempting to invoke an operation assuming no categorization of units, but categorization is enabled! " +
          "Ensure that you have *not* overridden 'getDisplayNameForCategorizableProperty()' in '%s'.", this.getClass().getName());
      throw new RuntimeException(errorMessage);
    }
  }

  public boolean isCategorizationEnabled() {
    return categorizationEnabled;
  }

  public int getNumCategories() {
    return numCategories;
  }

  protected AtomicLong getLastUnitCreatedAtMillis() {
    return lastUnitCreatedAtMillis;
  }

  protected void setLastUnitCreatedAtMillisToNow() {
    lastUnitCreatedAtMillis.set(System.currentTimeMillis());
  }

  public Map<String, Long> getRequestedUnitDistributionAcrossCategories() {
    return requestedUnitDistributionAcrossCategories;
  }

  /**
   * Once you know the requested distribution, call this function.
   * The argument passed in tells us the distribution of expected units (eg:- Account) across various categories
   * (eg:- Profile) :- [for MBean attribute values]
   * For eg:-
   *            city-> count of accounts (eg:- "Los Angeles" -> 1000)
   *            profile->count of accounts (eg:- "Active" -> 60% of Total Accounts, "Loss" -> 5% of Total Accounts, etc)
   *            &lt;default&gt; -> count of accounts, if non-categorized (eg:- &lt;default&gt; -> Total Account Count)
   */
  public void setRequestedUnitDistributionAcrossCategories(Map<String, Long> requestedUnitDistributionAcrossCategories) {
    ArgCheck.nonNull(requestedUnitDistributionAcrossCategories, "requestedUnitDistributionAcrossCategories");
    // A map holding only the default key marks non-categorized use, and anything else requires
    // categorization. The check runs before the emptiness check, so an empty map is rejected as
    // categorized use when categorization is off.
    if (requestedUnitDistributionAcrossCategories.keySet().equals(ImmutableSet.of(DEFAULT_CATEGORY))) {
      checkIfCanInvokeNonCategorizationReliantOperation();
    } else {
      checkIfCanInvokeCategorizationReliantOperation();
    }

    numCategories = requestedUnitDistributionAcrossCategories.size();
    ArgCheck.satisfiesCriteria(numCategories > 0, "requestedUnitDistributionAcrossCategories cannot be empty!");
    // Entries are merged in rather than replacing the map, so keys from an earlier call remain.
    // Keys compare case-insensitively, so "Active" and "active" collapse into one entry.
    this.requestedUnitDistributionAcrossCategories.putAll(requestedUnitDistributionAcrossCategories);
  }

  protected AtomicLongMap<String> getCurrentUnitDistributionAcrossCategories() {
    return currentUnitDistributionAcrossCategories;
  }

  protected AtomicLongMap<String> getTotalUnitCreationTimeInMillisPerCategory() {
    return totalUnitCreationTimeInMillisPerCategory;
  }

  protected AtomicLong getNumBaseBCPTypesWritten() {
    return numBaseBCPTypesWritten;
  }

  public void incrementNumBaseBCPTypesWritten() {
    numBaseBCPTypesWritten.incrementAndGet();
  }

  public long getNumBaseBCPTypesTotal() {
    return numBaseBCPTypesTotal;
  }

  public void setNumBaseBCPTypesTotal(long numBaseBCPTypesTotal) {
    this.numBaseBCPTypesTotal = numBaseBCPTypesTotal;
  }

  public long getNumUnitsTotal() {
    return numUnitsTotal;
  }

  public void setNumUnitsTotal(long numUnitsTotal) {
    this.numUnitsTotal = numUnitsTotal;

    //if categorization is not enabled, we will assume that user explicitly wants all generated units
    //to be within a pseudo nameless DEFAULT bucket :-
    if (!categorizationEnabled) {
      // In non-categorized mode the total becomes the single requested bucket. Calling this in
      // categorized mode leaves the requested distribution untouched.
      setRequestedUnitDistributionAcrossCategories(ImmutableMap.of(DEFAULT_CATEGORY, numUnitsTotal));
    }
  }

  public int getNumThreadsForMultiThreadedGen() {
    return numThreadsForMultiThreadedGen;
  }

  public void setNumThreadsForMultiThreadedGen(int numThreadsForMultiThreadedGen) {
    this.numThreadsForMultiThreadedGen = numThreadsForMultiThreadedGen;
  }

  public void recordUnitCreationForOptionalCategory(long millisSpent, Optional<String> category) {
    // The timestamp is set first so the "at least one unit" gate opens as soon as recording
    // begins. The counter is then incremented before the time is added, so averages never find
    // time without a count.
    this.setLastUnitCreatedAtMillisToNow();
    this.incrementUnitCreationCounterForOptionalCategory(category);
    this.updateTotalUnitCreationTimeInMillisForOptionalCategory(millisSpent, category);
  }

  protected void incrementUnitCreationCounterForOptionalCategory(Optional<String> category) {
    String categoryToUse = this.determineCategoryToUse(category);
    currentUnitDistributionAcrossCategories.getAndIncrement(categoryToUse);
  }

  protected void updateTotalUnitCreationTimeInMillisForOptionalCategory(long millisSpent, Optional<String> category) {
    String categoryToUse = this.determineCategoryToUse(category);
    totalUnitCreationTimeInMillisPerCategory.getAndAdd(categoryToUse, millisSpent);
  }

  //never returns 'null'; falls back to the default category when no category is given
  protected String determineCategoryToUse(Optional<String> category) {
    String categoryToUse = DEFAULT_CATEGORY;
    // A blank or absent category means the default bucket, but only when categorization is off. A
    // given name is trimmed and must be one of the requested keys, and that check ignores case.
    if (category.isPresent() && StringUtils.isNotBlank(category.get())) {
      this.checkIfCanInvokeCategorizationReliantOperation();

      categoryToUse = category.get().trim();
      if (requestedUnitDistributionAcrossCategories.isEmpty()) {
        throw new RuntimeException("Illegal attempt to perform a category-specific operation, without calling 'setRequestedUnitDistributionAcrossCategories(..)' first!");
      }

      Set<String> validCategories = requestedUnitDistributionAcrossCategories.keySet();
      // Counters are kept under the trimmed name exactly as given, while the lookup ignores case.
      // "active" and "Active" therefore pass validation here but are counted separately in the
      // AtomicLongMaps.
      if (!validCategories.contains(categoryToUse)) {
        throw new RuntimeException(String.format("Invalid category specified: '%s'. Valid ones are '%s'", categoryToUse, validCategories));
      }
    } else {
      this.checkIfCanInvokeNonCategorizationReliantOperation();
    }
    return categoryToUse;
  }

  @Override
  protected void populatePhaseTrackers() {
    // Phases are registered in execution order, and each is looked up by its name in the getters
    // below.
    phaseTrackers.add(new DatagenPhaseTracker(PHASE_NAME_SINGLE_THREADED_PRE_GEN));
    phaseTrackers.add(new DatagenPhaseTracker(PHASE_NAME_MULTI_THREADED_GEN));
    phaseTrackers.add(new DatagenPhaseTracker(PHASE_NAME_SINGLE_THREADED_POST_GEN));
    phaseTrackers.add(new DatagenPhaseTracker(PHASE_NAME_WRITE_BASE_BCP_FILES));
  }

  @Override
  protected List<AttributeInfo> getAttributeInfos() {
    //setup the relevant attribute names for this MBean based on the values of the various relevant derived class overrides
    unitDisplayNameFormatted = this.getDisplayNameForUnitBeingGenerated().replaceAll("\\s", "");
    if (StringUtils.isBlank(unitDisplayNameFormatted)) {
      throw new RuntimeException("'getDisplayNameForUnitBeingGenerated()' returned an empty/whitespace-only string. This isn't allowed!");
    }
    String unitDisplayNameFormattedPlural = DatagenMBeanUtil.pluralizeWord(unitDisplayNameFormatted);

    attributeNameNumUnitsGenerated = String.format("Num%sGenerated", unitDisplayNameFormattedPlural);
    attributeNameNumUnitsTotal = String.format("Num%sTotal", unitDisplayNameFormattedPlural);
    attributeNameSecsElapsedSinceLastUnitCreation = String.format("SecsElapsedSinceLast%sCreation", unitDisplayNameFormatted);

    categorizablePropertyDisplayNameFormatted = this.getDisplayNameForCategorizableProperty().replaceAll("\\s", "");
    // categorizationEnabled is only assigned here, when the attributes are built. The setters and
    // record methods check this flag, so they behave as non-categorized until this method has run.
    categorizationEnabled = StringUtils.isNotBlank(categorizablePropertyDisplayNameFormatted);
    if (categorizationEnabled) {
      // For example, unit "Account" with property "Profile" yields
      // AvgAccountCreationTimePerProfile.
      attributeNameAvgTimePerUnitPerCategory = String.format("Avg%sCreationTimePer%s", unitDisplayNameFormatted, categorizablePropertyDisplayNameFormatted);
      attributeNameUnitDistributionAcrossCategories = String.format("%sDistributionAcross%s", unitDisplayNameFormatted, DatagenMBeanUtil.pluralizeWord(categorizablePropertyDisplayNameFormatted));
    } else {
      PLLoggerCategory.DATAGEN.info("Categorization disabled for {}, since no category name was specified.", this.getClass().getSimpleName());
      attributeNameAvgTimePerUnit = String.format("Avg%sCreationTime", unitDisplayNameFormatted);
    }

    List<AttributeInfo> attributeList = Lists.newArrayList();

    String estimatedTimeRemainingDescription =
        (categorizationEnabled && this.isExactDistributionOfUnitsGuaranteed())
            ? //in simple categorization case here, we will be able to take into account the fact that Datagen will end up generating *exactly* as many units as the user wants, given the current categorized unit distribution...
            String.format("Estimated Time Remaining For MultiThreaded Gen To Complete (Σ(AvgSecsPer%sPer%s * (Num%sTotalPer%s - Num%sGeneratedPer%s)) / NumThreadsForMultiThreadedGen)", unitDisplayNameFormatted, categorizablePropertyDisplayNameFormatted,
                unitDisplayNameFormattedPlural, categorizablePropertyDisplayNameFormatted,
                unitDisplayNameFormattedPlural, categorizablePropertyDisplayNameFormatted)
            //for non-categorizable Datagens/Seed Generators or such Datagen implementations that *cannot* guarantee the exact distribution of generated units,
            //we will just do a simpler inexact estimation across all threads (a simple estimation of time per creation, and a count of units total/actual generated across *all* categories, will have to suffice) :-
            : String.format("Estimated Time Remaining For MultiThreaded Gen To Complete (AvgSecsPer%s * (Num%sTotal - Num%sGenerated)) / NumThreadsForMultiThreadedGen)", unitDisplayNameFormatted, unitDisplayNameFormattedPlural, unitDisplayNameFormattedPlural);
    attributeList.add(this.readOnlyAttributeInfo(ATTR_ESTIMATED_TIME_REMAINING_MULTITHREADED_GEN, estimatedTimeRemainingDescription, String.class));

    attributeList.add(this.readOnlyAttributeInfo(ATTR_NUM_BASE_BCP_TYPES_TOTAL, "Total No Of Types To Be Written To Base BCP Files", Long.class));
    attributeList.add(this.readOnlyAttributeInfo(ATTR_NUM_BASE_BCP_TYPES_WRITTEN, "No Of Types Written Out So Far To Base BCP Files", Long.class));
    attributeList.add(this.readOnlyAttributeInfo(attributeNameNumUnitsGenerated, String.format("No Of %s Generated So Far", unitDisplayNameFormattedPlural), Long.class));
    attributeList.add(this.readOnlyAttributeInfo(attributeNameNumUnitsTotal, String.format("Total No Of %s", unitDisplayNameFormattedPlural), Long.class));
    attributeList.add(this.readOnlyAttributeInfo(ATTR_NUM_THREADS_MULTI_THREADED_GEN, "No Of Threads In Use For Multi-Threaded Gen Phase", Integer.class));
    attributeList.add(this.readOnlyAttributeInfo(attributeNameSecsElapsedSinceLastUnitCreation, String.format("Seconds Elapsed Since Most Recent %s Creation", unitDisplayNameFormatted), Long.class));
    if (categorizationEnabled) {
      attributeList.add(this.readOnlyAttributeInfo(attributeNameAvgTimePerUnitPerCategory,
          String.format("%s: Average Rate at which %s in this Category are being generated (time/%s), ..",
              categorizablePropertyDisplayNameFormatted, unitDisplayNameFormattedPlural, unitDisplayNameFormatted.toLowerCase()), String.class));
      String inexactDistributionWarning = " (Note that this Datagen is reportedly using a probabilistic algorithm to implement distribution, " +
          "which implies that the actual count may end up being slightly above or below the requested count.)";
      attributeList.add(this.readOnlyAttributeInfo(attributeNameUnitDistributionAcrossCategories,
          String.format("%s: (Actual%sCount / Requested%sCount), ..%s",
              categorizablePropertyDisplayNameFormatted, unitDisplayNameFormatted, unitDisplayNameFormatted,
              isExactDistributionOfUnitsGuaranteed() ? "" : inexactDistributionWarning), String.class));
    } else {
      attributeList.add(this.readOnlyAttributeInfo(attributeNameAvgTimePerUnit,
          String.format("Average Rate at which %s are being generated (time/%s)",
              unitDisplayNameFormattedPlural, unitDisplayNameFormatted.toLowerCase()), String.class));
    }

    return attributeList;
  }

  @Override
  public String getBeanDescription() {
    return "SeedGen";
  }

  @Override
  public String getBeanName() {
    return MBEAN_NAME;
  }

  @Override
  public Object getAttribute(String attributeName) throws AttributeNotFoundException {
    // Attribute names vary with the subclass display names. Names left null for the mode not in
    // use never match, because equals(null) is false.
    if (attributeName.equals(attributeNameAvgTimePerUnit)) {
      return this.computeOnlyIfMultiThreadedGenActiveAndAtLeastOneUnitCreated(this::computeAndFormatAvgUnitCreationTimeForDefaultCategory);
    } else if (attributeName.equals(attributeNameAvgTimePerUnitPerCategory)) {
      return this.computeOnlyIfMultiThreadedGenActiveAndAtLeastOneUnitCreated(this::computeAndFormatAvgUnitCreationTimeAcrossCategories);
    } else if (attributeName.equals(ATTR_ESTIMATED_TIME_REMAINING_MULTITHREADED_GEN)) {
      return this.computeOnlyIfMultiThreadedGenActiveAndAtLeastOneUnitCreated(this::computeEstimatedTimeRemainingForMultiThreadedGen);
    } else if (attributeName.equals(ATTR_NUM_BASE_BCP_TYPES_TOTAL)) {
      return this.computeNumberValueOnlyIfAvailable(this::writeBaseBCPFilesIsNotPending, this::getNumBaseBCPTypesTotal);
    } else if (attributeName.equals(ATTR_NUM_BASE_BCP_TYPES_WRITTEN)) {
      return this.computeNumberValueOnlyIfAvailable(this::writeBaseBCPFilesIsNotPending, this::getNumBaseBCPTypesWritten);
    } else if (attributeName.equals(attributeNameNumUnitsGenerated)) {
      return this.computeNumberValueOnlyIfAvailable(this::multiThreadedGenIsNotPending, this::computeNumUnitsGenerated);
    } else if (attributeName.equals(attributeNameNumUnitsTotal)) {
      return computeNumberValueOnlyIfAvailable(this::singleThreadedPreGenIsNotPending, this::getNumUnitsTotal);
    } else if (attributeName.equals(attributeNameUnitDistributionAcrossCategories)) {
      // Unlike most attributes, this one is not gated on any phase. It lists every requested
      // category, showing 0 for categories with none generated yet.
      return this.computeAndFormatCurrentUnitDistributionAcrossCategories();
    } else if (attributeName.equals(ATTR_NUM_THREADS_MULTI_THREADED_GEN)) {
      return this.computeNumberValueOnlyIfAvailable(this::multiThreadedGenIsNotPending, this::getNumThreadsForMultiThreadedGen);
    } else if (attributeName.equals(attributeNameSecsElapsedSinceLastUnitCreation)) {
      // Before the first unit the timestamp is 0, so an ungated value would be seconds since the
      // epoch. The gate prevents that.
      return this.computeNumberValueOnlyIfAvailable(() -> isMultiThreadedGenActive() && isAtLeastOneUnitGenerated(), this::computeTimeInSecsElapsedSinceLastUnitCreation);
    }
    return super.getAttribute(attributeName);
  }

  /**
   * This returns a placeholder unless the multithreaded phase is active and a unit exists. Every
   * computation behind it can therefore assume a non-empty count and avoid dividing by zero.
   */
  protected String computeOnlyIfMultiThreadedGenActiveAndAtLeastOneUnitCreated(Supplier<String> computationFunction) {
    if (isMultiThreadedGenActive()) {
      return isAtLeastOneUnitGenerated() ? computationFunction.get() : String.format("Unavailable until at least one %s has been created", unitDisplayNameFormatted);
    }
    return String.format("Unavailable (MultiThreadedGen %s)", this.getMultiThreadedGenPhaseTracker().getStatus());
  }

  protected boolean singleThreadedPreGenIsNotPending() {
    return !getPhaseTrackerByName(PHASE_NAME_SINGLE_THREADED_PRE_GEN).isPending();
  }

  protected boolean multiThreadedGenIsNotPending() {
    return !getMultiThreadedGenPhaseTracker().isPending();
  }

  protected boolean isMultiThreadedGenActive() {
    return getMultiThreadedGenPhaseTracker().isActive();
  }

  protected DatagenPhaseTracker getMultiThreadedGenPhaseTracker() {
    return getPhaseTrackerByName(PHASE_NAME_MULTI_THREADED_GEN);
  }

  protected boolean writeBaseBCPFilesIsNotPending() {
    return !getPhaseTrackerByName(PHASE_NAME_WRITE_BASE_BCP_FILES).isPending();
  }

  protected boolean isAtLeastOneUnitGenerated() {
    // A timestamp of 0 is the "never created" sentinel, since a real creation time is always later
    // than the epoch.
    return lastUnitCreatedAtMillis.get() > 0L;
  }

  protected String computeAndFormatAvgUnitCreationTimeForDefaultCategory() {
    //single-category case is easy to handle :-
    Map<String, Long> avgUnitCreationTimeInSecsAcrossCategories = this.computeAvgUnitCreationTimeInSecsAcrossCategories();
    // This requires a time entry under the default category. The caller only runs this once a unit
    // exists and in non-categorized mode, where every unit is recorded under the default category.
    Long avgUnitCreationTimeInMillisForDefaultCategory = avgUnitCreationTimeInSecsAcrossCategories.get(DEFAULT_CATEGORY) * 1000L;
    return DatagenMBeanUtil.formatDurationInMillisAsUserFriendlyString(avgUnitCreationTimeInMillisForDefaultCategory);
  }

  protected String computeAndFormatAvgUnitCreationTimeAcrossCategories() {
    return computeAvgUnitCreationTimeInSecsAcrossCategories().entrySet().stream()
        .map(e -> String.format("%s: %s", e.getKey(), DatagenMBeanUtil.formatDurationInMillisAsUserFriendlyString(e.getValue() * 1000L)))
        .collect(Collectors.joining(", "));
  }

  /**
   * Per-category average is taken in whole seconds, rounded half up: 4,500 ms over 3 units gives
   * 1.5 s, which rounds to 2. Sub-second averages such as 400 ms per unit round to 0, so the
   * formatted averages and the exact-distribution estimate derived from them show 0 for fast
   * generators.
   */
  protected Map<String, Long> computeAvgUnitCreationTimeInSecsAcrossCategories() {
    //average seconds per unit, rounded, for every category that has recorded creation time so far
    Map<String, Long> avgUnitCreationTimePerCategory = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    Map<String, Long> _totalUnitCreationTimeInMillisPerCategoryReadOnly = totalUnitCreationTimeInMillisPerCategory.asMap();
    Map<String, Long> _currentUnitDistributionAcrossCategoriesSnapshot = currentUnitDistributionAcrossCategories.asMap();
    for (String category : _totalUnitCreationTimeInMillisPerCategoryReadOnly.keySet()) {
      double totalUnitCreationTimeInSecsForCategory = (double) _totalUnitCreationTimeInMillisPerCategoryReadOnly.get(category) / 1000L;
      // Creation time and unit count are separate maps updated one after the other, so a reader
      // can catch a category whose time is recorded before its count. The counter is always
      // incremented first in recordUnitCreationForOptionalCategory, and keeping that order keeps
      // this lookup from missing.
      long numUnitsGeneratedForCategory = _currentUnitDistributionAcrossCategoriesSnapshot.get(category);
      long avgUnitCreationTimeInSecsForCategory = Math.round(totalUnitCreationTimeInSecsForCategory / numUnitsGeneratedForCategory);
      avgUnitCreationTimePerCategory.put(category, avgUnitCreationTimeInSecsForCategory);
    }
    return avgUnitCreationTimePerCategory;
  }

  protected String computeEstimatedTimeRemainingForMultiThreadedGen() {
    // With one unit or fewer per category there is nothing meaningful left to extrapolate. For
    // example, 3 units across 3 categories means each category finishes with its first unit.
    if (numUnitsTotal <= numCategories) {
      return String.format("Unavailable, since we are generating only one %s%s", unitDisplayNameFormatted, categorizationEnabled ? String.format(" per %s", categorizablePropertyDisplayNameFormatted) : "");
    } else {
      long totalUnitsRemaining = 0L;
      long estimatedTimeRemainingInSecsAcrossAllThreads = 0L;

      // Exact mode weights each category's remaining count by that category's own average. For
      // example, 10 s × 40 remaining plus 2 s × 100 remaining gives 600 thread-seconds before the
      // division by thread count.
      if (isExactDistributionOfUnitsGuaranteed()) {
        //here we can simply sum/total all of the per category estimations :-
        Map<String, Long> currentUnitDistributionAcrossCategoriesReadOnly = currentUnitDistributionAcrossCategories.asMap();
        Map<String, Long> avgUnitCreationTimePerCategory = this.computeAvgUnitCreationTimeInSecsAcrossCategories();
        // Only categories that already have at least one unit are visited. Untouched categories
        // add nothing to the estimate until their first unit is recorded.
        for (String category : currentUnitDistributionAcrossCategoriesReadOnly.keySet()) {
          long numUnitsCreatedForCategory = currentUnitDistributionAcrossCategoriesReadOnly.get(category);
          long numUnitsTotalForCategory = requestedUnitDistributionAcrossCategories.get(category);
          long unitsRemainingForCategory = numUnitsTotalForCategory - numUnitsCreatedForCategory;
          if (unitsRemainingForCategory > 0L) //skip categories that are already complete
          {
            long avgUnitCreationTimeInSecsForCategory = avgUnitCreationTimePerCategory.get(category);
            estimatedTimeRemainingInSecsAcrossAllThreads += (avgUnitCreationTimeInSecsForCategory * unitsRemainingForCategory);
            totalUnitsRemaining += unitsRemainingForCategory;
          }
        }
      } else {
        // Inexact mode uses one overall average in milliseconds with integer division. For
        // example, 7,000 ms over 4 units gives 1,750 ms, and 1,750 × 600 remaining / 1000 gives
        // 1,050 s. The result can go negative when more units than requested were generated.
        long numUnitsGenerated = computeNumUnitsGenerated();
        //here, we have no requirement of a "well uniformly spread out generated units across every category" assertion :-
        //simply handle it in a non-categorized way :-
        long totalUnitCreationTimeInMillis = totalUnitCreationTimeInMillisPerCategory.sum();
        long avgCreationTimeInMillis = totalUnitCreationTimeInMillis / numUnitsGenerated;
        totalUnitsRemaining = numUnitsTotal - numUnitsGenerated;
        estimatedTimeRemainingInSecsAcrossAllThreads = (avgCreationTimeInMillis * totalUnitsRemaining) / 1000L;
      }

      //Now, subtract the time elapsed since the last unit creation from the approximate time remaining for the ongoing multi-threaded generation to finish.
      estimatedTimeRemainingInSecsAcrossAllThreads -= this.computeTimeInSecsElapsedSinceLastUnitCreation();

      // The divisor is clamped to at least 1, which guards against a zero thread count or zero
      // units remaining. It never exceeds the remaining units, because with 2 units left and 8
      // threads only 2 can still be working.
      long numActiveThreads = Math.max(1L, Math.min(totalUnitsRemaining, numThreadsForMultiThreadedGen)); //assume all worker threads are still *busy* unless we have less units remaining than number of configured threads..
      long estimatedTimeRemainingInSecs = (estimatedTimeRemainingInSecsAcrossAllThreads / numActiveThreads);

      //would be nice to atleast show to humans that MultiThreaded gen is running past originally estimated time :-
      String durationSuffix = "";
      // A negative estimate is flipped and labelled as overrun rather than shown as a negative
      // duration.
      if (estimatedTimeRemainingInSecs < 0L) {
        estimatedTimeRemainingInSecs = -estimatedTimeRemainingInSecs;
        durationSuffix = " past originally estimated time!";
      }
      return DatagenMBeanUtil.formatDurationInMillisAsUserFriendlyString(estimatedTimeRemainingInSecs * 1000) + durationSuffix;
    }
  }

  protected long computeNumUnitsGenerated() {
    return currentUnitDistributionAcrossCategories.sum();
  }

  protected String computeAndFormatCurrentUnitDistributionAcrossCategories() {
    Map<String, Long> currentUnitDistributionAcrossCategoriesReadOnly = currentUnitDistributionAcrossCategories.asMap();
    return requestedUnitDistributionAcrossCategories.entrySet().stream()
        .map(e -> String.format("%s: (%d / %d)", e.getKey(), currentUnitDistributionAcrossCategoriesReadOnly.getOrDefault(e.getKey(), 0L), e.getValue()))
        .collect(Collectors.joining(", "));
  }

  protected Long computeTimeInSecsElapsedSinceLastUnitCreation() {
    long millisElapsedSinceLastUnitCreation = (System.currentTimeMillis() - lastUnitCreatedAtMillis.get());
    // Elapsed time is rounded half up to whole seconds, so 1,499 ms gives 1 and 1,500 ms gives 2.
    return Math.round((double) millisElapsedSinceLastUnitCreation / 1000L);
  }

}
