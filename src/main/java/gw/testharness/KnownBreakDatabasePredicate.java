/*
 * Decides whether a KnownBreakDatabase annotation matches the database of the current run. Both
 * overloads read the current database from NewTestElnovioSuite, pass each listed name to one
 * shared matcher and return true on the first match; an empty list or no match gives false.
 * evaluate works on the reflective IAnnotationInfo form.
 */
package gw.testharness;

import com.elnovio.testharness.NewTestElnovioSuite;

import gw.lang.reflect.IAnnotationInfo;
import gw.util.Predicate;

public class KnownBreakDatabasePredicate implements Predicate<IAnnotationInfo> {
    @Override
    public boolean evaluate(IAnnotationInfo knownBreakDatabasesAnnotation) {
        return isKnownBreakDatabase(knownBreakDatabasesAnnotation);
    }

    public static boolean isKnownBreakDatabase(KnownBreakDatabase knownBreakDatabasesAnnotation) {
        final DatabaseForTest thisDB = NewTestElnovioSuite.getCurrentDB();
        for (DatabaseForTest knownBreakDB : knownBreakDatabasesAnnotation.value()) {
            if (isCurrentDBKnownBreakDatabase(knownBreakDB.name(), thisDB)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isKnownBreakDatabase(IAnnotationInfo knownBreakDatabaseAnnotation) {
        final DatabaseForTest thisDB = NewTestElnovioSuite.getCurrentDB();
        // The cast throws ClassCastException unless getFieldValue returns a String array of the
        // listed names.
        for (String knownBreakDBName : (String[]) knownBreakDatabaseAnnotation.getFieldValue("value")) {
            if (isCurrentDBKnownBreakDatabase(knownBreakDBName, thisDB)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isCurrentDBKnownBreakDatabase(String knownBreakDBName, DatabaseForTest thisDB) {

        // ALL matches even when no current database is set, while an exact name match needs one;
        // listed mssql with current mssql returns true here.
        if (knownBreakDBName.equals(DatabaseForTest.ALL.name()) || (thisDB != null && knownBreakDBName.equals(thisDB.name()))) {
            return true;
        } else if (knownBreakDBName.equals(DatabaseForTest.oracle.name())) {
            // plain "oracle" covers every oracle variant except the ascii one
            return (thisDB.name().startsWith("oracle") && thisDB != DatabaseForTest.oracleascii);
        } else {
            return false;
        }
    }
}
