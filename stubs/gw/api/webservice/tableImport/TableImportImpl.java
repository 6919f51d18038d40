// Stand-in for the platform's table import web service: the errors of earlier loads are the LoadError entities.
package gw.api.webservice.tableImport;

import com.elnovio.pl.system.database.query.DeleteBuilder;

import entity.LoadError;

import gw.api.webservice.exception.SOAPServerException;

public class TableImportImpl {
  /** Deletes the errors of earlier loads. */
  public void clearErrorTable() throws SOAPServerException {
    new DeleteBuilder(LoadError.TYPE.get()).execute();
  }
}
