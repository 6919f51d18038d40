// Stand-in for the platform's generated entity SREEReport (a report of the report server); entity.SREEReport is the
// same entity under its entity name.
package com.elnovio.pl.system.report;

import com.elnovio.commons.entity.type2.StandInEntityType;

import entity.KeyableBean;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface SREEReport extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("SREEReport");
  StandInEntityType.Prop FOLDER_PROP = new StandInEntityType.Prop("SREEReport", "Folder");
  StandInEntityType.Prop DOCUMENTREPORT_PROP = new StandInEntityType.Prop("SREEReport", "DocumentReport");
  StandInEntityType.Prop VISIBLE_PROP = new StandInEntityType.Prop("SREEReport", "Visible");

  void setFullPath(String fullPath);
}
