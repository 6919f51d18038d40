/*
 * Serves the "bcpreplicate" action through the shared request flow, using one replication runner
 * that starts a job for each request without an id. It adds no parameter processing, so request
 * parameters reach the runner exactly as sent, and none of those marked required in the help is
 * checked here.
 */
package com.elnovio.pl.system.performance.servlet;

public class BCPReplicateRequestProcessor extends AbstractDatagenRequestProcessor {

  private static BCPReplicateRequestProcessor INSTANCE = null;

  /**
   * Lazily creates the one shared instance; synchronized so concurrent first calls cannot build
   * two processors with separate runners.
   */
  public static synchronized BCPReplicateRequestProcessor getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new BCPReplicateRequestProcessor();
    }
    return INSTANCE;
  }

  public String getActionParam() {
    return "bcpreplicate";
  }

  protected AbstractDatagenJobRunner createRunner() {
    return new BCPReplicateJobRunner();
  }

  /**
   * Shown when the request has no parameters other than the action.
   */
  protected String getHelp() {
    return "<pre>\nERROR: Use the following parameters:\n"
            + "  srcDir                    - The directory containing the files to be replicated (required)\n"
            + "  additionalBCPDir          - An additional BCP directory \n"
            + "  destDir                   - The directory where the replicated files will be placed (required)\n"
            + "  replicationCount          - The number of times replication should occur (required)\n"
            + "  startingChunk             - The replication starting chunk (required)\n"
            + "  dbType                    - The type of the DB for which you are generating data: Oracle or SQLServer (required)\n"
            + "  replicateUsers            - Whether to replicate users: TRUE or FALSE (required)\n"
            + "  compressionMethod         - Which compression method to use sevenzip, bzip, none (optional)\n"
            + "</pre>";
  }

  protected String getServletTitle() {
    return "BCP Replicate Servlet";
  }

}
