package com.galtezo.ffs.bpw.interfaces;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the host's WireInfo: one wire transfer as the host hands it to the plug-in.
 * Getters and setters read and write the public fields; submitter, status and approval values
 * are BPWInfoBase's. toString() writes the wire as one line
 * of name=value pairs (values URL-encoded, pairs separated by ';'), the line the wire files
 * hold; getWireInfo(String) reads such a line back.
 */
public class WireInfo extends BPWInfoBase implements Reconcilable {

    public String srvrTid;
    public String extId;
    public String customerId;
    public String userId;
    public String agentId;
    public String fiID;
    public String fromAcctId;
    public String fromBankId;
    public String fromAcctType;
    public String templateId;
    public String amount;
    public String dateDue;
    public String wireType;
    public String wireSource;
    public String wireDest;
    public String wireScope;
    public int eventSequence;
    public String prcStatus;
    public String processedBy;
    public String confirmNum;
    public String confirmNum2;
    public String payInstruct;
    public String wireFee;
    public String dbTransKey;

    public String getSrvrTid() { return srvrTid; }
    public String getExtId() { return extId; }
    public String getCustomerID() { return customerId; }
    public String getUserId() { return userId; }
    public String getAgentId() { return agentId; }
    public String getFiID() { return fiID; }
    public String getFromAcctId() { return fromAcctId; }
    public String getFromBankId() { return fromBankId; }
    public String getFromAcctType() { return fromAcctType; }
    // a wire's approval item is kept under its external id
    public String getLogId() { return extId; }
    public String getTemplateId() { return templateId; }
    public String getAmount() { return amount; }
    public String getDateDue() { return dateDue; }
    public String getWireType() { return wireType; }
    public String getWireSource() { return wireSource; }
    public String getWireDest() { return wireDest; }
    public String getWireScope() { return wireScope; }
    public int getEventSequence() { return eventSequence; }
    public String getPrcStatus() { return prcStatus; }
    public void setPrcStatus(String prcStatus) { this.prcStatus = prcStatus; }
    public void setProcessedBy(String processedBy) { this.processedBy = processedBy; }
    public void setConfirmNum(String confirmNum) { this.confirmNum = confirmNum; }
    public void setConfirmNum2(String confirmNum2) { this.confirmNum2 = confirmNum2; }
    public void setPayInstruct(String payInstruct) { this.payInstruct = payInstruct; }
    public void setWireFee(String wireFee) { this.wireFee = wireFee; }
    public void setDbTransKey(String dbTransKey) { this.dbTransKey = dbTransKey; }

    /** One line: name=value pairs of the set text, number and flag fields, separated by ';'. */
    public String toString() {
        StringBuilder line = new StringBuilder();
        try {
            for (Field field : getClass().getFields()) {
                Object value = field.get(this);
                if (Modifier.isStatic(field.getModifiers())
                        || !(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                    continue;
                }
                line.append(line.length() == 0 ? "" : ";").append(field.getName()).append('=')
                    .append(URLEncoder.encode(value.toString(), StandardCharsets.UTF_8));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return line.toString();
    }

    /** Reads a line written by toString() into a new wire; a pair that is no field of it throws. */
    public WireInfo getWireInfo(String line) throws Exception {
        WireInfo wire = new WireInfo();
        for (String pair : line.trim().split(";")) {
            int eq = pair.indexOf('=');
            if (eq < 1) {
                throw new IllegalArgumentException("Not a wire line: " + line);
            }
            Field field = WireInfo.class.getField(pair.substring(0, eq));
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (field.getType() == int.class) {
                field.setInt(wire, Integer.parseInt(value));
            } else if (field.getType() == boolean.class) {
                field.setBoolean(wire, Boolean.parseBoolean(value));
            } else {
                field.set(wire, value);
            }
        }
        return wire;
    }
}
