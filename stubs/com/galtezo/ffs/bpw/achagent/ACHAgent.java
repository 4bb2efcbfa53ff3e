// Stand-in for the host's type: the ACH agent that formats NACHA records into 94-character lines
// and writes them into the ACH files, whose relative names resolve in the folder of its file
// handler provider (set in host-context.xml). Each record type's line is laid out from its public
// fields, in NACHA order and widths; numeric fields are zero-filled on the left (keeping the
// rightmost digits, as for the entry hash), text is blank-filled on the right, and fields the
// record does not hold or marks absent are blank.
package com.galtezo.ffs.bpw.achagent;

import com.galtezo.ffs.bpw.interfaces.ACHAddendaInfo;
import com.galtezo.ffs.bpw.interfaces.ACHFIInfo;
import com.galtezo.ffs.bpw.interfaces.ACHRecordInfo;
import com.galtezo.ffs.util.ACHFileCache;
import com.galtezo.ffs.util.FFSUtil;
import com.sap.banking.io.provider.interfaces.FileHandlerProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ACHAgent {
    public static final int RECORD_LENGTH = 94;
    public static final int BLOCKING_FACTOR = 10;

    private static final String ENTRY = "Record_Type_Code 1 N,Transaction_Code 2 N,Receiving_DFI_Identification 8 N,"
            + "Check_Digit 1 N,DFI_Account_Number 17,Amount 10 N,";
    private static final String ENTRY_END = "Addenda_Record_Indicator 1 N,Trace_Number 15 N";
    private static final String INDIVIDUAL = ENTRY + "Individual_Identification_Number 15,Individual_Name 22,";
    private static final String ADDENDA = "Record_Type_Code 1 N,Addenda_Type_Code 2 N,Payment_Related_Information 80,"
            + "Addenda_Sequence_Number 4 N,Entry_Detail_Sequence_Number 7 N";
    private static final Map<String, String> LAYOUTS = Map.of(
            "TypeBatchHeaderRecord", "Record_Type_Code 1 N,Service_Class_Code 3 N,Company_Name 16,"
                    + "Company_Discretionary_Data 20,Company_Identification 10,Standard_Entry_Class_Code 3,"
                    + "Company_Entry_Description 10,Company_Descriptive_Date 6,Effective_Entry_Date 6,Settlement_Date 3,"
                    + "Originator_Status_Code 1,Originating_DFI_Identification 8,Batch_Number 7 N",
            "TypeBatchControlRecord", "Record_Type_Code 1 N,Service_Class_Code 3 N,Entry_Addenda_Count 6 N,Entry_Hash 10 N,"
                    + "Total_Debits 12 N,Total_Credits 12 N,Company_Identification 10,Message_Authentication_Code 19,"
                    + "Reserved6 6,Originating_DFI_Identification 8,Batch_Number 7 N",
            "TypeCCDEntryDetailRecord", ENTRY + "Identification_Number 15,Receiving_Company_Name 22,Discretionary_Data 2,"
                    + ENTRY_END,
            "TypePPDEntryDetailRecord", INDIVIDUAL + "Discretionary_Data 2," + ENTRY_END,
            "TypeTELEntryDetailRecord", INDIVIDUAL + "Discretionary_Data 2," + ENTRY_END,
            "TypeWEBEntryDetailRecord", INDIVIDUAL + "Payment_Type_Code 2," + ENTRY_END,
            "TypeCCDAddendaRecord", ADDENDA, "TypePPDAddendaRecord", ADDENDA, "TypeWEBAddendaRecord", ADDENDA);

    private FileHandlerProvider fileHandlerProvider;

    public void setFileHandlerProvider(FileHandlerProvider fileHandlerProvider) {
        this.fileHandlerProvider = fileHandlerProvider;
    }

    /** The file a (relative) ACH file name stands for. */
    public java.io.File resolve(String fileName) {
        return fileHandlerProvider.resolve(fileName);
    }

    /** Appends the lines to the ACH file, creating it (and its folder) when missing. */
    public void writeLines(String fileName, java.util.List<String> lines) throws IOException {
        java.io.File file = resolve(fileName);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), lines, StandardCharsets.US_ASCII, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /**
     * Formats the record (and, withAddenda, its addenda) into their lines. validate rejects a numeric
     * value that is negative or wider than its field (e.g. an amount over 10 digits); setContent
     * stores the lines on the record and addenda infos. Returns the record's line.
     */
    public static String build(ACHRecordInfo recordInfo, boolean validate, boolean withAddenda, boolean setContent) {
        String line = format(recordInfo.getRecord(), validate);
        if (setContent) recordInfo.setRecordContent(line);
        if (withAddenda && recordInfo.getAddenda() != null) {
            for (ACHAddendaInfo addenda : recordInfo.getAddenda()) {
                String addendaLine = format(addenda.getAddenda(), validate);
                if (setContent) addenda.setAddendaContent(addendaLine);
            }
        }
        return line;
    }

    /** The file header record (type 1) of a file from the ODFI to the ACH operator (RDFI). */
    public String buildFileHeader(ACHFIInfo achFIInfo, char fileIdModifier) {
        String now = new SimpleDateFormat("yyMMddHHmm").format(new Date());
        return "101 " + FFSUtil.padWithChar(achFIInfo.getRDFIACHId(), 9, true, '0')
                + " " + FFSUtil.padWithChar(achFIInfo.getODFIACHId(), 9, true, '0') + now + fileIdModifier + "094101"
                + text(achFIInfo.getRDFIName(), 23) + text(achFIInfo.getODFIName(), 23) + text(null, 8);
    }

    /** The file control record (type 9) from the file's running counts and sums (in cents). */
    public String buildFileControl(ACHFileCache cache) {
        int blocks = (cache.recCount + BLOCKING_FACTOR - 1) / BLOCKING_FACTOR;
        return "9" + number(cache.fileBatchCount, 6) + number(blocks, 6) + number(cache.fileEntryCount, 8)
                + number(cache.fileHash, 10) + number(cache.fileDebitSum.longValue(), 12)
                + number(cache.fileCreditSum.longValue(), 12) + text(null, 39);
    }

    /** A block filler line, written after the file control until the record count fills the last block. */
    public String buildFiller() {
        return "9".repeat(RECORD_LENGTH);
    }

    private static String format(Object record, boolean validate) {
        StringBuilder line = new StringBuilder(RECORD_LENGTH);
        for (String spec : LAYOUTS.get(record.getClass().getSimpleName()).split(",")) {
            String[] part = spec.split(" ");
            int width = Integer.parseInt(part[1]);
            Object value = value(record, part[0]);
            if (part.length < 3) {
                line.append(text(value == null ? null : value.toString(), width));
            } else if (value == null) {
                line.append(text(null, width));
            } else {
                long number = value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
                if (validate && (number < 0 || Long.toString(number).length() > width)) {
                    throw new IllegalArgumentException(part[0] + " " + number + " does not fit " + width + " digits");
                }
                line.append(number(number, width));
            }
        }
        return line.toString();
    }

    private static Object value(Object record, String name) {
        try {
            Field exists = fieldOrNull(record, name + "Exists");
            if (exists != null && !exists.getBoolean(record)) return null;
            Field field = fieldOrNull(record, name);
            return field == null ? null : field.get(record);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field fieldOrNull(Object record, String name) {
        try {
            return record.getClass().getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static String text(String value, int width) {
        return FFSUtil.padWithChar(value == null ? "" : value, width, false, ' ');
    }

    private static String number(long value, int width) {
        return FFSUtil.padWithChar(Long.toString(value), width, true, '0');
    }
}
