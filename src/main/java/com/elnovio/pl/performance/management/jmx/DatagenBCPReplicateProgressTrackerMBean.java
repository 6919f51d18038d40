/*
 * Publishes the progress of BCP replication as a read-only management bean. When the base class
 * builds the bean info, it registers three phase trackers here and adds a status attribute for
 * each. Callers set totals, sizes and thread counts through the setters, and bump the atomic
 * finished counters as files complete. getAttribute maps each numeric attribute to its getter, but
 * reports -1 while the phase that produces that value is still pending. Any other name goes to the
 * base class.
 */
package com.elnovio.pl.performance.management.jmx;

import com.google.common.collect.Lists;

import gw.lang.PublishInGosu;
import gw.plugin.management.AttributeInfo;
import gw.plugin.management.AttributeNotFoundException;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@PublishInGosu
public class DatagenBCPReplicateProgressTrackerMBean extends AbstractDatagenProgressTrackerMBean {

  public static final String ATTR_ESTIMATED_CHUNK_SIZE = "EstimatedChunkSizeInBytes";
  public static final String ATTR_NUM_REPLICATE_N_TIMES_FILES_FINISHED = "NumReplicateNTimesFilesFinished";
  public static final String ATTR_NUM_REPLICATE_N_TIMES_FILES_TOTAL = "NumReplicateNTimesFilesTotal";
  public static final String ATTR_NUM_REPLICATE_ONCE_FILES_FINISHED = "NumReplicateOnceFilesFinished";
  public static final String ATTR_NUM_REPLICATE_ONCE_FILES_TOTAL = "NumReplicateOnceFilesTotal";
  public static final String ATTR_NUM_THREADS_CHUNK_REPLICATION = "NumThreadsForChunkReplication";
  public static final String ATTR_NUM_THREADS_FILE_REPLICATION = "NumThreadsForFileReplication";
  public static final String ATTR_REPLICATION_SIZE = "ReplicationSize";

  public static final String PHASE_NAME_BCP_REPLICATE_N_TIMES = "BCPReplicateNTimes";
  public static final String PHASE_NAME_BCP_REPLICATE_ONCE = "BCPReplicateOnce";
  public static final String PHASE_NAME_COPY_CONTROL_FILES = "CopyControlFiles";
  public static final String MBEAN_NAME = MBEAN_NAME_PREFIX + "BCPReplicate";

  /**
   * Set by callers and read back only through the EstimatedChunkSizeInBytes attribute, once the
   * copy-control-files phase is no longer pending.
   */
  private long estimatedChunkSize;

  private int numReplicateOnceFilesTotal;
  private int numReplicateNTimesFilesTotal;
  /**
   * AtomicInteger, so increments from several threads are not lost. The totals beside it are plain
   * ints written through setters.
   */
  private AtomicInteger numReplicateOnceFilesFinished = new AtomicInteger();
  private AtomicInteger numReplicateNTimesFilesFinished = new AtomicInteger();
  private int numThreadsForChunkReplication;
  private int numThreadsForFileReplication;
  private int replicationSize;

  public long getEstimatedChunkSize() {
    return estimatedChunkSize;
  }

  public void setEstimatedChunkSize(long estimatedChunkSize) {
    this.estimatedChunkSize = estimatedChunkSize;
  }

  /**
   * Returns the AtomicInteger itself, which is a Number. That lets it serve directly as the
   * Supplier<Number> in getAttribute, so the attribute value is this live counter object rather
   * than a copied int.
   */
  protected AtomicInteger getNumReplicateOnceFilesFinished() {
    return numReplicateOnceFilesFinished;
  }

  public void incrementNumReplicateOnceFilesFinished() {
    this.numReplicateOnceFilesFinished.incrementAndGet();
  }

  public int getNumReplicateOnceFilesTotal() {
    return numReplicateOnceFilesTotal;
  }

  public void setNumReplicateOnceFilesTotal(int numReplicateOnceFilesTotal) {
    this.numReplicateOnceFilesTotal = numReplicateOnceFilesTotal;
  }

  protected AtomicInteger getNumReplicateNTimesFilesFinished() {
    return numReplicateNTimesFilesFinished;
  }

  public void incrementNumReplicateNTimesFilesFinished() {
    this.numReplicateNTimesFilesFinished.incrementAndGet();
  }

  public int getNumReplicateNTimesFilesTotal() {
    return numReplicateNTimesFilesTotal;
  }

  public void setNumReplicateNTimesFilesTotal(int numReplicateNTimesFilesTotal) {
    this.numReplicateNTimesFilesTotal = numReplicateNTimesFilesTotal;
  }

  public int getNumThreadsForChunkReplication() {
    return numThreadsForChunkReplication;
  }

  public void setNumThreadsForChunkReplication(int numThreadsForChunkReplication) {
    this.numThreadsForChunkReplication = numThreadsForChunkReplication;
  }

  public int getNumThreadsForFileReplication() {
    return numThreadsForFileReplication;
  }

  public void setNumThreadsForFileReplication(int numThreadsForFileReplication) {
    this.numThreadsForFileReplication = numThreadsForFileReplication;
  }

  public int getReplicationSize() {
    return replicationSize;
  }

  public void setReplicationSize(int replicationSize) {
    this.replicationSize = replicationSize;
  }

  /**
   * The list order sets the phase numbers in the base class's attribute names. For example, the
   * first tracker yields StatusOf_Phase1_CopyControlFiles. Splitting that name on underscore into
   * three parts gives back CopyControlFiles for the tracker lookup.
   */
  @Override
  protected void populatePhaseTrackers() {
    phaseTrackers.add(new DatagenPhaseTracker(PHASE_NAME_COPY_CONTROL_FILES));
    phaseTrackers.add(new DatagenPhaseTracker(PHASE_NAME_BCP_REPLICATE_ONCE));
    phaseTrackers.add(new DatagenPhaseTracker(PHASE_NAME_BCP_REPLICATE_N_TIMES));
  }

  /**
   * Describes only the numeric attributes. The per-phase status attributes are appended afterwards
   * by the base class's constructMBeanInfo.
   */
  @Override
  protected List<AttributeInfo> getAttributeInfos() {
    List<AttributeInfo> attributeList =  Lists.newArrayList();

    attributeList.add(readOnlyAttributeInfo(ATTR_ESTIMATED_CHUNK_SIZE,
      "Estimated Size (in bytes) Of Chunks That Each File Should Be Split Into", Integer.class));

    attributeList.add(readOnlyAttributeInfo(ATTR_NUM_REPLICATE_N_TIMES_FILES_FINISHED,
      "No Of Replicate-N-Times Files Replicated So Far", Integer.class));
    attributeList.add(readOnlyAttributeInfo(ATTR_NUM_REPLICATE_N_TIMES_FILES_TOTAL,
      "Total No Of Replicate-N-Times Files", Integer.class));

    attributeList.add(readOnlyAttributeInfo(ATTR_NUM_REPLICATE_ONCE_FILES_FINISHED,
      "No Of Replicate-Once Files Replicated So Far", Integer.class));
    attributeList.add(readOnlyAttributeInfo(ATTR_NUM_REPLICATE_ONCE_FILES_TOTAL,
      "Total No Of Replicate-Once Files", Integer.class));

    attributeList.add(readOnlyAttributeInfo(ATTR_NUM_THREADS_CHUNK_REPLICATION,
      "No Of Threads In Use For Chunk Replication Within Each File", Integer.class));
    attributeList.add(readOnlyAttributeInfo(ATTR_NUM_THREADS_FILE_REPLICATION,
      "No Of Threads In Use For Replication Of Each File", Integer.class));

    attributeList.add(readOnlyAttributeInfo(ATTR_REPLICATION_SIZE,
      "No Of Replications Requested", Integer.class));

    return attributeList;
  }

  @Override
  public String getBeanDescription() {
    return "BCP Replicate";
  }

  @Override
  public String getBeanName() {
    return MBEAN_NAME;
  }

  @Override
  public Object getAttribute(String attributeName)
    throws AttributeNotFoundException {

    // Each case gates its value on a phase. Chunk size and replication size wait for
    // copy-control-files, the replicate-once counts and both thread counts wait for
    // replicate-once, and the replicate-N-times counts wait for their own phase. Example: reading
    // NumReplicateOnceFilesTotal while replicate-once is pending gives -1 even if the total was
    // already set. A null name throws NullPointerException in the string switch.
    switch (attributeName) {
      case ATTR_ESTIMATED_CHUNK_SIZE:
        return computeNumberValueOnlyIfAvailable(() -> ! copyControlFilesIsPending(), this::getEstimatedChunkSize);

      case ATTR_NUM_REPLICATE_ONCE_FILES_FINISHED:
        return computeNumberValueOnlyIfAvailable(() -> ! replicateOnceIsPending(), this::getNumReplicateOnceFilesFinished);

      case ATTR_NUM_REPLICATE_ONCE_FILES_TOTAL:
        return computeNumberValueOnlyIfAvailable(() -> ! replicateOnceIsPending(), this::getNumReplicateOnceFilesTotal);

      case ATTR_NUM_REPLICATE_N_TIMES_FILES_FINISHED:
        return computeNumberValueOnlyIfAvailable(() -> ! replicateNTimesIsPending(),
          this::getNumReplicateNTimesFilesFinished);

      case ATTR_NUM_REPLICATE_N_TIMES_FILES_TOTAL:
        return computeNumberValueOnlyIfAvailable(() -> ! replicateNTimesIsPending(), this::getNumReplicateNTimesFilesTotal);

      case ATTR_NUM_THREADS_CHUNK_REPLICATION:
        return computeNumberValueOnlyIfAvailable(() -> ! replicateOnceIsPending(),
          this::getNumThreadsForChunkReplication);

      case ATTR_NUM_THREADS_FILE_REPLICATION:
        return computeNumberValueOnlyIfAvailable(() -> ! replicateOnceIsPending(),
          this::getNumThreadsForFileReplication);

      case ATTR_REPLICATION_SIZE:
        return computeNumberValueOnlyIfAvailable(() -> ! copyControlFilesIsPending(), this::getReplicationSize);

      // The base class answers names starting with StatusOf and throws AttributeNotFoundException
      // for anything else.
      default:
        return super.getAttribute(attributeName);
    }
  }

  /**
   * getPhaseTrackerByName throws IllegalStateException if no tracker has that name. That happens
   * if this is called before populatePhaseTrackers has run through constructMBeanInfo.
   */
  protected boolean copyControlFilesIsPending() {
    return getPhaseTrackerByName(PHASE_NAME_COPY_CONTROL_FILES).isPending();
  }

  protected boolean replicateOnceIsPending() {
    return getPhaseTrackerByName(PHASE_NAME_BCP_REPLICATE_ONCE).isPending();
  }

  protected boolean replicateNTimesIsPending() {
    return getPhaseTrackerByName(PHASE_NAME_BCP_REPLICATE_N_TIMES).isPending();
  }
}
