// Stand-in for the platform's SQL function over the column of one bean path.
package com.elnovio.commons.system.database;

public interface BeanPathBasedSQLFunction extends SQLFunction {
}
