/*
 * Holds one keyword with its suggested correction and reports the first match in a text as a
 * correction line, or an empty string when nothing matches.
 */
package com.elnovio.api.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForbiddenWordsAndCorrection {
    public ForbiddenWordsAndCorrection(boolean isScreeningCaseSensitive, String keyword, String correction) {
        this.isScreeningCaseSensitive = isScreeningCaseSensitive;
        this.keyword = keyword;
        this.correction = correction;
    }

    private String keyword;
    private String correction;
    private boolean isScreeningCaseSensitive;

    public String keywordMatching(String text) {
        String exceptionMsg = "";
        // The keyword is compiled as a regular expression on every call, so any regex
        // metacharacters in it take effect.
        Pattern p = isScreeningCaseSensitive ? Pattern.compile(keyword) : Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);

        if (m.find()) {
            exceptionMsg =  "* Correct the keyword \"" + m.group() + "\" with \"" + correction + "\"\r\n";
        }
        return exceptionMsg;
    }
}
