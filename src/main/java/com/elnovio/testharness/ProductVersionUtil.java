package com.elnovio.testharness;

import com.google.common.collect.ImmutableMap;

import gw.testharness.ProductType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This is a helper class for other testharness classes.
 * This class exposes a single API which will test if a given product version is within a list of supported product
 * versions.  There are two helper methods which this single method uses.
 * <p/>
 * Plain version numbers are mapped from their major version number to major release product codes.  When new
 * releases are made, the mapping between version numbers and release codes needs to be updated.
 */
public class ProductVersionUtil {
    /**
     * Index of the release name in a normalized "name:version" string split on ":".
     */
    private static final int RELEASE_NAME = 0;

    private static final int RELEASE_VERSION = 1;

    private static final String ALL_VERSIONS = "*";

    private static final String RANGE_DELIMTER = "-";

    private static final String THIS_AND_HIGHER = "+";

    /**
     * Matches a bare x.y.z number with an optional "-SNAPSHOT" suffix, e.g. "9.0.3" or
     * "10.1.0-SNAPSHOT"; a bare release name like "fargo" does not match.
     */
    private static final String VERSION_NUMBER_REGEX = "[\\d]+\\.[\\d]+\\.[\\d]+(\\-SNAPSHOT)?";

    private static final String NAME_VERSION_SEPARATOR = ":";

    private static final String VERSION_LIST_SEPARATOR = ";";

    private static final String VERSION_NUMBER_SEPARATOR = "\\.";

    private static final String SNAPSHOT = "-SNAPSHOT";

    /**
     * Both splitVersionIntoValues and the normalizing check rely on exactly three numeric parts.
     */
    private static int NUMBER_VERSION_TOKENS = 3;

    /**
     * Primary public API which takes a list of supported versions and a product version and
     * checks whether the product version is among the supported versions.
     *
     * @param supportedVersions a list of supported versions this test supports
     * @param productType       application type {@see ProductType}
     * @param productVersion    the version of the product
     * @return boolean true -- the test applies to the given app/version.
     *         boolean false -- the test does not apply to the given app/version.
     */
    public static boolean testSupportsVersion(String supportedVersions, ProductType productType, String productVersion) {
        // Stays false when the release name has no entry in the annotation, so a test only runs on
        // releases it lists.
        boolean testSupported = false;
        //normalize the input version string
        productVersion = normalizeProductVersion(productType, productVersion);

        // After normalizing, this always holds a release name and a version, e.g. "9.0.3" becomes
        // "fargo:9.0.3" for AB.
        String[] remoteVersionTokens = productVersion.split(NAME_VERSION_SEPARATOR);
        //convert the list of supported versions into a map between the release name and it's supported versions
        Map<String, ArrayList<String>> versionByReleaseName = parseAnnotationVersion(productType, supportedVersions);
        //get the supported versions for the release name of the product
        ArrayList<String> annotatedReleaseVersions = versionByReleaseName.get(remoteVersionTokens[RELEASE_NAME]);
        //make sure we have product information
        if (annotatedReleaseVersions != null && !annotatedReleaseVersions.isEmpty()) {
            for (String version : annotatedReleaseVersions) {
                // Every listed range is checked; one match is enough for the test to apply.
                if (versionIncludedInRange(remoteVersionTokens[RELEASE_VERSION], version)) {
                    testSupported = true;
                }
            }
        }
        return testSupported;
    }

    /**
     * Compares part by part and returns at the first difference, e.g. "9.1.0" against "9.0.5"
     * gives 1 at the second part. Both arrays always have three entries, so indexing v2Values by
     * v1Values.length stays in bounds.
     */
    protected static int compareVersions(String v1, String v2) {
        int[] v1Values = splitVersionIntoValues(v1);
        int[] v2Values = splitVersionIntoValues(v2);
        for (int i = 0; i < v1Values.length; i++) {
            if (v1Values[i] < v2Values[i]) {
                return -1;
            } else if (v1Values[i] > v2Values[i]) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * A string with ":" is kept as is. A bare number gets its release code prefixed from the major
     * part. Anything else, such as a bare release name, gets ":*" appended so it matches every
     * version of that release.
     */
    private static String normalizeProductVersion(ProductType application, String remoteProductVersion) {
        //only full version string includes the release name in front of TY version number
        if (!remoteProductVersion.contains(NAME_VERSION_SEPARATOR)) {
            //version only appear in the format x.x.x[-SNAPSHOT]
            if (remoteProductVersion.matches(VERSION_NUMBER_REGEX)) {
                //split TY version number into token
                String[] versionTokens = remoteProductVersion.split(VERSION_NUMBER_SEPARATOR);
                //we should not happen ever but we will still do the check just in case
                if (versionTokens.length < NUMBER_VERSION_TOKENS)
                    throw new IllegalArgumentException("Invalid version number: " + remoteProductVersion);
                //we right now using major version only for registering releasecode mapping
                remoteProductVersion =
                        getReleaseCodeForVersion(application, versionTokens[0]) + NAME_VERSION_SEPARATOR +
                                remoteProductVersion;
            } else //release version only string is always passed in with a "*"
            remoteProductVersion += NAME_VERSION_SEPARATOR + ALL_VERSIONS;
        }
        // When the major version has no mapping, the prefix becomes "null", so such versions share
        // the key "null" on both the annotation side and the product side.
        return remoteProductVersion;
    }

    /**
     * Add any release code to version number mapping in here
     */
    private static Map<String, Map<String, String>> _appVersionMap = ImmutableMap.of(
            ProductType.AB.name(), ImmutableMap.of(
            "9", "fargo",
            "8", "endor",
            "7", "dakota",
            "6", "oahu"
    ),
            ProductType.BC.name(), ImmutableMap.of(
            "9", "fission",
            "8", "elmo",
            "7", "doughnut",
            "3", "drake"
    ),
            ProductType.CC.name(), ImmutableMap.of(
            "9", "fiji",
            "8", "eureka",
            "7", "denali",
            "6", "hawaii"
    ),
            ProductType.PC.name(), ImmutableMap.of(
            "9", "falcon",
            "8", "excalibur",
            "7", "ducati",
            "4", "maui"
    )
    );

    /**
     * Returns null when the major version has no entry. A product type missing from _appVersionMap
     * makes versionMap null, and the lookup then throws.
     */
    private static String getReleaseCodeForVersion(ProductType app, String majorVersion) {
        Map<String, String> versionMap = _appVersionMap.get(app.name());

        return versionMap.get(majorVersion);
    }

    /**
     * This method is a helper method for testSupportsVersion which tests if the remote version numbers are included
     * in the (annotation) specified version range
     *
     * @param version  the remote version number (assumes to be of 1.1.1 format which is separated into tokens)
     * @param annotatedVersionRange a specific version of x.x.x, x.x.x+ (which indicates x.x.x and higher),
     *                              or x.x.x-y.y.y which indicates a range inclusive of the range, like x.x.x...y.y.y
     * @return whether the version number would be considered included within the annotated version range
     */
    private static boolean versionIncludedInRange(String version, String annotatedVersionRange) {
        //short circuit if we support all versions or version matches exactly
        if (annotatedVersionRange.equals(version) || annotatedVersionRange.equals(ALL_VERSIONS)) {
            // An exact string match or "*" succeeds before any numeric parsing, so "*" never
            // reaches compareVersions.
            return true;
        }
        //when we have a "-" / dash, thus checking is necssary for to and from in range
        if (annotatedVersionRange.contains(RANGE_DELIMTER) && !annotatedVersionRange.matches(VERSION_NUMBER_REGEX)) {
            // A single "-SNAPSHOT" version also contains "-", but it is not read as a range here;
            // it is handled as a plain version below.
            String[] ranges = annotatedVersionRange.split(RANGE_DELIMTER);
            if (ranges.length != 2) {
                throw new IllegalArgumentException("test annotation range has incorrect number of versions: " + annotatedVersionRange);
            }
            String minRange = ranges[0];
            String maxRange = ranges[1];
            // Both ends are inclusive, e.g. "9.0.3" lies within "9.0.0-9.1.0".
            return compareVersions(version, minRange) >= 0 &&       //min range passes
                    compareVersions(version, maxRange) <= 0;        //max range passes
        } else if (annotatedVersionRange.contains(THIS_AND_HIGHER)) {
            // "+" must be the last character, as in "9.0.0+". Any other placement is rejected.
            if (annotatedVersionRange.indexOf(THIS_AND_HIGHER) != annotatedVersionRange.length() - 1) {
                throw new IllegalArgumentException("version not valid:" + annotatedVersionRange);
            }
            //now check if the product version is greater than the minimum version.
            String minVersion = annotatedVersionRange.substring(0, annotatedVersionRange.indexOf(THIS_AND_HIGHER));
            return compareVersions(version, minVersion) >= 0;
        } else {
            // A plain version that did not match exactly is not supported. Versions are compared
            // numerically only in ranges.
            return false;
        }
    }

    /**
     * Helper method to parse annotation value specifying application version supported by a certain test into a map. the
     * key of the map is application codes and the value is a List of version number supported by that code.
     *
     * @param app                    a ProductType enum
     * @param testAnnotationVersions annotation version list in String form
     * @return map of application supported by this test
     */
    private static Map<String, ArrayList<String>> parseAnnotationVersion(ProductType app, String testAnnotationVersions) {
        // Maps a release name to every version entry listed for it, so "fargo:9.0.0;9.1.0+" yields
        // fargo with two entries.
        Map<String, ArrayList<String>> annotationVersionMap = new HashMap<>();
        // Empty entries between ";" separators are skipped by StringTokenizer, and an empty
        // annotation gives an empty map.
        StringTokenizer versionTokenizer = new StringTokenizer(testAnnotationVersions, VERSION_LIST_SEPARATOR);
        while (versionTokenizer.hasMoreTokens()) {
            //get next version from tokenizer
            String versionElement = versionTokenizer.nextToken();
            //String could be of TY version/or full version
            versionElement = normalizeProductVersion(app, versionElement);
            //split into release name and version
            String[] versionComponents = versionElement.split(NAME_VERSION_SEPARATOR);
            //get the version list from the map
            ArrayList<String> versionList = annotationVersionMap.get(versionComponents[RELEASE_NAME]);
            //create version list if none has been made yet
            if (versionList == null) {
                versionList = new ArrayList<>();
                //put list into map
                annotationVersionMap.put(versionComponents[RELEASE_NAME], versionList);
            }
            // Duplicate entries are kept. They only repeat the same check.
            versionList.add(versionComponents[RELEASE_VERSION]);
        }
        return annotationVersionMap;
    }

    /**
     * Helper method to split a version string into it's numeric values
     *
     * @param version A version string in the form x.y.z where x.y.z are integrals.
     * @return an array of x,y,z versions as integers.
     */
    protected static int[] splitVersionIntoValues(String version) {
        // Extra parts beyond the third are ignored. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] versionTokens = version.split(VERSION_NUMBER_SEPARATOR);
        //get the size of the verison tokens we have semantic version x.y.z which will have an array length of 3
        int[] values = new int[NUMBER_VERSION_TOKENS];
        for (int i = 0; i < values.length; i++) {
            // Only the numeric part before "-SNAPSHOT" counts, so "9.0.3-SNAPSHOT" compares equal
            // to "9.0.3".
            if (versionTokens[i].contains(SNAPSHOT)) {
                values[i] = Integer.parseInt(versionTokens[i].substring(0, versionTokens[i].indexOf(SNAPSHOT)));
            } else {
                values[i] = Integer.parseInt(versionTokens[i]);
            }
        }
        return values;
    }
}
