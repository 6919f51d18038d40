// Stand-in for the platform's generated entity RootInfo: the archiving state of an entity graph's root.
package entity;

import java.util.Date;

public interface RootInfo extends KeyableBean {
  Date getArchiveDate();

  KeyableBean getArchiveFailure();

  KeyableBean getArchiveFailureDetails();

  Boolean isExcludedFromArchive();

  String getExcludeReason();
}
