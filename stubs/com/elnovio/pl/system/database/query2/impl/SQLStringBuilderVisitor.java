// Stand-in for the platform's builder of the SQL text of a query tree.
package com.elnovio.pl.system.database.query2.impl;

public interface SQLStringBuilderVisitor {
}
