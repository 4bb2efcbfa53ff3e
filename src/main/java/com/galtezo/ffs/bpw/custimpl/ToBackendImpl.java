/*
 * Sends intrabank transfers, external transfers and immediate or scheduled bill payments to a
 * backend, and hands the results to BPWExternalProcessor. Every intrabank transfer goes through
 * processTrans. It picks a route from the "bpw.intra.backend.type" property: the bank simulator, a
 * loop back result, a line written to a file, or no result at all. ProcessIntraTrn collects
 * results in the instance list _result and toggles _batchMode from event sequence markers, and
 * both persist between calls. Bill payments branch on the payment subtype to wallet transfer,
 * top-up or redeem, using wallet services looked up lazily. Top-up and redeem then post a matching
 * intrabank leg through ProcessImmediateIntraTrn.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.beans.SecureUser;
import com.galtezo.beans.fx.FXRate;
import com.galtezo.beans.util.KeyValue;
import com.galtezo.ffs.bpw.custimpl.util.BPWCustImplUtils;
import com.galtezo.ffs.bpw.custimpl.util.SVAStatusMapper;
import com.galtezo.ffs.bpw.interfaces.BankSimulator;
import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;
import com.galtezo.ffs.bpw.interfaces.IntraTrnRslt;
import com.galtezo.ffs.bpw.interfaces.PayeeInfo;
import com.galtezo.ffs.bpw.interfaces.PayeeRouteInfo;
import com.galtezo.ffs.bpw.interfaces.PmtInfo;
import com.galtezo.ffs.bpw.interfaces.PmtTrnRslt;
import com.galtezo.ffs.bpw.interfaces.PropertyConfig;
import com.galtezo.ffs.bpw.interfaces.ToBackend;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.ffs.util.FFSRegistry;
import com.galtezo.fx.FXException;
import com.galtezo.fx.FXUtil;
import com.galtezo.services.fx.interfaces.ForeignExchangeService;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.enums.UserAssignedAmount;
import com.galtezo.util.logging.DebugLog;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;
import com.sap.banking.io.beans.FileWriter;
import com.sap.banking.loyaltypayment.beans.Loyalty;
import com.sap.banking.mwallet.api.WalletException;
import com.sap.banking.mwallet.beans.AssetAccount;
import com.sap.banking.mwallet.beans.Transfer;
import com.sap.banking.socialpayment.exception.SocialPaymentException;
import com.sap.banking.storevalueasset.beans.StoredValueAsset;
import com.sap.banking.storevalueasset.bo.interfaces.SVAAccount;
import com.sap.banking.storevalueasset.services.interfaces.SVAAssetsPersistenceService;
import com.sap.banking.storevalueasset.services.interfaces.StoreValueAccountConfigService;
import com.sap.banking.storevalueasset.services.interfaces.WalletAccountService;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This is a Sample template which User can implement to
 * send Money transfers requests to Backend system.
 */
public class ToBackendImpl
    implements ToBackend
{
	/**
	 * Used by the wallet methods to log lookup failures and mapped WalletException details.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	//BELOW variables and method are used to accumulate the results and send 
	// all the results to BPW in a single call.  
    ArrayList _result = new ArrayList();
	/**
	 * Set to true by an event with sequence 0 and back to false by sequence 2. While it is true,
	 * results are still collected but ProcessIntraTrn stops updating the status it returns. The
	 * flag is kept between calls, so a batch may span several arrays.
	 */
	private boolean _batchMode = false;  

    /**
     * Injected when the container wires this bean; each wallet method also falls back to
     * OSGIUtil.getBean while it is still null.
     */
    @Autowired
    WalletAccountService walletAccountService;

    /**
     * Resolved on first use in rewardLoyaltyForTopup and cached for later top-ups.
     */
    SVAAccount svaAccount;
    
    /**
     * Resolved lazily by topUpWallet and redeemFromWallet, which read the wallet property map from
     * it.
     */
    StoreValueAccountConfigService walletConfigSettings;
    
    /**
     * Supplies the "Primary" stored value asset, whose name becomes the currency of every wallet
     * transfer.
     */
    SVAAssetsPersistenceService svaAssetsService;

    /**
     * Constructor
     */
    public ToBackendImpl()
    {     
        //For Batch Mode.
        _batchMode = false;
        // The list is new and already empty here; results only build up across later
        // ProcessIntraTrn calls.
        _result.clear();
    }


    /**
     * Transfer funds between accounts within the same Bank.
     * Event Sequence:
     * 1 = Single event, or operation in a batch
     * 0 = Start of a batch of events, no further callbacks
     * 2 = End of a batch of events, no further callbacks
     *
     * @param intraTrnArray the intraTrnArray
     * @return the int
     * @throws Exception the exception
     */
    public int ProcessIntraTrn(IntraTrnInfo[] intraTrnArray) throws Exception
    {	
    	String method = "ToBackendImpl.ProcessIntraTrn";
    	long start = System.currentTimeMillis();
		// Registers this method in the thread's performance log context; the returned index pairs
		// startLog with each stopLog on the exit paths below.
		PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
		int uniqueIndex = 1;
		uniqueIndex = PerfLoggerUtil.populatePerfLogContext(
				method, perfLogContext, uniqueIndex, null, null);
		PerfLog.startLog(method, start, uniqueIndex, false);
		
        // Holds the status of the last processed result seen outside batch mode, and stays 0 when
        // there is none. For example, events with sequence 1 and statuses 0 then 5 return 5, so an
        // earlier failure can be masked by a later status.
        int transferRes = 0; //status info.

        //We suggest you check the status independently, but for simplicity,
        //we return the last error status.

        for (int i = 0; i < intraTrnArray.length; i++)
        {
            // Only sequence 1 carries a transfer; 0 and 2 only switch the batch flag, and any
            // other value is just logged.
            if (intraTrnArray[i].eventSequence == 1)
            {
                //Process transfer here, then return IntraTrnRslt
                
                //Have your processing logic here
                //This is sample logic only.
                //Start ----
                IntraTrnRslt resp = processTrans(intraTrnArray[i]);
                // processTrans returns null for the error backend type, and such an event adds
                // nothing to the result list.
                if (resp != null) 
                {
	                if (resp.extraFields == null) 
	                {
	                	// A missing map is replaced by a HashMap so the sample key below can be
	                	// stored and passed on to BPW.
	                	resp.extraFields = new HashMap();
	                }
	
	                //Example of adding any information in extraFields to be saved to BPW.
	                String extraKey_1 = "Any Key name #1";
	                ((HashMap) resp.extraFields).put(extraKey_1, "Some extra Information we need BPW to save");
	
	                //---- END
	
	                //saving the result in the Array list for processing further (result for batch mode)
	                _result.add(resp);
	
	                // Inside a batch the result is still queued for BPW, but the returned status
	                // is left as it was before the batch.
	                if (!_batchMode)
	                {
	                    transferRes = resp.status;
	                }
                }
            }
            else if (intraTrnArray[i].eventSequence == 0)
            {
            	//Start of a batch of events, no further callbacks
                _batchMode = true;
            }
            else if (intraTrnArray[i].eventSequence == 2)
            {
            	//End of a batch of events, no further callbacks
                _batchMode = false;
            }
            //Log each transfer infomation.
            FFSDebug.log("+++ ToBackend.ProcessIntraTrn SrvrTID=" + intraTrnArray[i].srvrTid + ",amount[" + i + "]=" +
                         intraTrnArray[i].amount + ",currency[" + i + "]=" + intraTrnArray[i].curDef + ",duplicate=" +
                         intraTrnArray[i].possibleDuplicate + "," + intraTrnArray[i].dateToPost, 6);
        }

        //Send results back to BPW.
        if (_result.size() > 0)
        {
            // The array includes any results left over from earlier calls whose forwarding failed,
            // because the list is cleared only after success.
            IntraTrnRslt[] tmpRslt = new IntraTrnRslt[_result.size()];
            tmpRslt = (IntraTrnRslt[]) _result.toArray(tmpRslt);

            try
            {
                // All queued results go to BPW in one call; clearing only after it returns keeps
                // failed results queued for the next call.
                BPWExternalProcessor bpw = new BPWExternalProcessor();
                bpw.processIntraTrnRslt(tmpRslt);
                _result.clear();
            }
            catch (Exception e)
            {           	
                // A forwarding failure is logged but not rethrown, so the caller still gets the
                // last status and cannot tell the results were not delivered.
                FFSDebug.log(e, "Banksim ToBackend: Failed calling BPWExternalProcessor", 0);
                PerfLoggerUtil.doPerformanceLogging(method, start, true);  
        		PerfLog.stopLog(method, start, uniqueIndex, true, false);
        		return transferRes;
            }
        }

        // Normal exit, reached when nothing was queued or forwarding succeeded.
        PerfLoggerUtil.doPerformanceLogging(method, start, true);  
		PerfLog.stopLog(method, start, uniqueIndex, true, false);
        return transferRes;
    }

    /**
     * Transfer funds between accounts within the same Bank and return the result immediately.
     *
     * @param intraTrn the intraTrn
     * @return the result
     * @throws Exception the exception
     */
    public IntraTrnRslt ProcessImmediateIntraTrn(IntraTrnInfo intraTrn) throws Exception
    {

        // Unlike ProcessIntraTrn, the result is neither queued nor forwarded to BPW; the caller
        // receives it directly and it is null for the error backend type.
        IntraTrnRslt resp = processTrans(intraTrn);
        FFSDebug.log("+++ ToBackend.ProcessIntraTrnReturnResult SrvrTID=" + intraTrn.srvrTid + ",amount=" + intraTrn.amount +
                         ",currency=" + intraTrn.curDef + ",duplicate=" + intraTrn.possibleDuplicate + ",dateToPost=" +
                         intraTrn.dateToPost, 6);

        return resp;
    }

    //Intrabank transfer backend types
    private final static int TYPE_BANKSIM_TRANSFER = 0;
    /**
     * Values of the "bpw.intra.backend.type" property. processTrans replaces the simulator type
     * with the loop back type when the simulator is not initialized, and any other value falls to
     * the loop back branch.
     */
    private final static int TYPE_LOOP_TRANSFER = 1;
    private final static int TYPE_FILE_TRANSFER = 2;
    private final static int TYPE_ERROR_TRANSFER = 3;

    /**
     * Picks a backend per call and returns its result, or null for the error type. The file type
     * opens and closes its writer within the same call, so no file handle outlives it.
     */
    public IntraTrnRslt processTrans(IntraTrnInfo trans)
    		throws Exception
    {
    	String method = "ToBackendImpl.processTrans";
    	long start = System.currentTimeMillis();
		PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
		int uniqueIndex = 1;
		uniqueIndex = PerfLoggerUtil.populatePerfLogContext(
				method, perfLogContext, uniqueIndex, null, null);
		PerfLog.startLog(method, start, uniqueIndex, false);
			
        IntraTrnRslt resp = null;
        // Status placed in the loop back and file results, which therefore always report 0.
        int status = 0;       
        
        // Fetched on every call because both the initialization check and the simulator route use
        // it.
        BankSimulator bankSimulator = OSGIUtil.getBean(BankSimulator.class);
        
        // -1 marks a blank or unparsable property; the switch then takes the default loop back
        // branch.
        int backendType = -1;
        PrintWriter _fileOut = null;
    	FileWriter fw = null;
    	BufferedWriter bw = null;
        // get the back-end type for transfer sample
        PropertyConfig propertyConfig = (PropertyConfig) FFSRegistry.lookup("PROPERTYCONFIG");
        // An absent property defaults to "0", the bank simulator type.
        String backendTypeStr = propertyConfig.otherProperties.getProperty("bpw.intra.backend.type", String.valueOf(TYPE_BANKSIM_TRANSFER));
        // A blank value skips both the simulator check and file setup, leaving -1 for the default
        // branch.
        if(backendTypeStr == null || backendTypeStr.trim().length() == 0) {
            String err = "No value is provided for Intrabank transfer processing";
            FFSDebug.log(err);
        } else {	        
        	// get backendtype
        	try {
        		// A non-numeric value such as "abc" throws here, is logged, and leaves backendType
        		// at -1.
        		backendType = Integer.parseInt(backendTypeStr);
        	} catch(Throwable t){
        		String err ="Invalid value is provided for Intrabank transfer processing.";
        		FFSDebug.log(err);
        	}
        	// Example: property "0" with an uninitialized simulator becomes type 1 (loop back).
        	// Property "2" is left alone even then, because the file route does not need the
        	// simulator.
        	if(!bankSimulator.initialized() && (backendType == -1 || backendType == TYPE_BANKSIM_TRANSFER)) {
        		String err ="Bank Simulator is not initialized loop back will be used for intrabank transfer processing.";
        		FFSDebug.log(err);
        		backendType = TYPE_LOOP_TRANSFER;
        	}
        	//instantiate the _fileOut if needed.
        	try {
        		// _fileOut was just declared null, so for the file type a new writer chain is
        		// built on every call.
        		if(_fileOut == null){
        			if(backendType == TYPE_FILE_TRANSFER) {        				        				
        				String file = "TransferInfo.dat";
    					fw = new FileWriter(file);  
    					
        				fw.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());
        				bw = new BufferedWriter(fw);      			
        				// Autoflush makes each println reach the BufferedWriter and FileWriter at
        				// once, before the writers are closed in the finally block.
        				_fileOut = new PrintWriter(bw, true);        		        										
						
        			}
        		}	
        	} catch (Throwable t){
    			// An opening failure is only printed. _fileOut then stays null, and the file
    			// branch's println throws NullPointerException, which that branch's handler logs
    			// and rethrows.
    			t.printStackTrace();
    		}
        }       

        // check the back-end type
        switch(backendType) {
        	// resp stays null, which callers treat as no result.
        	case TYPE_ERROR_TRANSFER:
        		// do nothing by design
        		break;
        	
        	// transfer processing by the bank simulator
        	case TYPE_BANKSIM_TRANSFER:
                // Default transfer type passed to the simulator; only a "WALLET_REDEEM" subtype in
                // extraFields switches it to 1.
                int transferType = 16;
                //Start ----
                FFSDebug.log("Banksim ToBackend Start", 6);
                FFSDebug.log("Banksim ToBackend srvrTid:" + trans.srvrTid, 6);
                FFSDebug.log("Banksim ToBackend customerId:" + trans.customerId, 6);
                FFSDebug.log("Banksim ToBackend fromBankId:" + trans.fromBankId, 6);
                FFSDebug.log("Banksim ToBackend fromBranchId:" + trans.fromBranchId, 6);
                FFSDebug.log("Banksim ToBackend acctIdFrom:" + trans.acctIdFrom, 6);
                FFSDebug.log("Banksim ToBackend acctTypeFrom:" + trans.acctTypeFrom, 6);
                FFSDebug.log("Banksim ToBackend amount:" + trans.amount, 6);
                FFSDebug.log("Banksim ToBackend curDef:" + trans.curDef, 6);
                FFSDebug.log("Banksim ToBackend bankId:" + trans.bankId, 6);
                FFSDebug.log("Banksim ToBackend branchId:" + trans.branchId, 6);
                FFSDebug.log("Banksim ToBackend acctIdTo:" + trans.acctIdTo, 6);
                FFSDebug.log("Banksim ToBackend acctTypeTo;" + trans.acctTypeTo, 6);
                FFSDebug.log("Banksim ToBackend dateToPost:" + trans.dateToPost, 6);                
                FFSDebug.log("Banksim ToBackend End", 6);
                                
                // Must run before the simulator call, since it may fill a zero amount or toAmount
                // with an FX-converted value.
                lockInAmount(trans); 
                
        		// Non-map extraFields, an empty map or a missing key all keep the default type.
        		// processImmediateBillPayment puts "WALLET_REDEEM" here for the credit leg of a
        		// redeem.
        		if(trans.extraFields != null) {
        			if(trans.extraFields instanceof Map) {
        				Map map = (Map)trans.extraFields;
        				if(map != null && !map.isEmpty()) {
        					if(map.containsKey("PaymentSubType")) {
        						String pmtType = (String)map.get("PaymentSubType");
        						if("WALLET_REDEEM".equalsIgnoreCase(pmtType)) {
        							transferType = 1;
        						}
        					}
        						
        				}
        			}
        		}
            	// The simulator builds the result; the amounts copied next reflect any value set
            	// by lockInAmount.
            	resp = bankSimulator.processTrans(trans,transferType);
            	resp.setFromAmount(trans.amount);
            	resp.setToAmount(trans.toAmount);
        		//Below parameters needs to be updated for Success Scenario
        		//status,fromHoldID, fromTranID, toHoldID, toTranID, toPmtStatusCode,icsStatus, pmtStatusCode, ocsStatus
                
        		break;
        	
        	// transfer processing by loop back, also used for any unknown type
        	case TYPE_LOOP_TRANSFER:
        	// Also catches -1 and any unrecognized value, so an unset or bad property still yields
        	// a success result.
        	default:
        		//Below parameters needs to be updated for Success Scenario
        		//status,fromHoldID, fromTranID, toHoldID, toTranID, toPmtStatusCode,icsStatus, pmtStatusCode, ocsStatus
                resp = new IntraTrnRslt(trans.srvrTid, status, trans.eventSequence, trans.batchKey);
                break;

        	// transfer processing by writing transfer info to file
        	case TYPE_FILE_TRANSFER:
        		try{
        			       			        			        			    			
        			//Create a String object to record the transfer info
        			StringBuffer content = new StringBuffer();        			    			

        			// Fields are written in a fixed order; a null field leaves its value blank,
        			// e.g. "customerId=, ", so every line has the same keys.
        			content.append("srvrTId=").append(trans.srvrTid).append(", ");

        			if (trans.customerId != null)
        				content.append("customerId=").append(trans.customerId).append(", ");
        			else
        				content.append("customerId=").append(", ");

     				if (trans.amount != null)
        				content.append("amount=").append(trans.amount).append(", ");
     				else
     					content.append("amount=").append(", ");     					

                    if (trans.curDef != null)
                    	content.append("amountCurrency=").append(trans.curDef).append(", ");
                    else
                    	content.append("amountCurrency=").append(", ");     				

                    if (trans.acctIdFrom != null)
                    	content.append("accountFromNum=").append(trans.acctIdFrom).append(", ");
                    else
                    	content.append("accountFromNum=").append(", ");  

                    if (trans.acctTypeFrom != null)
                    	content.append("accountFromType=").append(trans.acctTypeFrom).append(", ");
                    else
                    	content.append("accountFromType=").append(", ");   

                    if (trans.fromBankId != null)
                    	content.append("bankFromRtn=").append(trans.fromBankId).append(", ");
                    else
                    	content.append("bankFromRtn=").append(", "); 

                    if (trans.bankId != null)
                    	content.append("bankToRtn=").append(trans.bankId).append(", ");
                    else
                    	content.append("bankToRtn=").append(", ");                    

                    if (trans.acctIdTo != null)
                    	content.append("accountToNum=").append(trans.acctIdTo).append(", ");
                    else
                    	content.append("accountToNum=").append(", ");      

                    if (trans.acctTypeTo != null)
                    	content.append("accountToType=").append(trans.acctTypeTo).append(", ");
                    else
                    	content.append("accountToType=").append(", ");       					
             		
    				if (trans.logId != null)
    					content.append("logId=").append(trans.logId).append(", ");
    				else
    					content.append("logId=").append(", ");        		
    				
    				if (trans.submittedBy != null)
    					content.append("submittedBy=").append(trans.submittedBy).append(", ");
    				else
    					content.append("submittedBy=").append(", ");       					
        			
        			//write the transfer info to file; PrintWriter keeps write errors to itself
        			_fileOut.println(content.toString());
        			// PrintWriter never throws on write, so checkError is the only way to detect a
        			// failed write and turn it into an exception.
        			if (_fileOut.checkError())
        				throw new IOException("Failed writing the transfer to TransferInfo.dat");
        			
        			//Below parameters needs to be updated for Success Scenario
            		//status,fromHoldID, fromTranID, toHoldID, toTranID, toPmtStatusCode,icsStatus, pmtStatusCode, ocsStatus
                    resp = new IntraTrnRslt(trans.srvrTid, status, trans.eventSequence, trans.batchKey);

        		}
        		catch (Throwable t){
        			// The performance log is closed before rethrowing; the finally block still
        			// closes the writers.
        			t.printStackTrace();
        			PerfLoggerUtil.doPerformanceLogging(method, start, true);
        			PerfLog.stopLog(method, start, uniqueIndex, true, false);
        			throw t;
        		}
				finally {
	        		// Closes outermost first; each close is wrapped separately so a failure in one
	        		// does not stop the others.
	        		if (null != _fileOut) {
	        			try { _fileOut.close(); } catch (Exception e1) { /*Ignore Me*/ }
	        		}
	        		if (null != bw) {
	        			try { bw.close(); } catch (Exception e2) { /*Ignore Me*/ }
	        		}
	        		if (null != fw) {
	        			try { fw.close(); } catch (Exception e3) { /*Ignore Me*/ }
	        		}        		        								
				}           		
        		break;	 
        }            
        
        // Shared exit for every branch except a failed file write.
        PerfLoggerUtil.doPerformanceLogging(method, start, true);  
        PerfLog.stopLog(method, start, uniqueIndex, true, false);
        return resp;
    }

    /**
     * Applies only when toAmount is non-null, and fills whichever side is zero according to
     * userAssignedAmount. The transfer is changed in place, so callers see the converted amount
     * afterwards.
     */
    private void lockInAmount(IntraTrnInfo transferInfo) {
    	// This is a sample implementation of FX Lock-In concept.
    	// If given transfer use case is not FXlock-In scenario only call return from the method
    	if(transferInfo.toAmount == null)
    		return;
    	
		// submittedBy is used as the customer ID for the FX lookup and must parse as an int there.
		String customerID = transferInfo.getSubmittedBy();

        // Zero is recognized only as the exact strings "0.0" or "0.00"; "0" or "0.000" would not
        // trigger a lookup. Example: amount "0.00", toAmount "100.00", TO assigned gives amount =
        // 100.00 converted from the target currency into curDef.
        if ((transferInfo.amount.equals("0.0") || transferInfo.amount.equals("0.00")) &&
    			(transferInfo.userAssignedAmount == UserAssignedAmount.TO)) {  // target amount assigned
    		// The base is the target amount in toAmtCurrency and the result is in curDef, the
    		// reverse of the FROM case below.
    		transferInfo.amount = getLockedInAmount (customerID, transferInfo.toAmount, transferInfo.toAmtCurrency, transferInfo.curDef);
    	} else if(transferInfo.toAmount.equals("0.00") &&
    				(transferInfo.userAssignedAmount == UserAssignedAmount.FROM)){  // to amount is not assigned
    		transferInfo.toAmount = getLockedInAmount (customerID, transferInfo.amount, transferInfo.curDef, transferInfo.toAmtCurrency);
    	}
	}
    
	/**
	 * Returns base amount times the rate's buy price, scaled to the target currency's decimals. It
	 * returns "0" when no rate is found or the FX service throws FXException. Example: base
	 * "10.00" at rate 1.2345 gives 12.345000, and at 2 decimals HALF_DOWN this becomes "12.34".
	 */
	private String getLockedInAmount(String customerID, String baseAmount, String baseCurrency, String targetCurrency) {
		// call FX component to find locked in amount
    	BigDecimal lockedInAmount = new BigDecimal(0);
		try {
			ForeignExchangeService fxService = OSGIUtil.getBean(ForeignExchangeService.class);
			BigDecimal baseAmountVal = new BigDecimal(baseAmount);
			HashMap extra = new HashMap();
			// A non-numeric customer ID throws NumberFormatException here, which the FXException
			// handler does not catch, so it reaches the caller.
			FXRate rate = fxService.getFXRate(Integer.parseInt(customerID), baseCurrency, targetCurrency, 4, customerID, extra);
			if(rate != null) {
				lockedInAmount = baseAmountVal.multiply(rate.getBuyPrice().getAmountValue());
				
				// Setting the final amount with right number of decimals.
				try {
					// If the decimal count cannot be found, the unscaled product is kept, e.g.
					// "12.345000" instead of "12.34".
					int numDecimals = FXUtil.getNumDecimals(targetCurrency, extra);
					lockedInAmount = lockedInAmount.setScale(numDecimals, BigDecimal.ROUND_HALF_DOWN);
				} catch(FXException e) {
					DebugLog.log(Level.WARNING, "Unable to get FX rate: " + e);
				}
			} else {
				DebugLog.log(Level.WARNING, "FX rate not availaible for " + baseCurrency + " to " + targetCurrency);
			}
		} catch(FXException e) {
			DebugLog.log(Level.WARNING, "Unable to get FX rate: " + e);
		}
		return lockedInAmount.toString();
	}


	/**
     * Process ExtTrn
     *
     * @param extTrnArray the extTrnArray
     * @return the int
     * @throws Exception the exception
     */
	@Override
	public int processExtTrn(TransferInfo[] extTrnArray) throws Exception {
		
		String method = "ToBackendImpl.processExtTrn";
    	long start = System.currentTimeMillis();
		PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();
		int uniqueIndex = 1;
		uniqueIndex = PerfLoggerUtil.populatePerfLogContext(
				method, perfLogContext, uniqueIndex, null, null);
		PerfLog.startLog(method, start, uniqueIndex, false);
		
        // Never changed, so this method always returns 0; per-transfer outcomes travel in the
        // array itself.
        int transferRes = 0; //status info.

        for (int i = 0; i < extTrnArray.length; i++)
        {
            // Only event ID "1" is processed; other entries are forwarded to BPW untouched.
            if (extTrnArray[i].getEventId().equals("1"))
            {
                //Process transfer here, then return TransferBackendlRslt
            	try
				{
            		processExtTrnBackend(extTrnArray[i]);
            		// A status code other than 0 means simulateError marked it failed, and the
            		// "BACKENDFAILED" status it set is kept.
            		if (extTrnArray[i].getStatusCode() == 0)
            			extTrnArray[i].setPrcStatus("POSTEDON");
				}
				catch(Exception e)
				{
					// One failing transfer is logged and the loop continues with the rest.
					FFSDebug.log(e, "Banksim ToBackend: Failed calling BPWExternalProcessor", 0);
				}
            }
        }

        // Send results back to BPW. - Processxternal transfer Result
        try
        {
            // The whole array goes to BPW in one call. Unlike ProcessIntraTrn, a failure here is
            // rethrown to the caller.
            BPWExternalProcessor bpwExtProcessor = new BPWExternalProcessor();
            bpwExtProcessor.processTransferBackendlRslt(extTrnArray);
        }
        catch (Exception e)
        {
            FFSDebug.log(e, "Error in updating external transfer results to BPW", 0);
            PerfLoggerUtil.doPerformanceLogging(method, start, true);
            PerfLog.stopLog(method, start, uniqueIndex, true, false);
            throw e;
        }
        
        PerfLoggerUtil.doPerformanceLogging(method, start, true);
        PerfLog.stopLog(method, start, uniqueIndex, true, false);
        return transferRes;
	}

	/**
	 * @param extTrnInfo
	 * This method will call respected backend and get back the status
	 */
	private void processExtTrnBackend(TransferInfo extTrnInfo)
	{
		//Sample Logic to Backend
		//Add and invoke your Backend Logic here
		extTrnInfo.setStatusCode(0);
		// Every transfer starts with status 0; only a non-null memo can turn it into a failure.
		String memo = extTrnInfo.getMemo();
		
		if(memo != null) 
		{
			simulateError(extTrnInfo);
		}
	}
	
	/**
	 * Matches the memo ignoring case: "OCB NO FUNDS" or "OCB ERROR" mark the transfer
	 * "BACKENDFAILED" with code 99. Any other memo leaves code 0, so it is posted.
	 */
	private void simulateError(TransferInfo extTrnInfo) 
	{
		String OCB_ERR_ACC_NO_FUNDS = "OCB NO FUNDS";
		String OCB_ERR = "OCB ERROR";
		if(extTrnInfo.getMemo() != null)
		{
			String memo = extTrnInfo.getMemo();
			if(OCB_ERR_ACC_NO_FUNDS.equalsIgnoreCase(memo))
			{				
				extTrnInfo.setPrcStatus("BACKENDFAILED");
				extTrnInfo.setStatusCode(99);
			}
			else if(OCB_ERR.equalsIgnoreCase(memo))
			{				
				extTrnInfo.setPrcStatus("BACKENDFAILED");
				extTrnInfo.setStatusCode(99);
			}
		}		
	
	}
	
    /**
     * Immediate Bill payment method
     *
     * @param pmtInfo  the pmtinfo
     * @param extraMap : custom additional info
     * @return the pmttrnrslt , sample logic is to call IntraTransfer
     * @throws Exception the exception
     */
	public PmtTrnRslt processImmediateBillPayment(PmtInfo pmtInfo, HashMap<String, Object> extraMap) throws Exception
	{		
		// An unrecognized subtype returns this fresh result without contacting any backend.
		PmtTrnRslt pmtTrnRslt = new PmtTrnRslt();
		if("WALLET".equalsIgnoreCase(pmtInfo.getPaymentSubType())) {
			// Wallet-to-wallet payment with no bank leg.
			pmtTrnRslt = transferToWallet(pmtInfo, extraMap);			
		} else if("WALLET_TOPUP".equalsIgnoreCase(pmtInfo.getPaymentSubType())) {
			pmtTrnRslt = topUpWallet(pmtInfo, extraMap);
			// The bank debit is posted only after the wallet top-up reports status 0.
			if( pmtTrnRslt.getStatusCode() == 0) {
		        IntraTrnInfo intraTrn = new IntraTrnInfo();
                intraTrn.acctIdFrom = pmtInfo.getAcctDebitID();
                intraTrn.accountFromCountryCode =  pmtInfo.getAcctDebitCountryCode();
                // Fixed target account ID for the debit leg; the simulator receives it as the
                // destination account.
                intraTrn.acctIdTo = "Wallet_TOPUP";
                intraTrn.acctTypeFrom = pmtInfo.AcctDebitType;
                intraTrn.amount = pmtInfo.getAmt();
                intraTrn.bankId = pmtInfo.BankID;
                intraTrn.customerId = pmtInfo.CustomerID;
                intraTrn.curDef = pmtInfo.CurDef;
                intraTrn.dateToPost = pmtInfo.dateToPost;
                // The same map object is shared with pmtInfo, so the Memo entry added below also
                // appears in pmtInfo.extraFields.
                intraTrn.extraFields = pmtInfo.extraFields;
                Object extra = null;
                if(intraTrn.extraFields != null)
                	extra = intraTrn.extraFields;
                else {
                	extra = new HashMap();
                	intraTrn.extraFields = extra;
                }
                // Always true after the block above; the map check below still skips a non-map
                // object.
                if(intraTrn.extraFields != null) {
                	extra = intraTrn.extraFields;
                	String memo = null;
                	if(extra instanceof Map) {
                		Map extraFieldsMap =(Map)extra;
                		memo = pmtInfo.getMemo();
                		if(memo == null || memo.trim().length() == 0)
                			memo = "Topup to Wallet Account";
                		// Supplies a default memo when the payment has none or only whitespace.
                		extraFieldsMap.put("Memo", memo);
                		
                	}
                }
                intraTrn.fiId = pmtInfo.FIID;
                intraTrn.recSrvrTid = pmtInfo.RecSrvrTID;
                intraTrn.srvrTid = pmtInfo.SrvrTID;
                intraTrn.status = pmtInfo.Status;
                intraTrn.statusMsg = pmtInfo.statusMsg;
                intraTrn.submittedBy = pmtInfo.submittedBy;
                intraTrn.setChannelGroupId(pmtInfo.getChannelGroupId());
                intraTrn.setChannelId(pmtInfo.getChannelId());
                // Marks the leg as a single event, matching what ProcessIntraTrn would process.
                intraTrn.eventSequence = 1;
                IntraTrnRslt debit = this.ProcessImmediateIntraTrn(intraTrn);
                // A failed bank-side debit fails the payment with the debit's status.
                if (debit != null && debit.status != 0) {
                	pmtTrnRslt.status = debit.status;
                	pmtTrnRslt.setStatusCode(debit.status);
                	pmtTrnRslt.setStatusMsg(debit.getStatusMsg());
                }
		    }
		} else if("WALLET_REDEEM".equalsIgnoreCase(pmtInfo.getPaymentSubType())) {
			// The bank credit leg is posted only when the redeem succeeded; the result keeps the
			// redeem's own status unless the credit leg fails.
			pmtTrnRslt = redeemFromWallet(pmtInfo, extraMap);
			try {
				// A missing payee or route info throws NullPointerException, which the handler
				// below prints and rethrows.
				PayeeInfo redeemPayeeInfo = pmtInfo.getPayeeInfo();
				PayeeRouteInfo payeeRouteInfo = redeemPayeeInfo.getPayeeRouteInfo();
		        IntraTrnInfo intraTrn = new IntraTrnInfo();
		        intraTrn.acctIdFrom = payeeRouteInfo.AcctID;
		        intraTrn.acctIdTo = payeeRouteInfo.AcctType;
		        intraTrn.accountFromCountryCode =  payeeRouteInfo.CurrencyCode;
		        intraTrn.acctIdTo = payeeRouteInfo.AcctID;
		        intraTrn.acctTypeTo = payeeRouteInfo.AcctType;
		        intraTrn.amount = pmtInfo.getAmt();
		        intraTrn.bankId = payeeRouteInfo.BankID;
		        intraTrn.customerId = pmtInfo.CustomerID;
		        intraTrn.curDef = pmtInfo.CurDef;
		        intraTrn.dateToPost = pmtInfo.dateToPost;
		        intraTrn.extraFields = pmtInfo.extraFields;
		        Object extra = null;
		        if(intraTrn.extraFields != null)
		        	extra = intraTrn.extraFields;
		        else {
		        	extra = new HashMap();
		        	intraTrn.extraFields = extra;
		        }
		        String memo = null;
		        if(extra instanceof Map) {
		        	Map extraFieldsMap =(Map)extra;
		        	memo = pmtInfo.getMemo();
		        	if(memo == null || memo.trim().length() == 0)
		        		memo = "Redeem to Wallet Account";
		        	extraFieldsMap.put("Memo", memo);
		        	// Makes processTrans pass transfer type 1 to the simulator for this credit
		        	// leg.
		        	extraFieldsMap.put("PaymentSubType", "WALLET_REDEEM");
		        }

		        intraTrn.fiId = pmtInfo.FIID;
		        intraTrn.recSrvrTid = pmtInfo.RecSrvrTID;
		        intraTrn.srvrTid = pmtInfo.SrvrTID;
		        intraTrn.status = pmtInfo.Status;
		        intraTrn.statusMsg = pmtInfo.statusMsg;

		        intraTrn.submittedBy = pmtInfo.submittedBy;
		        intraTrn.setChannelGroupId(pmtInfo.getChannelGroupId());
		        intraTrn.setChannelId(pmtInfo.getChannelId());
		        intraTrn.eventSequence = 1;
		        // The credit leg is skipped when the redeem failed, so the redeem's error status
		        // is returned as-is.
		        if (pmtTrnRslt.getStatusCode() == 0) {
		        	IntraTrnRslt credit = this.ProcessImmediateIntraTrn(intraTrn);
		        	if (credit != null && credit.status != 0) {
		        		pmtTrnRslt.status = credit.status;
		        		pmtTrnRslt.setStatusCode(credit.status);
		        		pmtTrnRslt.setStatusMsg(credit.getStatusMsg());
		        	}
		        }
			} 
			catch (Exception e)
			{
				// Printed and rethrown, so the caller receives the original exception.
				e.printStackTrace();
				throw e;
			}
			
			// Only the redeem branch clears extraFields on both the result and the request before
			// returning.
			pmtTrnRslt.extraFields = null;
			pmtInfo.extraFields = null;
		}
		
		
		return pmtTrnRslt;
	}
	
    /**
     * Process scheduled bill payments
     *
     * @param pmtinfo  the paymentInfo
     * @param extraMap : custom additional info
     * @throws Exception the exception
     */
	public void processScheduledBillPayments(PmtInfo[] pmtinfo, HashMap<String, Object> extraMap) throws Exception
	{
		String currentMethod = "ToBackendImpl.processScheduledBillPayments";
		FFSDebug.log(currentMethod + " starts6");
		// Each payment is processed as an immediate one; all results go to BPW in one call.
		PmtTrnRslt[] results = new PmtTrnRslt[pmtinfo.length];
		for (int i = 0; i < pmtinfo.length; i++) {
			// An exception from any payment stops the loop, and no result in the batch reaches
			// BPW.
			results[i] = processImmediateBillPayment(pmtinfo[i], extraMap);
			// Copied from the request so BPW can match each result to its payment.
			results[i].srvrTid = pmtinfo[i].SrvrTID;
			results[i].customerID = pmtinfo[i].CustomerID;
		}
		// An empty input makes no BPW call.
		if (results.length > 0)
			new BPWExternalProcessor().processPmtTrnRslt(results);
	}

	/**
	 * Finds the sender's wallet by customer ID and the receiver's by the payee's ReceiverId phone
	 * number. It moves the amount in the "Primary" asset, whose name is null if no such asset
	 * exists.
	 */
	public PmtTrnRslt transferToWallet(PmtInfo pmtInfo, HashMap<String, Object> extraMap) throws Exception {
		PmtTrnRslt pmtTrnRslt = new PmtTrnRslt();
		SecureUser secureUser = new SecureUser();
		pmtInfo.getAcctDebitID();
		// A non-numeric customer ID throws NumberFormatException to the caller before any lookup.
		int customerId = Integer.parseInt(pmtInfo.getCustomerID());
		if(walletAccountService == null)
			walletAccountService = OSGIUtil.getBean(WalletAccountService.class);
			
		if(svaAssetsService == null)
			svaAssetsService = OSGIUtil.getBean(SVAAssetsPersistenceService.class);
		AssetAccount walletAccount = walletAccountService.getWalletAccountById(secureUser, customerId,extraMap);
		PayeeInfo payeeInfo = pmtInfo.getPayeeInfo();
		String recieverPhoneNumber = null;
		if(payeeInfo != null) 
			recieverPhoneNumber =  payeeInfo.ReceiverId;	
		// With no payee info the lookup runs with a null phone number.
		AssetAccount walletReceiverAccount = walletAccountService.getWalletAccountByPhoneNumber(secureUser, recieverPhoneNumber,extraMap);
		StoredValueAsset svaAsset = svaAssetsService.getSVAAssetByType(secureUser, "Primary", extraMap);
		String assetName = null;
		if(svaAsset != null)
			assetName = svaAsset.getName();
		
		// Both wallets must exist; otherwise status 2000 "Backend Error" is returned without a
		// transfer.
		if(walletAccount != null && walletReceiverAccount != null ) {
			Transfer transfer = new Transfer();
			transfer.setAmount(pmtInfo.getAmount());
			transfer.setCurrency(assetName);
			String memo = pmtInfo.getMemo(); 
    		if(memo == null || memo.trim().length() == 0)
    			memo = "Wallet Transfer";
			transfer.setDescription(memo);		
			transfer.setFromNumber(walletAccount.getPhoneNumber());
			transfer.setToNumber(walletReceiverAccount.getPhoneNumber());
			// Wallet-to-wallet transfers carry no fee, unlike top-up and redeem, which read one
			// from extraFields.
			transfer.setTransactionFees(0);
			try {
				// Only WalletException is mapped to a status. Its mapped key must be numeric, and
				// any other exception reaches the caller.
				transfer = walletAccountService.walletTransfer(secureUser, transfer, extraMap);
			}
			catch (WalletException e) {
				logger.error(" Response Code - " + e.getResponseCode() +  "error message" + e.getMessage(), e);
				KeyValue keyValue = SVAStatusMapper.getErrorCode(e);
				int code = Integer.parseInt(keyValue.getKey());
				pmtTrnRslt.status = code;
				pmtTrnRslt.setStatusCode(code);
				pmtTrnRslt.setStatusMsg(keyValue.getValue());
			}			
		}
		else {
			if(walletAccount == null)
				logger.error("No Wallet Account exist for customer - " + customerId);
			if(walletReceiverAccount == null)
				logger.error("No Wallet Account exist for receiver phone - " + recieverPhoneNumber);
			pmtTrnRslt.status = 2000;
			pmtTrnRslt.setStatusCode(2000);
			pmtTrnRslt.setStatusMsg("Backend Error");
		}
		return pmtTrnRslt;
	}
	
	/**
	 * Credits the customer's wallet from the debit account, adding a fee from extraFields and a
	 * loyalty reward on success.
	 */
	public PmtTrnRslt topUpWallet(PmtInfo pmtInfo, HashMap<String, Object> extraMap) throws Exception {
		PmtTrnRslt pmtTrnRslt = new PmtTrnRslt();
		SecureUser secureUser = new SecureUser();
		String debitAccount =  pmtInfo.getAcctDebitID();
		int customerId = Integer.parseInt(pmtInfo.getCustomerID());
		if(walletAccountService == null)
			walletAccountService = OSGIUtil.getBean(WalletAccountService.class);
		
		if(walletConfigSettings == null)
			walletConfigSettings = OSGIUtil.getBean(StoreValueAccountConfigService.class);
		
		if(svaAssetsService == null)
			svaAssetsService = OSGIUtil.getBean(SVAAssetsPersistenceService.class);
		
		AssetAccount walletAccount = walletAccountService.getWalletAccountById(secureUser, customerId,extraMap);
		StoredValueAsset svaAsset = svaAssetsService.getSVAAssetByType(secureUser, "Primary", extraMap);
		String assetName = null;
		if(svaAsset != null)
			assetName = svaAsset.getName();
		if(walletAccount != null) {
			Map<String,String> configMap = walletConfigSettings.getProperties();
			String adminKey = configMap.get("ocb.wallet.multichain.node.apikey");
			 
			Transfer transfer = new Transfer();
			transfer.setAmount(pmtInfo.getAmount());
			transfer.setCurrency(assetName);
			
			String memo = pmtInfo.getMemo();   
    		if(memo == null || memo.trim().length() == 0)
    			memo = "Wallet Topup Transfer from Account - "+debitAccount;
			transfer.setDescription(memo);						
			transfer.setToNumber(walletAccount.getPhoneNumber());
			
			//Get transaction fees
			double transactionFees = getTransactionFees(pmtInfo);
			
			transfer.setTransactionFees(transactionFees);
			try{
				// If wallet services are not set up, no transfer is made and the fresh result is
				// returned with no error set. The caller then goes on to post the bank debit.
				if(walletAccountService.isWalletServicesSetup()) {
					// The transfer returned by the service, not the request, feeds the loyalty
					// calculation.
					transfer = walletAccountService.walletTopupTransfer(secureUser, transfer, extraMap);
					
					//Reward loyalty points for wallet topup, as we are not using complete loyalty features, need to access it separately 
					rewardLoyaltyForTopup(secureUser, transfer, walletAccount, extraMap);
				}
				
			}catch(WalletException e) {
				logger.error(" Response Code - " + e.getResponseCode() +  "error message" + e.getMessage(), e);
				KeyValue keyValue = SVAStatusMapper.getErrorCode(e);
				int code = Integer.parseInt(keyValue.getKey());
				pmtTrnRslt.status = code;
				pmtTrnRslt.setStatusCode(code);
				pmtTrnRslt.setStatusMsg(keyValue.getValue());				
			}
		}
		else {
			if(walletAccount == null)
				logger.error("No Wallet Account exist for customer - " + customerId);
			pmtTrnRslt.status = 2000;
			pmtTrnRslt.setStatusCode(2000);
			pmtTrnRslt.setStatusMsg("Backend Error");
		}
		return pmtTrnRslt;
	}
	
	/**
	 * Debits the customer's wallet for a redeem; the matching bank credit is posted by
	 * processImmediateBillPayment.
	 */
	public PmtTrnRslt redeemFromWallet(PmtInfo pmtInfo, HashMap<String, Object> extraMap) throws Exception {
		PmtTrnRslt pmtTrnRslt = new PmtTrnRslt();
		SecureUser secureUser = new SecureUser();
		pmtInfo.getAcctDebitID();
		int customerId = Integer.parseInt(pmtInfo.getCustomerID());
		if(walletAccountService == null)
			walletAccountService = OSGIUtil.getBean(WalletAccountService.class);
		
		if(walletConfigSettings == null)
			walletConfigSettings = OSGIUtil.getBean(StoreValueAccountConfigService.class);
		
		if(svaAssetsService == null)
			svaAssetsService = OSGIUtil.getBean(SVAAssetsPersistenceService.class);
		
		AssetAccount walletAccount = walletAccountService.getWalletAccountById(secureUser, customerId,extraMap);
		// This separate SecureUser is used for the asset lookup and the redeem call, while the
		// wallet lookup above uses secureUser.
		SecureUser sUser = new SecureUser();
		StoredValueAsset svaAsset = svaAssetsService.getSVAAssetByType(sUser, "Primary", extraMap);
		String assetName = null;
		if(svaAsset != null)
			assetName = svaAsset.getName();
		if(walletAccount != null) {
			Map<String,String> configMap = walletConfigSettings.getProperties();
			String adminKey = configMap.get("ocb.wallet.multichain.node.apikey");
			 
			Transfer transfer = new Transfer();
			transfer.setAmount(pmtInfo.getAmount());
			transfer.setCurrency(assetName);
			String memo = pmtInfo.getMemo();   
    		if(memo == null || memo.trim().length() == 0)
    			memo = "Wallet Redeem to Account - " + pmtInfo.getPayAcct();
			transfer.setDescription(memo);			
			// Only the sender is set, since a redeem moves value out of the wallet.
			transfer.setFromNumber(walletAccount.getPhoneNumber());
			//Get transaction fees
			double transactionFees = getTransactionFees(pmtInfo);
			
			transfer.setTransactionFees(transactionFees);
			
			try{
				// As with top-up, an unavailable wallet service leaves the result without an
				// error, so the credit leg is still posted.
				if(walletAccountService.isWalletServicesSetup()) {
					transfer = walletAccountService.walletRedeemTransfer(sUser, transfer, extraMap);
				}
			}catch(WalletException e) {
				logger.error(" Response Code - " + e.getResponseCode() +  "error message" + e.getMessage(), e);
				KeyValue keyValue = SVAStatusMapper.getErrorCode(e);
				int code = Integer.parseInt(keyValue.getKey());
				pmtTrnRslt.status = code;
				pmtTrnRslt.setStatusCode(code);
				pmtTrnRslt.setStatusMsg(keyValue.getValue());				
			}
		}
		else {
			if(walletAccount == null)
				logger.error("No Wallet Account exist for customer - " + customerId);
			pmtTrnRslt.status = 2000;
			pmtTrnRslt.setStatusCode(2000);
			pmtTrnRslt.setStatusMsg("Backend Error");
		}
		return pmtTrnRslt;
	}
	
	/**
	 * Returns 0 unless extraFields is a map holding a BigDecimal under "TRANSACTION_FEES". The
	 * value is rounded to 2 decimals HALF_DOWN: 1.255 becomes 1.25 and 1.256 becomes 1.26, while
	 * an Integer or String fee is ignored.
	 */
	private double getTransactionFees(PmtInfo pmtInfo) {
		double transactionFees = 0;
	     if(pmtInfo.extraFields != null) {
	        if(pmtInfo.extraFields instanceof Map) {
	        	Map extraFields = (Map)pmtInfo.extraFields;
	        	if(extraFields != null && !extraFields.isEmpty()) {
	        		if(extraFields.containsKey("TRANSACTION_FEES")) {
	        			Object fee = extraFields.get("TRANSACTION_FEES");
	        			if(fee != null && fee instanceof BigDecimal) {
	        				transactionFees = ((BigDecimal)fee).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
	        			}
	        		}
	        	}
	        }
	     }
		return transactionFees;
	}
	
	/**
	 * Awards 5% of amounts strictly above 20, rounded to the nearest point. For example, 50 gives
	 * 2.5, which rounds to 3 points, 25 gives 1, and exactly 20 gives nothing.
	 */
	private void rewardLoyaltyForTopup(SecureUser sUser, Transfer transfer, AssetAccount walletAccount, Map<String,Object> extra) {
       if(transfer.getAmount() > 20) {
    	   double loyaltyDouble = transfer.getAmount() * 0.05;
    	   int loyaltyPoints = (int)Math.round(loyaltyDouble);
    	   if(loyaltyPoints > 0)  {
    		   if(svaAccount == null)
    			   svaAccount = OSGIUtil.getBean(SVAAccount.class);
    		   Loyalty loyalty = new Loyalty();
    		   loyalty.setIssueQty(new BigDecimal(loyaltyPoints));
    		   loyalty.setMemo("Loyalty received for Wallet Topup");
    		   loyalty.setTransactionType("LOYALTY_REWARD");
    		   // The wallet account's ID, narrowed to int, identifies who receives the points.
    		   loyalty.setId(walletAccount.getId().intValue());
    		   try {
    			   svaAccount.rewardLoyaltyPoints(sUser, loyalty, extra);
    		   }
    		   catch (SocialPaymentException e) {
    			   // A reward failure is logged only, so the top-up it follows still counts as
    			   // successful.
    			   logger.error(e.getMessage(), e);
    		   }    		   
    	   }
		   
       }
	}

}
