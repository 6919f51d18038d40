// Stand-in for the platform's generated entity SREEReport under its entity name (see com.elnovio.pl.system.report).
package entity;

public interface SREEReport extends com.elnovio.pl.system.report.SREEReport {
}
