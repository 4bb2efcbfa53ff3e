/*
 * Maps wire operation keys to ordered lists of entitlement operation names, and builds a
 * MultiEntitlement for a wire from them. The static block fills limitCheckTree once, when the
 * class loads. getMultiEntitlementObject looks up the operations for the given key. When the wire
 * has a from account, it also attaches the optional wire template and the from account as
 * entitlement objects, then has the entitlements admin service append the customer's account
 * groups. Any failure is logged and rethrown as FFSException.
 */
package com.galtezo.ffs.bpw.custimpl.limits;

import com.galtezo.csil.beans.entitlements.MultiEntitlement;
import com.galtezo.ffs.bpw.custimpl.OSGIUtil;
import com.galtezo.ffs.bpw.interfaces.CustomLimitCheckApprovalProcessor;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import com.galtezo.ffs.bpw.interfaces.util.AccountUtil;
import com.galtezo.ffs.db.FFSConnectionHolder;
import com.galtezo.ffs.interfaces.FFSException;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.services.entitlements.interfaces.EntitlementsAdminService;
import com.sap.banking.common.interceptors.PerfLoggerUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public class WireLimitCheckUtil 
{
    /**
     * Keys match the names returned by WireLimitCheckApprovalProcessor.getOpKeyName. A key with no
     * entry, such as the empty name that method returns for an unknown destination, makes get
     * return null, so the MultiEntitlement gets null operations.
     */
    public static Hashtable limitCheckTree = new Hashtable();

    static{
        // Book Transfer
        String[] bookFFWire = { 
            "Wire Book Freeform", 
            "Wire Book", 
            "Wires Create" };
        // Each list runs from the most specific operation to the general "Wires Create" one, so a
        // wire is checked against its own type, then its destination, then wire creation as a
        // whole.
        String[] domesticFFWire = {
            "Wire Domestic Freeform", 
            "Wire Domestic", 
            "Wires Create" };
        String[] internationalFFWire = {
            "Wire International Freeform",
            "Wire International", 
            "Wires Create" };
        String[] fedFFWire = {
            "Wire FED Freeform", 
            "Wire FED",
            "Wires Create" };
        String[] drawdownFFWire = {
            "Wire Drawdown Freeform", 
            "Wire Drawdown",
            "Wires Create" };
        String[] hostWire = { 
            "Wire Host", 
            "Wires Create" };

        limitCheckTree.put("BOOK_FREEFORM_WIRE", bookFFWire);
        limitCheckTree.put("DOMESTIC_FREEFORM_WIRE", domesticFFWire);
        limitCheckTree.put("INTERNATIONAL_FREEFORM_WIRE", internationalFFWire);
        limitCheckTree.put("FED_FREEFORM_WIRE", fedFFWire);
        limitCheckTree.put("DRAWDOWN_FREEFORM_WIRE", drawdownFFWire);
        limitCheckTree.put("HOST_WIRE", hostWire);
        
        // Templated lists start with an extra "Wire Entry" operation that the freeform lists do
        // not have; otherwise they follow the same specific-to-general order.
        String[] bookTempWire = { 
            "Wire Entry", 
            "Wire Book Templated", 
            "Wire Book", 
            "Wires Create" };
        String[] domesticTempWire = { 
            "Wire Entry", 
            "Wire Domestic Templated", 
            "Wire Domestic", 
            "Wires Create" };
        String[] internationalTempWire = { 
            "Wire Entry",
            "Wire International Templated", 
            "Wire International", 
            "Wires Create" };
        String[] fedTempWire = { 
            "Wire Entry", 
            "Wire FED Templated", 
            "Wire FED",
            "Wires Create" };
        String[] drawdownTempWire = { 
            "Wire Entry", 
            "Wire Drawdown Templated", 
            "Wire Drawdown",
            "Wires Create" };

        limitCheckTree.put("BOOK_TEMPLATED_WIRE", bookTempWire);
        limitCheckTree.put("DOMESTIC_TEMPLATED_WIRE", domesticTempWire);
        limitCheckTree.put("INTERNATIONAL_TEMPLATED_WIRE", internationalTempWire);
        limitCheckTree.put("FED_TEMPLATED_WIRE", fedTempWire);
        limitCheckTree.put("DRAWDOWN_TEMPLATED_WIRE", drawdownTempWire);
        
        // Creating a template is checked against this single operation only, not against any
        // destination.
        String[] wireTemplate = {   
            "Wire Templates Create"
        };
        limitCheckTree.put("TEMPLATE_WIRE", wireTemplate);
    }
    
    /**
     * Get a MultiEntitlement object according to wire info
     * 
     * @param dbh FFSConnectionHolder
     * @param wireInfo WireInfo wire transfer information
     * @param opName String operation name
     * @return MultiEntitlement object for performing a limit check.
     * @throws FFSException
     */
    public static MultiEntitlement getMultiEntitlementObject(FFSConnectionHolder dbh, WireInfo wireInfo, String opName)
            throws FFSException {
        final String MName = "WireLimitCheckUtil.getMultiEntitlementObject";
        long start =System.currentTimeMillis();
        int uniqueIndex = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(MName,start);
        MultiEntitlement multiEnt = new MultiEntitlement(); 
        try {    
            // set operations
            multiEnt.setOperations((String[]) limitCheckTree.get(opName));
            // Without a from account only the operations are set, and no objects or account groups
            // are added.
            if( wireInfo.getFromAcctId() == null ) {
                // just for getting operations
                PerfLoggerUtil.stopPerfLogging(MName,start,uniqueIndex);
                return multiEnt;
            }
            // Entitlement objects: wire template (if any) and from account
            ArrayList objTypeList = new ArrayList();
            ArrayList objIdList = new ArrayList();
            // WireTemplate
            if( !opName.equalsIgnoreCase("TEMPLATE_WIRE") ) {
                // The template is an entitlement object only for wires sent from a template. A
                // template id that is blank or only whitespace is skipped.
                if( wireInfo.getTemplateId() != null 
                    && wireInfo.getTemplateId().trim().length() != 0 ) {
                    objTypeList.add("Wire Template");
                    objIdList.add(wireInfo.getTemplateId());
                }
            }
            // Account is always added last, so the type and id lists stay the same length and in
            // step. For example, a templated wire with template id T gives types {"Wire
            // Template","Account"} and ids {T, objId}.
            objTypeList.add("Account");
            String bankRTN = wireInfo.getFromBankId();
            String acctId = AccountUtil.buildWireFromAcctId(wireInfo);
            CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = 
    				OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
            String objId = customLimitCheckApprovalProcessorImpl.getEntitlementObjectId(bankRTN, acctId);
            objIdList.add(objId);
            
            multiEnt.setObjects((String[]) objTypeList.toArray(new String[0]),
                    (String[]) objIdList.toArray(new String[0]));
            EntitlementsAdminService entitlementsAdminService =
    				OSGIUtil.getBean(EntitlementsAdminService.class);
            // The customer id must parse as an int. A non-numeric id throws NumberFormatException,
            // which the catch below turns into an FFSException.
            multiEnt = entitlementsAdminService.appendAccountGroups(multiEnt, Integer.parseInt(wireInfo.getCustomerID()));
          
        } catch( Exception e ) { 
            // The message carries opName and the whole wireInfo, so the log shows which wire could
            // not be mapped.
            String errorMsg = MName + ": Can not get MultiEntitlement Object, opName= " 
            	+ opName + "WireInfo : "+ wireInfo + " . Error: " + e.toString();
            FFSDebug.log( errorMsg,  0);
            // Perf logging is stopped on this path as well as on the two return paths, so each
            // start is matched by a stop.
            PerfLoggerUtil.stopPerfLogging(MName,start,uniqueIndex);
            throw new FFSException( errorMsg );
        }
        PerfLoggerUtil.stopPerfLogging(MName,start,uniqueIndex);
        return multiEnt;
    }
}
