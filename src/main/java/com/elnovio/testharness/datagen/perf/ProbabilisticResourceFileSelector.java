package com.elnovio.testharness.datagen.perf;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.testharness.datagen.MultibyteConfig;

import gw.lang.reflect.ClassUtil;
import gw.pl.util.FileUtil;
import gw.pl.util.csv.CSVUtil;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Makes a weighted selection from a resource file. The format of the file is a list of <em>probability-value</em> values, one per line.
 * The probabilities are interpreted as relative weights, so a value with a higher probability is selected more often.
 * Entries with a non-positive probability are ignored.<p>
 * An example:<br>
 * 33,Tax<br>
 * 23,Shipping<br>
 * 12,Fees<br>
 * 1,Misc<br>
 * ...
 */
public class ProbabilisticResourceFileSelector extends AbstractProbabilisticSelector {

    /**
     * Resource name relative to this class's package directory; chosen once at construction from
     * the multibyte setting.
     */
    private String _filename;

    public ProbabilisticResourceFileSelector(String filename) {
        this(filename, filename);
    }

    public ProbabilisticResourceFileSelector(String singleByteFilename, String multiByteFilename) {
        _filename = MultibyteConfig.isMultibyte() ? multiByteFilename : singleByteFilename;
    }

    @Override
    protected void initialize() {
        initializeListsFromFile();
    }

    private void initializeListsFromFile() {
        // Reset the base lists before filling them; the meaning of 13 lives in the superclass.
        super.initialize(13);
        InputStream is = null;
        Reader isr = null;
        BufferedReader reader = null;
        try {
          Class clazz = getClass();
          String dir = ClassUtil.getPackage(clazz);
          dir = dir.replace('.', '/');
          is = FileUtil.getFileStream(clazz, dir + '/' + _filename);
          isr = StreamUtil.getInputStreamReader(is);
          reader = new BufferedReader(isr);
          String line;

          // Running total of weights: for 33,Tax then 23,Shipping the list holds 33 and 56, so
          // Shipping covers 23 of 56.
          double cdf = 0;
          while ((line = reader.readLine()) != null) {
            String[] csv = CSVUtil.parseLine(line);
            // A line without a comma or with a non-numeric first field throws here, which aborts
            // the whole load.
            Double probability = Double.valueOf(csv[0]);
            String value = csv[1];
            // Skipping non-positive weights keeps the cumulative list strictly increasing.
            if (probability > 0) {
              cdf += probability;
              _cdfList.add(cdf);
              _valueList.add(value);
            }
            else {
              PLLoggerCategory.DATAGEN.warn("Resource file " + _filename + " has an entry with a non-positive probability: " + value + "/" + probability + "; it will be ignored");
            }
          }
          // The running totals are scaled to end at 1, as the draws in getValue lie in [0,1).
          for (int i = 0; i < _cdfList.size(); i++) {
            _cdfList.set(i, _cdfList.get(i) / cdf);
          }
        } catch (IOException ioe) {
          // Read failures surface as unchecked exceptions so initialize() keeps its signature.
          throw new RuntimeException(ioe);
        } finally {
            try {
                StreamUtil.close(reader, isr, is);
            } catch (IOException e) {
                // ignore as nothing can be done
            }
        }
    }
}
