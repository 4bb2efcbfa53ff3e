// Stand-in for the host's type: one ACH addenda record (a record object with public fields) and
// the 94-character line built from it.
package com.galtezo.ffs.bpw.interfaces;

public class ACHAddendaInfo {
    private Object addenda;
    private String addendaContent;
    private String classCode;
    private String achVersion;

    public Object getAddenda() { return addenda; }
    public void setAddenda(Object addenda) { this.addenda = addenda; }
    public String getAddendaContent() { return addendaContent; }
    public void setAddendaContent(String addendaContent) { this.addendaContent = addendaContent; }
    public void setClassCode(String classCode) { this.classCode = classCode; }
    public void setAchVersion(String achVersion) { this.achVersion = achVersion; }
}
