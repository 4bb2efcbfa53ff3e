/*
 * Maps wire flow names to ordered arrays of entitlement operation names and builds
 * MultiEntitlement objects from them. getEntitlementFlowName turns a destination, source and wire
 * type into a flow name, which getOperationsByFlow or getMultiEntitlementObject then look up in
 * the shared static table. getMultiEntitlementObject also attaches optional template and account
 * objects, getting the account's object ID from the custom limit processor bean. The table is
 * filled once by the static initializer before any method runs.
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

import java.util.ArrayList;
import java.util.Hashtable;

public class WireEntitlementUtil 
{
	/**
	 * Keys are flow names; values are String arrays of operation names. The table is public and
	 * mutable, so any class that changes it changes lookups for every caller.
	 */
	public static Hashtable entTree = new Hashtable();
	
	//build the entitlement tree for each wire flow
	static
	{
		String[] BookFFWire = {"Wire Book Freeform", "Wire Book", "Wires Create", "Wires"};	
		String[] DomesticFFWire = {"Wire Domestic Freeform", "Wire Domestic", "Wires Create", "Wires"};
		String[] IntlFFWire = {"Wire International Freeform", "Wire International", "Wires Create", "Wires"};
		String[] FedFFWire = {"Wire FED Freeform", "Wire FED", "Wires Create", "Wires"};
		String[] DrawdownFFWire = {"Wire Drawdown Freeform", "Wire Drawdown", "Wires Create", "Wires"};
		// Host wires have no freeform or templated level, so this array has three entries where
		// the other freeform flows have four.
		String[] HostWire = {"Wire Host", "Wires Create", "Wires"};	
		entTree.put("BOOK_FREEFORM_WIRE", BookFFWire);
		entTree.put("DOMESTIC_FREEFORM_WIRE", DomesticFFWire);
		entTree.put("INTERNATIONAL_FREEFORM_WIRE", IntlFFWire);
		entTree.put("FED_FREEFORM_WIRE", FedFFWire);
		entTree.put("DRAWDOWN_FREEFORM_WIRE", DrawdownFFWire);
		entTree.put("HOST_WIRE", HostWire);
		
		// Templated flows begin with "Wire Entry" ahead of the templated operation, giving five
		// entries each.
		String[] BookTempWire = {"Wire Entry", "Wire Book Templated", "Wire Book", "Wires Create", "Wires"};
		String[] DomesticTempWire = {"Wire Entry", "Wire Domestic Templated", "Wire Domestic", "Wires Create", "Wires"};
		String[] IntlTempWire = {"Wire Entry", "Wire International Templated", "Wire International", "Wires Create", "Wires"};
		String[] FedTempWire = {"Wire Entry", "Wire FED Templated", "Wire FED", "Wires Create", "Wires"};
		String[] DrawdownTempWire = {"Wire Entry", "Wire Drawdown Templated", "Wire Drawdown", "Wires Create", "Wires"};
		entTree.put("BOOK_TEMPLATED_WIRE", BookTempWire);
		entTree.put("DOMESTIC_TEMPLATED_WIRE", DomesticTempWire);
		entTree.put("INTERNATIONAL_TEMPLATED_WIRE", IntlTempWire);
		entTree.put("FED_TEMPLATED_WIRE", FedTempWire);
		entTree.put("DRAWDOWN_TEMPLATED_WIRE", DrawdownTempWire);	
		
		// The two template-maintenance flows list "Wires" first, the reverse of the order used by
		// the flows above.
		String[] template = {"Wires", "Wire Templates Create"};
		entTree.put("TEMPLATE_WIRE", template);
		String[] templateDelete = {"Wires", "Wire Templates Delete"};
		entTree.put("TEMPLATE_WIRE_DELETE", templateDelete);
	}

	public static MultiEntitlement getMultiEntitlementObject(FFSConnectionHolder dbh, WireInfo wireInfo, String opName) throws FFSException{
		String methodName = "WireEntitlementUtil.getMultiEntitlementObject: ";
		FFSDebug.log(methodName + ":Starts  ....", 6);
		
		MultiEntitlement multiEnt = new MultiEntitlement();
		try {
			// An unknown opName makes the Hashtable return null, so null is passed to
			// setOperations and no exception is raised here.
			multiEnt.setOperations((String[])entTree.get(opName));
			
			// Without a source account the result carries only operations and no objects.
			if (wireInfo.getFromAcctId() == null)
				return multiEnt;
		
			//generate array of objects--template or account
			ArrayList objTypeList = new ArrayList();
			ArrayList objIdList = new ArrayList();
		
			// A template object is added only when the ID has non-blank text, so "  " adds
			// nothing; the type and ID lists stay parallel, template first, then account.
			if (wireInfo.getTemplateId() != null && wireInfo.getTemplateId().trim().length() != 0) {
		  		objTypeList.add("Wire Template");
      			objIdList.add(wireInfo.getTemplateId());
		  	}
			objTypeList.add("Account");
	
			String bankRTN = wireInfo.getFromBankId();
			String acctId = AccountUtil.buildWireFromAcctId(wireInfo);
			CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
			// The account's object ID combines the from-bank ID and the account ID built from the
			// wire.
			String objId = customLimitCheckApprovalProcessorImpl.getEntitlementObjectId(bankRTN, acctId);
			objIdList.add(objId);
		
			multiEnt.setObjects((String[])objTypeList.toArray(new String[0]), (String[]) objIdList.toArray(new String[0]));
		} catch (Exception e) {
			String errorMsg = methodName + ": Can not get MultiEntitlement Object, opName= " + opName + "WireInfo : " + wireInfo
			 + " . Error: " + e.toString();
			FFSDebug.log(errorMsg, 0);
			throw new FFSException(errorMsg);
		}
		return multiEnt;
	}
	
	public static String[] getOperationsByFlow(String flowName)
	{		
		// Returns null for an unknown flow.
		return (String[])entTree.get(flowName);
	}
	
	// The returned flow name is one of the keys in the entTree.
	public static String getEntitlementFlowName(String dest, String source, String wireType)
	{
		// The empty string is returned when no branch matches, e.g. a null dest, or source
		// "FREEFORM" with dest "ACH".
		String flowName = "";
		
		if (dest == null || source == null)
			return flowName;
		
		// A template wire type wins over source and dest, so wireType "rectemplate" with source
		// "HOST" gives TEMPLATE_WIRE; all comparisons ignore case.
		if ("TEMPLATE".equalsIgnoreCase(wireType)
			 || "RECTEMPLATE".equalsIgnoreCase(wireType)) {
			flowName = "TEMPLATE_WIRE";				 	
			return flowName;
		}			
		else if (source.equalsIgnoreCase("FREEFORM")) {
			if (dest.equalsIgnoreCase("DOMESTIC")) {
				flowName = "DOMESTIC_FREEFORM_WIRE";
			} else if (dest.equalsIgnoreCase("INTERNATIONAL")) {
				flowName = "INTERNATIONAL_FREEFORM_WIRE";				
			} else if (dest.equalsIgnoreCase("DRAWDOWN")) {
				flowName = "DRAWDOWN_FREEFORM_WIRE";
			} else if (dest.equalsIgnoreCase("FEDWIRE")) {
				flowName = "FED_FREEFORM_WIRE";
			} else if (dest.equalsIgnoreCase("BOOKTRANSFER")) {
				flowName = "BOOK_FREEFORM_WIRE";				
			} 
		} 
		else if (source.equalsIgnoreCase("TEMPLATE")) {
			if (dest.equalsIgnoreCase("DOMESTIC")) {
				flowName = "DOMESTIC_TEMPLATED_WIRE";
			} else if (dest.equalsIgnoreCase("INTERNATIONAL")) {
				flowName = "INTERNATIONAL_TEMPLATED_WIRE";				
			} else if (dest.equalsIgnoreCase("DRAWDOWN")) {
				flowName = "DRAWDOWN_TEMPLATED_WIRE";
			} else if (dest.equalsIgnoreCase("FEDWIRE")) {
				flowName = "FED_TEMPLATED_WIRE";
			} else if (dest.equalsIgnoreCase("BOOKTRANSFER")) {
				flowName = "BOOK_TEMPLATED_WIRE";				
			} 
		}
		// host wire
		else if (source.equalsIgnoreCase("HOST")) {
			// A host source ignores dest entirely.
			flowName = "HOST_WIRE";			
		}		
		return flowName;
	}
}
