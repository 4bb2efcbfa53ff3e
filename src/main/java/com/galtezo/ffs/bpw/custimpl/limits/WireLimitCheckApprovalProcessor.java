package com.galtezo.ffs.bpw.custimpl.limits;

import com.galtezo.csil.beans.entitlements.Entitlement;
import com.galtezo.csil.beans.entitlements.EntitlementGroupMember;
import com.galtezo.csil.beans.entitlements.Limit;
import com.galtezo.csil.beans.entitlements.Limits;
import com.galtezo.csil.beans.entitlements.MultiEntitlement;
import com.galtezo.ffs.bpw.custimpl.OSGIUtil;
import com.galtezo.ffs.bpw.interfaces.CustomLimitCheckApprovalProcessor;
import com.galtezo.ffs.bpw.interfaces.WireInfo;
import com.galtezo.ffs.bpw.util.LimitCheckUtil;
import com.galtezo.ffs.db.FFSConnectionHolder;
import com.galtezo.ffs.interfaces.FFSException;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.services.entitlements.interfaces.EntitlementsService;
import com.sap.banking.common.interceptors.PerfLoggerUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Static entry points that run limit checks, approval routing and limit reversal for wire add,
 * delete and reject; holds no per-call state.
 */
public class WireLimitCheckApprovalProcessor {
	
	/**
	 * Public and mutable: it stands in for a zero template amount, so changing it changes what
	 * every zero-amount template is checked against.
	 */
	public static BigDecimal maxAmount = new BigDecimal("1000000000000");
	
	/**
     * Checks if the wire information exceed the limits assigned to the user and
     * requires approval for the wires.
	 * @param dbh
	 * @param wireInfo
	 * @return  0: Success, 1: OK for Approval, 3: Approval Failed, 4: Limit Check Failed, 5: Limit Revert Failed, 
	 *          9: approval not allowed for the exceeded limits; otherwise the result of doRequiresApproval
	 * @throws FFSException
	 */
	public static int processWireAdd( FFSConnectionHolder dbh, WireInfo wireInfo, HashMap extra ) throws FFSException {
		final String mName = "WireLimitCheckApprovalProcessor.processWireAdd: ";
		long start = System.currentTimeMillis();
		int uniqueIndex = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(mName, start);		
		FFSDebug.log( mName + "Starts  ....", 6 );
		FFSDebug.log( mName, "Checking limits for wireInfo = [ " + wireInfo + " ]", 6 );
		
		String opName = getOpKeyName( wireInfo );
		wireInfo.setResultOfApproval("Processing");
		boolean isBankDefinedTemplate = false;
		CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl =
				OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
		Date smartDate = null;
		BigDecimal amountUSD = new BigDecimal(wireInfo.getAmount());
		
		// Templates check limits with today's date and, when the amount is zero, with maxAmount,
		// so a template with no amount is checked as the largest possible wire.
		if( opName.equals("TEMPLATE_WIRE") ) {
			smartDate = new Date();
			if( amountUSD.compareTo(new BigDecimal(0)) == 0 ) {
				amountUSD = maxAmount;
			}
			FFSDebug.log( mName, "Checking limits with amount = " + amountUSD, 6 );
			
			String scope = wireInfo.getWireScope();
			isBankDefinedTemplate = (scope != null && scope.equalsIgnoreCase("BANK"));
			// Bank-scope templates with a non-empty agent id skip limits and approval entirely;
			// getAgentId() must not be null here or this throws.
			if( isBankDefinedTemplate && wireInfo.getAgentId().length() != 0 ) {
				wireInfo.setStatusCode(0);
				wireInfo.setStatusMsg("Success");
				PerfLoggerUtil.stopPerfLogging(mName, start, uniqueIndex);
				return 0;
			}
		}
		else {
			// Non-template wire
			smartDate = customLimitCheckApprovalProcessorImpl.getSmartDate(wireInfo.getFiID(), wireInfo.getDateDue());
		}
		
		// Cancelled or skipped virtual instances still go through the limit check but with zero
		// amount, so only count-type limits are affected.
		if(wireInfo.isCancelVirtual()){
			wireInfo.setResultOfApproval("Deletion");
			amountUSD = BigDecimal.ZERO;
		}else if(wireInfo.isSkipVirtual()){
			wireInfo.setResultOfApproval("Skip");
			amountUSD = BigDecimal.ZERO;
		}
		
		// Placeholder; every path below overwrites it or returns without reading it.
		int result = 7;
		MultiEntitlement wireEnt = WireLimitCheckUtil.getMultiEntitlementObject( dbh, wireInfo, opName );
		Limits exceededLimits = null;
		String primaryUserId = wireInfo.getCustomerID();
		String submitterId = wireInfo.getSubmittedBy();
		
		// check limits 
		try {
		    // This call applies the wire against the limits; every later failure path must revert
		    // it with checkLimitsDelete using the same user ids, entitlement, amount and date.
		    exceededLimits = LimitCheckUtil.checkLimitsAdd( dbh, wireInfo, primaryUserId, submitterId, wireEnt, amountUSD, smartDate );
		} catch( Exception exc ) {
		    FFSDebug.log( mName, "Error: " + FFSDebug.stackTrace(exc), 0 );
            wireInfo.setStatusCode(17510);
            wireInfo.setStatusMsg("Limit Check Failed");
            PerfLoggerUtil.stopPerfLogging(mName, start, uniqueIndex);
            return 4;
		}
		
		// Limits exceeded
		if( exceededLimits != null && !exceededLimits.isEmpty() ) {
		    // The limits just applied are given back first.
		    if( isBankDefinedTemplate ) {
		    	try {
		    		LimitCheckUtil.checkLimitsDelete(dbh, wireInfo, primaryUserId, submitterId, wireEnt, amountUSD, smartDate);
		    	} catch( Exception t ) {
		    		FFSDebug.log( mName, "Error: " + FFSDebug.stackTrace(t), 0 );
		    	}
		    	wireInfo.setStatusCode(17525);
                wireInfo.setStatusMsg("Cannot submit transaction for approval because submitting user is not a business employee.");
                PerfLoggerUtil.stopPerfLogging(mName, start, uniqueIndex);
                return 3;
		    }
		    
			Hashtable extInfo = wireInfo.getExtInfo();
			if( extInfo == null ) {
				extInfo = new Hashtable();
			}
			
			Limits notAllowedApprovalLimits = new Limits();
			Iterator iter = exceededLimits.iterator();
			while( iter.hasNext() ) {
				Limit limit = (Limit)iter.next();
				// One limit that disallows approval blocks the whole wire, even when the others
				// could be approved.
				if( limit.isAllowedApproval() == false ) {
					// Collect limits that cannot go to approval
					notAllowedApprovalLimits.add( limit );
				}
			}
			
			if( notAllowedApprovalLimits.size() > 0 ) {
				// Callers read the blocking limits from extInfo under this key; the limits applied
				// above are given back first, as on the approval-failure path below.
				if( checkLimitsWireDelete(dbh, wireInfo, primaryUserId, submitterId, wireEnt, amountUSD, smartDate) != 6 ) {
					PerfLoggerUtil.stopPerfLogging(mName, start, uniqueIndex);
					return 5;
				}
				extInfo.put( "NOT_ALLOWED_APPROVAL_LIMITS", notAllowedApprovalLimits );
				wireInfo.setExtInfo(extInfo);
				wireInfo.setStatusCode(17521);
                wireInfo.setStatusMsg("Approval is not allowed");
				result = 9;
				PerfLoggerUtil.stopPerfLogging(mName, start, uniqueIndex);
				return result;
			}
			
			// approval only
			result = customLimitCheckApprovalProcessorImpl.
					doApproval( wireInfo.getUserId(), wireInfo, exceededLimits, extra );
			
			// all done
			if( result == 1 ) 
			{
				wireInfo.setStatusCode(0);
				wireInfo.setStatusMsg("Success");
				PerfLoggerUtil.stopPerfLogging(mName, start, uniqueIndex);
				return result;
			}
			
            // Any other approval result rolls back the limits applied above, leaving totals as
            // they were before this wire.
			if( checkLimitsWireDelete(dbh, wireInfo, primaryUserId, submitterId, wireEnt, amountUSD, smartDate) != 6 ) {
	            PerfLoggerUtil.stopPerfLogging(mName, start, uniqueIndex);
	            return 5;
			}
		    PerfLoggerUtil.stopPerfLogging(mName, start, uniqueIndex);
			return 3;
		}
		
		/**
        * Check if approval is required, if so then try and place on approval queue.
        */
		boolean isApprovalReq = false;
		try
		{
			// With no channel id, approval is decided for the submitting user; subtype 2 marks a
			// bank-defined template and 1 everything else.
			if (wireInfo.getChannelId() == null)
			{
				EntitlementGroupMember member = customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember(submitterId, null);
				member.setMemberType("USER");
				if (isBankDefinedTemplate)
					member.setMemberSubType("2");
				else
					member.setMemberSubType("1");
				isApprovalReq = customLimitCheckApprovalProcessorImpl.checkRequiresApproval(member, wireEnt.getOperations());
				
			} else {
				// A channel-originated wire is checked against the channel group instead of a
				// user.
				isApprovalReq = customLimitCheckApprovalProcessorImpl.checkRequiresApproval(wireInfo.getChannelGroupId(), wireEnt.getOperations());
			}
			
		}
		catch (Exception e)
		{
		    // The limits applied above are given back before the approval failure is reported.
		    if( checkLimitsWireDelete(dbh, wireInfo, primaryUserId, submitterId, wireEnt, amountUSD, smartDate) != 6 ) {
		    	PerfLoggerUtil.stopPerfLogging(mName, start, uniqueIndex);
		    	return 5;
		    }
		    wireInfo.setStatusCode( 17522 );
        	wireInfo.setStatusMsg( "Approval Failed" );
        	PerfLoggerUtil.stopPerfLogging(mName, start, uniqueIndex);
        	return 3;
		}
		
		PerfLoggerUtil.stopPerfLogging(mName, start, uniqueIndex);
		if (isApprovalReq)
		{
		    result = customLimitCheckApprovalProcessorImpl.doRequiresApproval(submitterId, wireInfo, extra);
		    // An approval item that cannot be created gives the limits applied above back.
		    if( result == 3 && checkLimitsWireDelete(dbh, wireInfo, primaryUserId, submitterId, wireEnt, amountUSD, smartDate) != 6 ) {
		    	return 5;
		    }
		    return result;
		}
		else
		{
			wireInfo.setStatusCode(0);
			wireInfo.setStatusMsg("Success");
			return 0;
		}
	}
		
	/**
     * Handles a rejected wire without removing its approval item.
     * 
	 * @param dbh
	 * @param wireInfo
	 * @return
	 * @throws FFSException
	 */
	public static int processWireReject( FFSConnectionHolder dbh, WireInfo wireInfo, HashMap extra ) throws FFSException {
		final String mName = "WireLimitCheckApprovalProcessor.processWireReject: ";
		long start = System.currentTimeMillis();
		int uniqueIndex = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(mName, start);
		FFSDebug.log( mName + ":Starts  ....", 6 );
		PerfLoggerUtil.stopPerfLogging(mName, start, uniqueIndex);
		return processWireDelete( dbh, wireInfo, false, extra );
	}
	
	/**
     * This function is called after a wire has been deleted to revert the limits and
     * delete the approval item.
     * 
	 * @param dbh
	 * @param wireInfo
	 * @return  3: Approval Failed, 5: Limit Revert Failed, 6: done;
	 *          otherwise the result of doRequiresApproval
	 * @throws FFSException
	 */
	public static int processWireDelete( FFSConnectionHolder dbh, WireInfo wireInfo, HashMap extra ) throws FFSException {
		final String mName = "WireLimitCheckApprovalProcessor.processWireDelete: ";
		long start = System.currentTimeMillis();
		int uniqueIndex = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(mName, start);
		FFSDebug.log( mName + ":Starts  ....", 6 );
		PerfLoggerUtil.stopPerfLogging(mName, start, uniqueIndex);
		return processWireDelete( dbh, wireInfo, true, extra );
	}
	
	/**
     * This function is called when a wire is to be deleted. It handles limits and
     * approval requests.
     * 
	 * @param dbh
	 * @param wireInfo
	 * @param removeApproval
	 * @return  3: Approval Failed, 5: Limit Revert Failed, 6: done;
	 *          otherwise the result of doRequiresApproval
	 * @throws FFSException
	 */
	private static int processWireDelete( FFSConnectionHolder dbh, WireInfo wireInfo, 
			                          boolean removeApproval, HashMap extra ) throws FFSException
	{
		final String mName = "WireLimitCheckApprovalProcessor.processWireDelete: ";
		FFSDebug.log( mName + "Starts  ....", 6 );
		FFSDebug.log( mName, "Reverting limits for wireInfo = [ " + wireInfo + " ]", 6 );
		
		boolean bNewApprovalRequired = false;
		String opName = getOpKeyName( wireInfo );
		CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = 
				OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
		// Falls back to the submitter when no canceller is set; this user is the one checked for
		// approving the deletion.
		String canceller = wireInfo.getCanceller() != null ? wireInfo.getCanceller() : wireInfo.getSubmittedBy();
		Date smartDate = null;
		BigDecimal amountUSD = new BigDecimal(wireInfo.getAmount());	
		
		if( opName.equals("TEMPLATE_WIRE") ) {
			smartDate = new Date();
			if( amountUSD.compareTo(new BigDecimal(0)) == 0 ) {
				amountUSD = maxAmount;
			}
			// For Template Wire
			String scope = wireInfo.getWireScope();
			if ((scope != null && scope.equalsIgnoreCase("BANK")) &&
					wireInfo.getAgentId().length() != 0) {
				wireInfo.setStatusCode(0);
				wireInfo.setStatusMsg("Success");
				return 6;  // Skip for bank-defined template wire with an agent
			}
		}
		else {
			// Non-template wire
			smartDate = customLimitCheckApprovalProcessorImpl.getSmartDate(wireInfo.getFiID(), wireInfo.getDateDue());
		}
		
		// Instances skipped on processing were added with zero amount, so they are reverted with
		// zero to keep totals symmetric.
		if( "SKIPPEDON".equals(wireInfo.getPrcStatus()) ) {
			amountUSD = BigDecimal.ZERO;
		}

		MultiEntitlement wireEnt = WireLimitCheckUtil.getMultiEntitlementObject( dbh, wireInfo, opName );
		
		// Revert limits, except for rejected wires
		if(!wireInfo.getPrcStatus().equalsIgnoreCase("APPROVAL_REJECTED")) {
			if( checkLimitsWireDelete( dbh, wireInfo, wireInfo.getCustomerID(), wireInfo.getSubmittedBy(), wireEnt, amountUSD, smartDate ) != 6 ) {
				return 5;
			}
		}
		
		// Delete Approval Item
		String transactionId = wireInfo.getExtId();
		try {
			if( removeApproval ) {
				// Only wires that needed approval when added must have their deletion approved as
				// well.
				if (wireInfo.isRequiresApproval()) {
					// Check whether the deletion itself needs an approval item
					boolean requiresApproval = false;
					if( wireInfo.getChannelId() == null ) {
						// Get the user's Member Id from entitlements and see if the user requires approval.
						EntitlementGroupMember member = customLimitCheckApprovalProcessorImpl.getEntitlementGroupMember(canceller, null);

						boolean isBankDefinedTemplate = false;
						String scope = wireInfo.getWireScope();
						isBankDefinedTemplate = (opName.equals("TEMPLATE_WIRE") && scope != null && scope.equalsIgnoreCase("BANK"));
						if( isBankDefinedTemplate ) {
							member.setMemberSubType("2");
						}
						else {
							member.setMemberSubType("1");
						}
						requiresApproval = customLimitCheckApprovalProcessorImpl.checkRequiresApproval(member, wireEnt.getOperations());

					} else {
						requiresApproval = customLimitCheckApprovalProcessorImpl.checkRequiresApproval(wireInfo.getChannelGroupId(), wireEnt.getOperations());
					}
					
					if ( requiresApproval )
					{
						// Returns 3 before the existing approval item is cancelled, so a refused
						// deletion leaves it in place.
						if( !customLimitCheckApprovalProcessorImpl.
								canCreateRequiresApprovalItem(canceller, wireInfo, extra) ) {
							// The deletion is refused, so the limits reverted above are applied again.
							if(!wireInfo.getPrcStatus().equalsIgnoreCase("APPROVAL_REJECTED")) {
								LimitCheckUtil.checkLimitsAdd( dbh, wireInfo, wireInfo.getCustomerID(), wireInfo.getSubmittedBy(), wireEnt, amountUSD, smartDate );
							}
							return 3;
						}
						bNewApprovalRequired = true;
			        }
				}
				
				// Only pending or rejected wires still own an approval item to cancel.
				if( wireInfo.getPrcStatus().compareTo( "APPROVAL_PENDING" ) == 0 
					|| wireInfo.getPrcStatus().compareTo( "APPROVAL_REJECTED" ) == 0 ) {
					
					customLimitCheckApprovalProcessorImpl.cancelApproval(wireInfo.getSubmittedBy(), transactionId, extra);
				}
			}
		} catch( Exception ex ) {
			FFSDebug.log( mName, "Error:" + FFSDebug.stackTrace(ex), 0 );
			wireInfo.setStatusCode(17505);
			wireInfo.setStatusMsg("Limit Revert Failed");
			return 5;
		}

		wireInfo.setStatusCode(0);
		wireInfo.setStatusMsg("Success");
		if( bNewApprovalRequired ) {
			try {
				// Status is set to success first; the approval outcome then decides the return
				// value, and an error sets the approval-failed status.
				wireInfo.setResultOfApproval(wireInfo.isSkip() ? "Skip" : "Deletion");
				return customLimitCheckApprovalProcessorImpl.doRequiresApproval(canceller, wireInfo, extra);
			} catch( Exception e ) {
				FFSDebug.log( mName, "Error:" + FFSDebug.stackTrace(e), 0 );
				wireInfo.setStatusCode(17522);
				wireInfo.setStatusMsg("Approval Failed");
				return 3;
			}
		}
		
		return 6;
	}
	
	/**
     *  Check if the wire operation is entitled to the user.
     * 
	 * @param dbh
	 * @param wireInfo
	 * @return true: Entitled, false: not entitled.
	 * @throws FFSException
	 */
	public static boolean checkEntitlementWire( FFSConnectionHolder dbh, WireInfo wireInfo, HashMap extra ) throws FFSException
    { 
		String methodName = "WireLimitCheckApprovalProcessor.checkEntitlementWire"; 
	    long start = System.currentTimeMillis();
	    int uniqueIndex = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(methodName, start);
        FFSDebug.log( methodName + ":Starts  ....", 6 ); 
	    String opName = getOpKeyName( wireInfo );
	    if( opName.equals("TEMPLATE_WIRE") ) {
	    	return true;
	    }
	    String customerId = wireInfo.getCustomerID();
	    // The customer id must be numeric; NumberFormatException is thrown outside the try,
	    // unwrapped and with perf logging still running.
	    int businessDirectoryId = Integer.parseInt(customerId);
		CustomLimitCheckApprovalProcessor customLimitCheckApprovalProcessorImpl = 
				OSGIUtil.getBean(CustomLimitCheckApprovalProcessor.class);
	    
	    int entGroupId = customLimitCheckApprovalProcessorImpl.getCustomerEntGroupId(customerId);
	    // -1 means no entitlement group exists for the customer, which counts as not entitled.
	    if(entGroupId == -1) {
	        FFSDebug.log( methodName + ": Can not find entitlement group id for this user. Id: " 
	        		+ customerId, 0 ); 
	        return false;
	    }
	    
	    try {
	    	MultiEntitlement wireEnt = WireEntitlementUtil.getMultiEntitlementObject( dbh, wireInfo, opName);
	    		
	    	EntitlementsService entitlementsService =
	    			OSGIUtil.getBean(EntitlementsService.class);
			
	    	Entitlement resultEnt;
			// Host wires are checked without account context; all other types are checked per
			// account for the business.
			if (opName.equalsIgnoreCase("HOST_WIRE"))
			{
				resultEnt = entitlementsService.checkEntitlement(entGroupId, wireEnt);
			}
			else
			{
				resultEnt = entitlementsService.checkAccountEntitlement(entGroupId, wireEnt, businessDirectoryId);
			}
	        
	        // A non-null entitlement means a check failed, so the user is not entitled.
	        if(resultEnt != null) {
	            FFSDebug.log( methodName + ": The user is not entitled to wire service. Id: " 
	            		+ customerId, 6 ); 
	            return false;
	        }
	    } catch( Exception e ) {
	        String errorMsg = methodName +": Can not check entitlement for group id: " + entGroupId
	            + ". Error: " + e.toString();
	        FFSDebug.log( errorMsg, 0 );
	        PerfLoggerUtil.stopPerfLogging(methodName, start, uniqueIndex);
	        throw new FFSException( errorMsg );
	    }
	    PerfLoggerUtil.stopPerfLogging(methodName, start, uniqueIndex);
		return true;
    }
	
	
	/**
	 * Gives back the limits applied for the wire: 6 when they were reverted, 5 with the
	 * revert-failed status otherwise.
	 */
	private static int checkLimitsWireDelete( FFSConnectionHolder dbh, WireInfo wireInfo, String primaryUserId,
			String submitterId, MultiEntitlement wireEnt, BigDecimal amountUSD, Date smartDate ) {
		final String mName = "WireLimitCheckApprovalProcessor.checkLimitsWireDelete: ";
		try {
			LimitCheckUtil.checkLimitsDelete(dbh, wireInfo, primaryUserId, submitterId, wireEnt, amountUSD, smartDate);
		} catch( Exception t ) {
			FFSDebug.log( mName, "Error: " + FFSDebug.stackTrace(t), 0 );
			wireInfo.setStatusCode(17505);
			wireInfo.setStatusMsg("Limit Revert Failed");
			return 5;
		}
		return 6;
	}
	
	/**
	 * Identify the specific transaction by the parameters in the wire transfer object
	 * Once the name of the transaction is identified, the operation type of entitlement will
	 * be built accordingly.
	 * 
	 * @param wire
	 * @return
	 */
	private static String getOpKeyName(WireInfo wire)
	{
		final String mName = "WireLimitCheckApprovalProcessor.getOpKeyName: ";
		FFSDebug.log( mName + "Starts  ....", 6 );   
        String opName = "";
        
        String dest = wire.getWireDest();
        String source = wire.getWireSource();
        String wireType = wire.getWireType();
        
        // Template-type wires win over source and destination.
        if ("TEMPLATE".equalsIgnoreCase(wireType) || "RECTEMPLATE".equalsIgnoreCase(wireType)) {
            return "TEMPLATE_WIRE";
        }
        
        // getWireSource() must not be null; getWireDest() must not be null when the source is
        // FREEFORM or TEMPLATE.
        if (source.equalsIgnoreCase("FREEFORM")) {
        	if (dest.equalsIgnoreCase("DOMESTIC"))
        		opName = "DOMESTIC_FREEFORM_WIRE";
        	else if (dest.equalsIgnoreCase("INTERNATIONAL"))
        		opName = "INTERNATIONAL_FREEFORM_WIRE";
        	else if (dest.equalsIgnoreCase("DRAWDOWN"))
        		opName = "DRAWDOWN_FREEFORM_WIRE";
        	else if (dest.equalsIgnoreCase("FEDWIRE"))
        		opName = "FED_FREEFORM_WIRE";
        	else if (dest.equalsIgnoreCase("BOOKTRANSFER"))
        		opName = "BOOK_FREEFORM_WIRE";
        } else if (source.equalsIgnoreCase("TEMPLATE")) {
        	if (dest.equalsIgnoreCase("DOMESTIC"))
        		opName = "DOMESTIC_TEMPLATED_WIRE";
        	else if (dest.equalsIgnoreCase("INTERNATIONAL"))
        		opName = "INTERNATIONAL_TEMPLATED_WIRE";
        	else if (dest.equalsIgnoreCase("DRAWDOWN"))
        		opName = "DRAWDOWN_TEMPLATED_WIRE";
        	else if (dest.equalsIgnoreCase("FEDWIRE"))
        		opName = "FED_TEMPLATED_WIRE";
        	else if (dest.equalsIgnoreCase("BOOKTRANSFER"))
        		opName = "BOOK_TEMPLATED_WIRE";
        }
        
        // HOST overrides any key chosen above.
        if (source.equalsIgnoreCase("HOST")) {
        	opName = "HOST_WIRE";
        }  
        
        FFSDebug.log( mName + "opName = " + opName, 6 );
        FFSDebug.log( mName + "Ends.", 6 );
        return opName;
	}
}
