/*
 * Loads serialized typelist maps from ".obj" files in the parent of the bcp directory and caches
 * them in a static map keyed by typelist name. initializeTypecodeMap must run first: it creates
 * the cache and sets the directory, and getTypeCodeMap then reads each file on first request and
 * serves later requests from the cache.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.util.CiHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

import net.sf.cotta.TPath;

public class BCPTypeInfoAccess {
    
  private static Map<String, Map<Object, Object>> _typecodeMap = null;
    
    private static File _typecodeDir;
    /**
     * Calling again keeps the existing cache but points the directory at the new bcp directory's
     * parent.
     */
    public static synchronized void initializeTypecodeMap(TPath bcpDir) {
    if (_typecodeMap == null) {
      _typecodeMap = new CiHashMap<String, Map<Object, Object>>();
    }

    try {
      // "../" resolves the typelist files one level above the bcp directory.
      _typecodeDir = new File(bcpDir.toPathString(), "../");
      PLLoggerCategory.DATAGEN.debug("BCPTypeInfoAccess.initializeTypecodeMap(" + bcpDir + "): Path to typecodes: " + _typecodeDir.getAbsolutePath());
      // Checked only when assertions are enabled.
      assert _typecodeDir.isDirectory();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Load the serialized typelist file dumped out from the target system
   * @param typecodeTable  name of typelist to load
   * @return  Map&lt;Object, Object&gt; mapping from bcp typelist records to corresponding target system instances
   */
  public static Map<Object, Object> getTypeCodeMap(String typecodeTable) {
    @SuppressWarnings({"unchecked"})
    Map<Object, Object> retval;

    // Requires initializeTypecodeMap to have run.
    assert _typecodeMap != null;
    retval = _typecodeMap.get(typecodeTable);
    if (retval != null) {
      return retval;
    }

    try {
    File f = new File(_typecodeDir, typecodeTable + ".obj");
      PLLoggerCategory.DATAGEN.debug("BCPTypeInfoAccess.getTypeCodeMap() - Path to typelist: " + f.getAbsolutePath());
    // Standard Java deserialization; the file must hold a serialized Map.
    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
    retval = (Map<Object, Object>) ois.readObject();
    ois.close();

    // Logs each entry with its key and value classes at debug level.
    for (Object o1 : retval.keySet()) {
      Object p = retval.get(o1);
      PLLoggerCategory.DATAGEN.debug("BCPTypeInfoAccess.getTypeCodeMap(): " + o1.toString() + "(" + o1.getClass().getName() + ")" + " => " + p.toString() + "(" + p.getClass().getName() + ")");
    }
  } catch(Exception e) {
      // Any failure is printed and leaves null; with assertions disabled that null is stored and
      // returned.
      e.printStackTrace();
      retval = null;
    }
    
    assert retval != null;
    _typecodeMap.put(typecodeTable, retval);
    return retval;
  }
}
