/*
 * Builds SREEReport entities fluently: each method records either a populator or a property value
 * on the DataBuilder base and returns this builder, so calls can be chained.
 */
package gw.api.databuilder;

import com.elnovio.pl.system.report.SREEReport;

import gw.api.databuilder.populator.BeanPopulator;

public class SREEReportBuilder extends DataBuilder<SREEReport, SREEReportBuilder> {

  public SREEReportBuilder() {
    super(SREEReport.TYPE.get());
  }

  public SREEReportBuilder withFullPath(String fullPath) {

    // Unlike the flags below, the full path goes through the bean's own setter inside a populator
    // rather than a property set.
    addPopulator(new BeanPopulator<SREEReport>() {
      @Override
      public void execute(SREEReport bean) {
        bean.setFullPath(fullPath);
      }
    });
    return this;
  }

  public SREEReportBuilder isFolder(boolean isFolder) {
    set(SREEReport.FOLDER_PROP.get(), isFolder);

    return this;
  }

  public SREEReportBuilder isDocumentReport(boolean isDocumentReport) {
    set(SREEReport.DOCUMENTREPORT_PROP.get(), isDocumentReport);

    return this;
  }

  public SREEReportBuilder isVisible(boolean isVisible) {
    set(SREEReport.VISIBLE_PROP.get(), isVisible);
    return this;
  }
}
