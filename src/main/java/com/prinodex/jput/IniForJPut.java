/*
 * Loads the fput.ini settings file into a single "Settings" section whose field names and defaults
 * come from fieldList. It publishes itself through the static jputIniInstance, which the FTP
 * thread and the main frame read. The constructor also normalizes the settings: it switches off
 * conflicting proxy flags, fills in a default copy directory and deletes leftover ftp_ temp files.
 * It saves the window coordinates on write and builds zip archives.
 */
package com.prinodex.jput;

import com.prinodex.share.Coord;
import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.Zwrite;
import com.prinodex.share.symbol.Symbol;

import java.io.File;

/**
 * Configuration file reader
 */
public class IniForJPut extends Key {

    final static String Fname = "fput.ini";

    final static String S_Set = "Settings";

    /**
     * Each entry is "Name = default". The index constants below must stay in step with this order;
     * for example fieldList[Port] is entry 18, with a default of 21.
     */
    final static String[] fieldList = {
        "Buff         = 8192",
        "Counter      = 0",
        "DcEnable     = 0",
        "DcDir        =",
        "DcRun        = 0",
        "DcRunExe     =",
        "DcRunExeOpts =",
        "Debug        = 0",
        "Dir          =",
        "FileSizePos  = 5",
        "Host         =",
        "Location     =",
        "MagicVortex  = 0",
        "Pass         =",
        "PopEnable    = 0",
        "PopHost      =",
        "PopFrom      =",
        "PopTo        =",
        "Port         = 21",
        "ProxyFtp     = 0",
        "ProxySocks   = 0",
        "ProxyHost    =",
        "ProxyPort    =",
        "Retry        = 00:01:00",
        "Start        =",
        "User         =",
        "UserID       =",
        "NoZip        = 0",
        "Compress     = 5",
        "Protocol     = 0"
    };

    final static int Buff = 0;
    final static int Counter = 1;
    final static int DcEnable = 2;
    final static int DcDir = 3;
    final static int DcRun = 4;
    final static int DcRunExe = 5;
    final static int DcRunExeOpts = 6;
    final static int Debug = 7;
    final static int Dir = 8;
    final static int FileSizePos = 9;
    final static int Host = 10;
    final static int Location = 11;
    final static int MagicVortex = 12;
    final static int Pass = 13;
    final static int PopEnable = 14;
    final static int PopHost = 15;
    final static int PopFrom = 16;
    final static int PopTo = 17;
    final static int Port = 18;
    final static int ProxyFtp = 19;
    final static int ProxySocks = 20;
    final static int ProxyHost = 21;
    final static int ProxyPort = 22;
    final static int Retry = 23;
    final static int Start = 24;
    final static int User = 25;
    final static int UserID = 26;
    final static int NoZip = 27;
    final static int Compress = 28;
    final static int Protocol = 29;

    /**
     * Set by the constructor, so it holds the most recently built instance and is null until main
     * creates one.
     */
    static IniForJPut jputIniInstance;
    Sect _set;
    Coord _coord;
    Zwrite _zwr;

    boolean noZip() { return _set.booleanValue(fieldList[NoZip], Sect.EFieldReturnBehavior.Fake); }
    int compress() { return _set.intValue(fieldList[Compress], Sect.EFieldReturnBehavior.Fake); }

    IniForJPut(String dir) {
        super(dir, Fname, Key.KST.KnoZip);

        jputIniInstance = this;

        addSect(S_Set, fieldList);
        _set = getSection(S_Set);
        _coord = new Coord(_set, "Coord");

        // Clearing both flags when both are on means setProxy never has to choose between them for
        // a saved configuration.
        if (_set.booleanValue(fieldList[ProxySocks]) &&
            _set.booleanValue(fieldList[ProxyFtp])) {
            _set.setField(fieldList[ProxySocks], false);
            _set.setField(fieldList[ProxyFtp], false);
            S.err(Symbol.Err_ProxyBothOn.getText());
        }

        testDcDir();
        rmTmpFiles();
    }

    /**
     * Deletes every entry in the temp directory whose name starts with "ftp_", ignoring case.
     */
    void rmTmpFiles() {
        String dir = S.tmpDir();
        String[] list = new File(dir).list();

        for(int i = 0; i < list.length; i++) {
            String file = list[i];
            if (file.toLowerCase().startsWith("ftp_"))
                S. rm(S.buildFileName(dir, file));
        }
    }

    /**
     * Returns true if a copy directory was already configured. Otherwise it stores "../ftp"
     * relative to the work directory, normalized, and returns false.
     */
    boolean testDcDir() {
        boolean Result = !S.isBlank(_set.fieldValue(fieldList[DcDir]));
        if (!Result) {
            String dir = S.fnameNormalize(S.normalizePathSeparators(S.dirWork() + "/../ftp"));
            _set.setField(fieldList[DcDir], dir);
        }

        return Result;
    }

    public void write() {
        // The window coordinates are saved before the base class writes the file.
        _coord.save();
        super.write();
    }

    /**
     * Zips the two input files into zipFn at the configured compression level. _zwr stays set only
     * when the zip succeeded, and any exception is reported and counts as failure.
     */
    boolean zipIt(String patFn, String flashFn, String zipFn) {
        boolean Result = false;
        _zwr = null;

        try {
            _zwr = new Zwrite(
                zipFn,
                new String[]{patFn, flashFn},
                compress()
            );

            _zwr.go();
            Result = _zwr.wasSuccessful();
        } catch(Exception e) {S.err(e.toString());}
        if (!Result)
            _zwr = null;

        return Result;
    }
}
