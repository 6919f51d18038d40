// Stand-in for the platform's database table of the data model.
package com.elnovio.pl.system.database.datamodel;

public abstract class AbstractDBTable extends AbstractTable {
}
