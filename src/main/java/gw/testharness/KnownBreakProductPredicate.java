/*
 * Decides whether a KnownBreakProduct annotation covers the running application: each listed
 * product is compared, ignoring case, with Version.getAppCode(), and ALL matches any application.
 */
package gw.testharness;

import com.elnovio.pl.system.server.Version;

import gw.lang.reflect.IAnnotationInfo;
import gw.util.Predicate;

public class KnownBreakProductPredicate implements Predicate<IAnnotationInfo> {
    @Override
    public boolean evaluate(IAnnotationInfo knownBreakProductAnnotation) {
        return isKnownBreakProduct(knownBreakProductAnnotation);
    }

    public static boolean isKnownBreakProduct(KnownBreakProduct knownBreakProductAnnotation) {
        for (ProductType s : knownBreakProductAnnotation.value()) {
            if (s.equals(ProductType.ALL) || s.toString().equalsIgnoreCase(Version.getAppCode())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isKnownBreakProduct(IAnnotationInfo knownBreakProductAnnotation) {
        // The reflective form used by evaluate sees names rather than enum values; the loop
        // returns true on the first match and false for an empty or unmatched list.
        for (String s : (String[]) knownBreakProductAnnotation.getFieldValue("value")) {
            if (s.equals(ProductType.ALL.name()) || s.equalsIgnoreCase(Version.getAppCode())) {
                return true;
            }
        }
        return false;
    }

}
