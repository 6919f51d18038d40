package com.elnovio.pl.system.performance.servlet;

import com.elnovio.pl.performance.bcp.BCPDebugUtil;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.util.bcp.BCPSupport;

import java.io.File;

/**
 * A datagen task which checks the BCP load log files for errors (Oracle only).
 */
public class BCPLoadDebugJobRunner extends AbstractDatagenJobRunner {

  /**
   * On other database types this does nothing, so the job reports DONE. Errors from the log files
   * and from the constraints spool file are joined into one exception, so the job reports ERROR
   * with both texts.
   */
  public void run() {
    if (DBType.ORACLE.equals(DBType.getCurrentType())) {
      String logDir = _props.getProperty("logDir");

      try {
        //search all the log files for an error (not the spool file though)
        String errors = BCPDebugUtil.debugFiles(logDir);
        String enableConstraintsErrrors = null;
        if (new File(BCPSupport.BCP_CONSTRAINTS_SPOOLFILE).exists()){
          enableConstraintsErrrors = BCPDebugUtil.debugFile(BCPSupport.BCP_CONSTRAINTS_SPOOLFILE);
        }
        if( errors != null || enableConstraintsErrrors != null){
          throw new RuntimeException("BCP Load had errors: " + (errors != null ? errors : "") + (enableConstraintsErrrors != null ? enableConstraintsErrrors : ""));
        }
      } catch (Exception e) {
        setError(e);
      }
    }
  }

}
