package com.galtezo.ffs.bpw.custimpl.transfers;

import com.galtezo.ffs.bpw.interfaces.TransferCalloutHandlerBase;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.interfaces.FFSException;
import com.galtezo.ffs.util.FFSDebug;

/**
 * The transfer callout handler allows implementers to make implementation
 * specific customizations to handle transfer requests. For example, 
 * to provide custom logging, invalidation of returned cached items, 
 * releasing of previously locked resources such as searching locks,
 * notifying people of critical failures, or other transfer processing 
 * dependent custom actions.
 * These should be in the form of calls and callbacks to internal functions, and ideally
 * should not function for the purpose of implementing business logic.
 * 
 * @exclude
 * */

public class TransferCalloutHandlerImpl extends TransferCalloutHandlerBase
{
	//Implementers should note that any resources created in the start()
	//function should be released in the stop() function. Also, note that
	//implementers are responsible for the releasing the resources in 
	//the begin(), end(), and failure() callbacks.
	public void start()
	{
		String curMethodName = "TransferCalloutHandler.start: ";
		FFSDebug.log(curMethodName, "start", 6);
		
		//typical resources that can be allocated here include,
		//			enabling of a debug logging facilities
		//          allocation of cache resources
		//			retrieving and enabling of triggers, log callbacks, 
		//			connection pool retrieval
		
		FFSDebug.log(curMethodName, "end", 6);
	}
	
	public void stop()
	{
		String curMethodName = "TransferCalloutHandler.stop: ";
		FFSDebug.log(curMethodName, "start", 6);
		
		//typical resources that can be released here include,
		//			disabling of a debug logging facilities
		//          release of cache resources
		//			disabling of triggers, log callbacks, 
		//			connection pool disabling
		
		FFSDebug.log(curMethodName, "end", 6);
	}
	
	//Each call to begin() should prompt the caller to
	//subsequently call end() or failure()
	public void begin(TransferInfo ti, String caller) throws FFSException
	{
		String curMethodName = "TransferCalloutHandler.begin: ";
		FFSDebug.log(curMethodName, "(caller ", caller , ") start", 6);
		
		// ti must not be null, because getAction is called on it directly.
		FFSDebug.log("Ready to execute ",ti.getAction(),
					" for SrvrTId " ,ti.getSrvrTId(),
					6);
		//it is legal for this function to either 
		//normally complete, or throw an FFSException.
		
		FFSDebug.log(curMethodName, "(caller ", caller , ") end", 6);
	}
	
	
	/**
	 * Counterpart of begin for a transfer that completed. Each begin is followed by either this
	 * call or failure, never both.
	 */
	public void end(TransferInfo ti, String caller)
	{
		String curMethodName = "TransferCalloutHandler.end: ";
		FFSDebug.log(curMethodName, "(caller ", caller , ") start", 6);
		
		FFSDebug.log("Completed ",ti.getAction(),
					" for SrvrTId " ,ti.getSrvrTId(),
					6);
		
		FFSDebug.log(curMethodName, "(caller ", caller , ") end", 6);
	}
	
	/**
	 * Counterpart of begin for a transfer that could not complete. Resources taken in begin must
	 * also be released here.
	 */
	public void failure(TransferInfo ti, String caller)
	{
		String curMethodName = "TransferCalloutHandler.failure: ";
		FFSDebug.log(curMethodName, "(caller ", caller , ") start", 6);
		
		FFSDebug.log("Unable to complete ",ti.getAction(),
					" for SrvrTId " ,ti.getSrvrTId(),
					6);
		
		FFSDebug.log(curMethodName, "(caller ", caller , ") end", 6);
	}
	
}
