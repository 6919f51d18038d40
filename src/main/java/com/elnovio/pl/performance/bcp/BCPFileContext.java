package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.database.DBType;

import net.sf.cotta.TFileFactory;
import net.sf.cotta.TPath;

/**
 * Holds various objects for file context that are shared across
 * BCPInputFiles and BCPFileHandlers for a BCP operation.
 */

public class BCPFileContext {
    /**
     * Fields are package-visible and final, so handlers in this package read them directly and
     * they never change after construction.
     */
    final TFileFactory _fileFactory;
    final TPath _srcDir;
    final TPath _dstDir;
    final DBType _dbType;
    final String _shortProductName;
    final String _compressionMethod;

    public BCPFileContext(TFileFactory fileFactory, TPath srcDir, TPath dstDir, DBType dbType, String shortProductName, String compressionMethod) {
        this._fileFactory = fileFactory;
        this._srcDir = srcDir;
        this._dstDir = dstDir;
        this._dbType = dbType;
        this._shortProductName = shortProductName;
        this._compressionMethod = compressionMethod;
    }

}
