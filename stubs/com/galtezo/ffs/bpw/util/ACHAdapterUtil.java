// Stand-in for the host's type: settings and file steps of the ACH adapters: the temp ACH file
// with its file header, the records, and the file control with the block filler (through the
// ACHAgent, which formats the lines and resolves the file names).
package com.galtezo.ffs.bpw.util;

import com.galtezo.ffs.bpw.achagent.ACHAgent;
import com.galtezo.ffs.bpw.interfaces.ACHAddendaInfo;
import com.galtezo.ffs.bpw.interfaces.ACHFIInfo;
import com.galtezo.ffs.bpw.interfaces.ACHRecordInfo;
import com.galtezo.ffs.bpw.interfaces.PropertyConfig;
import com.galtezo.ffs.interfaces.FFSException;
import com.galtezo.ffs.util.ACHFileCache;
import com.galtezo.ffs.util.FFSRegistry;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ACHAdapterUtil {
    private static final AtomicInteger FILE_SEQUENCE = new AtomicInteger();

    public static String getProperty(String key, String defaultValue) {
        return ((PropertyConfig) FFSRegistry.lookup("PROPERTYCONFIG")).otherProperties.getProperty(key, defaultValue);
    }

    /** The directory as a prefix of file names: "export" gives "export/". */
    public static String getFileNameBase(String dir) {
        return dir.endsWith("/") ? dir : dir + "/";
    }

    /**
     * Starts a new temp ACH file ACH_<ODFI id>_<time>_<sequence>.<extension> under tempFileBase,
     * holding the file header. A temp file left over under that name is moved to errorFileBase
     * unless keepExisting.
     */
    public static String prepareExportFile(ACHFIInfo achFIInfo, String tempFileBase, String errorFileBase,
            boolean keepExisting, ACHAgent achAgent, String achVersion, String extension) throws FFSException {
        String name = "ACH_" + achFIInfo.getODFIACHId() + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + "_" + FILE_SEQUENCE.incrementAndGet() + "." + extension;
        java.io.File temp = achAgent.resolve(tempFileBase + name);
        java.io.File error = achAgent.resolve(errorFileBase + name + "." + System.currentTimeMillis());
        error.getParentFile().mkdirs();
        if (temp.exists() && !keepExisting && !temp.renameTo(error)) {
            throw new FFSException("Cannot move the old temp ACH file " + temp + " to " + error);
        }
        write(achAgent, tempFileBase + name, List.of(achAgent.buildFileHeader(achFIInfo, 'A')));
        return tempFileBase + name;
    }

    /** Appends the record's line and, withAddenda, its addenda lines, formatted from their current fields. */
    public static void writeACHRecord(String fileName, ACHRecordInfo record, boolean withAddenda, ACHAgent achAgent)
            throws FFSException {
        List<String> lines = new ArrayList<>();
        lines.add(ACHAgent.build(record, false, withAddenda, true));
        if (withAddenda && record.getAddenda() != null) {
            for (ACHAddendaInfo addenda : record.getAddenda()) lines.add(addenda.getAddendaContent());
        }
        write(achAgent, fileName, lines);
    }

    /** Appends the file control and the filler lines that complete the last block of ten records. */
    public static void writeFileControl(String fileName, ACHFileCache fileCache, ACHAgent achAgent, String achVersion)
            throws FFSException {
        List<String> lines = new ArrayList<>();
        lines.add(achAgent.buildFileControl(fileCache));
        for (int rec = fileCache.recCount; rec % ACHAgent.BLOCKING_FACTOR != 0; rec++) lines.add(achAgent.buildFiller());
        write(achAgent, fileName, lines);
    }

    private static void write(ACHAgent achAgent, String fileName, List<String> lines) throws FFSException {
        try {
            achAgent.writeLines(fileName, lines);
        } catch (IOException e) {
            throw new FFSException(e, "Cannot write ACH file " + fileName);
        }
    }
}
