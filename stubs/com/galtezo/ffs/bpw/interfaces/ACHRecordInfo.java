// Stand-in for the host's type: one ACH record, its typed fields (a record object with public
// fields), the 94-character line built from them, and its addenda.
package com.galtezo.ffs.bpw.interfaces;

public class ACHRecordInfo {
    private int recordType;
    private Object record;
    private String recordContent;
    private String classCode;
    private String achVersion;
    private String logId;
    private ACHAddendaInfo[] addenda;

    public void setRecordType(int recordType) { this.recordType = recordType; }
    public Object getRecord() { return record; }
    public void setRecord(Object record) { this.record = record; }
    public String getRecordContent() { return recordContent; }
    public void setRecordContent(String recordContent) { this.recordContent = recordContent; }
    public String getClassCode() { return classCode; }
    public void setClassCode(String classCode) { this.classCode = classCode; }
    public void setAchVersion(String achVersion) { this.achVersion = achVersion; }
    public String getLogId() { return logId; }
    public void setLogId(String logId) { this.logId = logId; }
    public ACHAddendaInfo[] getAddenda() { return addenda; }
    public void setAddenda(ACHAddendaInfo[] addenda) { this.addenda = addenda; }

    /** Value of the record's public field of that name (primitives boxed). */
    public Object getFieldValueObject(String fieldName) {
        try {
            return record.getClass().getField(fieldName).get(record);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + record, e);
        }
    }

    public void setFieldValueObject(String fieldName, Object value) {
        try {
            record.getClass().getField(fieldName).set(record, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + record, e);
        }
    }
}
