package com.elnovio.api.util;

import gw.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class KeywordScreener {

    private List<ForbiddenWordsAndCorrection> forbiddenWordsAndCorrectionList = new ArrayList<ForbiddenWordsAndCorrection>();

    /**
     * Adds new keyword and its correction.
     *
     * @param isScreeningCaseSensitive  true if the keyword is case-sensitive, false is vice verse
     * @param forbiddenWord             the keyword to be screened
     * @param correction                the corresponding correction for the forbidden keyword
     */
    public void addKeyword(boolean isScreeningCaseSensitive, String forbiddenWord, String correction) {
        forbiddenWordsAndCorrectionList.add(new ForbiddenWordsAndCorrection(isScreeningCaseSensitive, forbiddenWord, correction));
    }

    /**
     * Searches the file for keywords and returns a message listing the corrections, or an empty string if none match.
     */
    public String keywordScreening(Path filePath) {
        String exceptionMsg = "";
        File targetFile = filePath.toFile();

        try {
            // Reads the whole file in one go, sized by available(); the stream stays open if read
            // throws.
            FileInputStream fis = new FileInputStream(targetFile);
            byte[] data = new byte[fis.available()];

            fis.read(data);
            fis.close();

            String text = StreamUtil.toString(data);
            for (ForbiddenWordsAndCorrection eachKeywordAndCorrection : forbiddenWordsAndCorrectionList) {
                exceptionMsg += eachKeywordAndCorrection.keywordMatching(text);
            }
        } catch (FileNotFoundException e) {
            System.err.println("\n\r FileNotFoundException: " + e.getMessage());
        } catch (Exception e) {
            System.out.print("\n\r Error processing file : " + targetFile.getName());
        }

        // The header naming the file is added only when at least one keyword matched.
        if (!exceptionMsg.isEmpty()) {
            exceptionMsg = filePath.toString() + " has illegal keywords, please edit the file as the suggestion below.\r\n" + exceptionMsg;
        }

        return exceptionMsg;
    }
}
