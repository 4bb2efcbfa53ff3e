package com.galtezo.ffs.bpw.custimpl.transfers;

import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.TransferFundsProcessing;
import com.galtezo.ffs.bpw.custimpl.util.BPWCustImplUtils;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.interfaces.ValueInfo;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.ffs.util.FFSDebug;
import com.sap.banking.common.interceptors.PerfLoggerUtil;
import com.sap.banking.io.beans.FileWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/* Sample implementation of TransferFundsProcessing
 */

public class TransferFundsProcessingImpl implements TransferFundsProcessing
{
	/* Sample code to show how to use BPW custom interfaces:
	 * the transfer results are processed immediately and sent back
	 * to BPW synchronously.
	 */
	
	public void processImmediateTransferFunds(TransferInfo[] transferList, Hashtable extraInput) throws Exception
	{
		String FUNC_NAME = "TransferFundsProcessing.processImmediateTransferFunds";

		long start = System.currentTimeMillis();
		int uniqueId = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(FUNC_NAME, start);
		
		FFSDebug.log(FUNC_NAME, ": processing start: ", 6);
		FFSDebug.log(FUNC_NAME, ": transferCount: " + transferList.length, 6);		

		// Only entries with a non-blank srvrTId reach BPW; a null element is dropped, while a null
		// transferList throws before any result is sent.
		TransferInfo[] transferRsltList = processTransfers(transferList, "FUNDSPROCESSED");
		
		try
		{
			FFSDebug.log(FUNC_NAME, ": calling bpw with", " the transfer fund results", 6);
			BPWExternalProcessor bpwExtProcessor = new BPWExternalProcessor();
			// A failure here is logged and passed on to the caller.
			bpwExtProcessor.processTransferFundRslt(transferRsltList);
			
			FFSDebug.log(FUNC_NAME, ": bpw completed processing ", "the transfer fund results", 6);
			
		}
		catch(Throwable thr)
		{
			FFSDebug.log(FUNC_NAME, ": Failed:", FFSDebug.stackTrace(thr), 6);
			// Perf logging is stopped here once, since the failure leaves the method.
			PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
			throw thr;
		}

		FFSDebug.log(FUNC_NAME, ": processing end: ", 6);
		PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
	}

	/* processScheduledTransferFunds
	 * Example of doing asynchronous processing
	 */
	public void processScheduledTransferFunds(TransferInfo[] transferList, Hashtable extraInput) throws Exception
	{
		String FUNC_NAME = "TransferFundsProcessing.processScheduledTransferFunds";
		long start = System.currentTimeMillis();
		int uniqueId = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(FUNC_NAME, start);
		
		FFSDebug.log(FUNC_NAME, ": starts", 6);
		FFSDebug.log(FUNC_NAME, ": transferCount: " + transferList.length, 6);

		TransferInfo[] transferRsltList = processTransfers(transferList, "INFUNDSPROCESSING");

		// Batch markers open and close the file; other non-cancelled transfers are written as
		// srvrTId/customerId lines that TransferFundsResultImpl reads back later.
		TransferInfo[] TransferInfoList = null;
		try
		{
			TransferInfoList = doAsynchronousProcessing(transferRsltList, "TransferFundsProcessing.dat");
		}
		catch(Exception e)
		{
			PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
			throw e;
		}
		
		// A null result is the normal case, since no entries are placed in the synchronous list;
		// BPW is then told nothing here.
		if(TransferInfoList != null)
		{
			try
			{
				BPWExternalProcessor bpwExtProcessor = new BPWExternalProcessor();
				bpwExtProcessor.processTransferFundRslt(TransferInfoList);
			}
			catch(Throwable t)
			{
				FFSDebug.log(FUNC_NAME, ":Failed:", FFSDebug.stackTrace(t), 0);
				PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
				throw t;
			}
		}
		FFSDebug.log(FUNC_NAME, ": done", 6);
		
		PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
	}
	
	public void revertScheduledTransferFunds(TransferInfo[] transferList, Hashtable extraInput) throws Exception
	{
		String FUNC_NAME = "TransferFundsProcessing.revertScheduledTransferFunds";
		long start = System.currentTimeMillis();
		int uniqueId = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(FUNC_NAME, start);
		FFSDebug.log(FUNC_NAME, ": starts", 6);
		TransferInfo[] transferRsltList = processTransfers(transferList, "INFUNDSREVERT");
		// The file name must match the one TransferFundsResultImpl.processRevertTransferFundsRslt
		// reads.
		TransferInfo[] synchronousList = null;
		try
		{
			synchronousList = doAsynchronousProcessing(transferRsltList, "RevertTransferFunds.dat");
		}
		catch(Exception e)
		{
			PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
			throw e;
		}
		
		if (synchronousList != null)
		{
			try
			{
				BPWExternalProcessor bpwExtProcessor = new BPWExternalProcessor();
				bpwExtProcessor.processTransferFundRevertRslt(synchronousList);
			}
			catch(Throwable t)
			{
				FFSDebug.log(FUNC_NAME, ":Failed:", FFSDebug.stackTrace(t), 0);
				PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
				throw t;
			}
		}
		FFSDebug.log(FUNC_NAME, ": done", 6);		
		PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
	}

	public void revertImmediateTransferFunds(TransferInfo[] transferList, Hashtable extraInput) throws Exception
	{
		String FUNC_NAME = "TransferFundsProcessing.revertImmediateTransferFunds";
		long start = System.currentTimeMillis();
		int uniqueId = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(FUNC_NAME, start);
		FFSDebug.log(FUNC_NAME, ": starts", 6);
		TransferInfo[] transferRsltList = processTransfers(transferList, "FUNDSREVERTED");
		try
		{
			FFSDebug.log(FUNC_NAME, ": calling bpw with", " the transfer fund results", 6);
			BPWExternalProcessor bpwExtProcessor = new BPWExternalProcessor();
			bpwExtProcessor.processTransferFundRevertRslt(transferRsltList);
			FFSDebug.log(FUNC_NAME, ": bpw completed processing ", "the transfer fund results", 6);
		}
		catch(Throwable thr) 
		{
			FFSDebug.log(FUNC_NAME, ": Failed:", FFSDebug.stackTrace(thr), 6);
			PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
			throw thr;
		}
		FFSDebug.log(FUNC_NAME, ": done", 6);	
		PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
	}
	

	/**
	 * Closes the shared _fileOut left open by an earlier batch start, then replaces it; if
	 * opening fails, _fileOut stays null and the failure is passed on.
	 */
	private static void loadFile(String fullPath) throws Exception
	{
		try 
		{
			FFSDebug.log("TransferFundsProcessing.loadFile: opening file: " + fullPath, 6);
			closeFile();
			FileWriter fw = new FileWriter(fullPath);
			fw.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());
			// Autoflush is on, so each println reaches the file without an explicit flush.
			_fileOut = new PrintWriter(new BufferedWriter(fw), true);		
		 } 
		 catch (Throwable thr) 
		 {
		  	FFSDebug.log(	"TransferFundsProcessing.loadFile: Failed:", FFSDebug.stackTrace(thr), 6);
		  	throw thr;
		 }
	 }

	/**
	 * _fileOut is reset to null after close, so a later batch opens a new writer.
	 */
	private static void closeFile() 
	{
		try 
		{					
			if (_fileOut != null) 
			{
				FFSDebug.log("TransferFundsProcessing.closeFile: closing file" + _fileOut, 6);
				_fileOut.close();
				_fileOut = null;
			}
		} 
		catch (Throwable thr) 
		{
			FFSDebug.log("TransferFundsProcessing.closeFile: Failed:", FFSDebug.stackTrace(thr), 6);
		}
	}

	private static TransferInfo[] doAsynchronousProcessing(TransferInfo[] transferList,	String fileName) throws Exception
	{
		TransferInfo[] ret = null;

		if (transferList == null) 
		{
			return ret;
		}

		try 
		{
			ArrayList asynchronousList = new ArrayList();
			ArrayList synchronousList = new ArrayList();
			// Entries are expected to be non-null with non-null event id and action, since
			// processTransfers filters out nulls; a null here aborts the loop and is logged and
			// passed on.
			int size = transferList.length;
			String action = null;

			for (int i = 0; i < size; i++) 
			{
				action = transferList[i].getAction();

				// event id 0 begins a batch, event id 2 completes it
				if (transferList[i].getEventId().equals(String.valueOf(0))) 
				{
					// Event id 0 opens the file; any transfers before it in the same call are still
					// pending and are written to the new file.
					loadFile(fileName);
				} 
				else if (transferList[i].getEventId().equals(String.valueOf(2))) 
				{
					// The lines of the batch are written before event id 2 closes the file.
					writeTransfers(asynchronousList);
					closeFile();
				} 
				else 
				{
					// cancelled transfers are skipped; all others are written to the file
					// and picked up later by the result processing
					if (action.equalsIgnoreCase("Cancel") == false)
					{
						asynchronousList.add(transferList[i]);
					}
				}
			}

			// synchronousList is never filled, so this branch never runs and the method always
			// returns null.
			if (synchronousList.isEmpty() == false) 
			{
				transferList = new TransferInfo[synchronousList.size()];
				transferList = (TransferInfo[]) synchronousList.toArray(transferList);
				ret = transferList;
			} 

			writeTransfers(asynchronousList);
		} 
		catch (Throwable thr) 
		{
			FFSDebug.log("TransferFundsProcessing.doAsynchronousProcessing: failed", FFSDebug.stackTrace(thr), 0);
			throw thr;
		}

		return ret;
	}

	/**
	 * Writes the pending transfers to the open file, if any, and empties the list.
	 */
	private static void writeTransfers(ArrayList asynchronousList) throws IOException
	{
		Iterator iterator;
		TransferInfo transfer;
		if (asynchronousList.isEmpty() == false && _fileOut != null) 
		{
			iterator = asynchronousList.iterator();
			transfer = null;

			while (iterator.hasNext()) 
			{
				transfer = (TransferInfo) iterator.next();

				// Line format is "srvrTId=<id>;customerId=<id>". A ';' or '=' inside a value
				// breaks the reader's parsing.
				_fileOut.println("srvrTId" + "=" + transfer.getSrvrTId()
						+ ";" + "customerId" + "=" + transfer.getCustomerId());
			}
			// PrintWriter keeps write errors to itself, so a file that could not be written is
			// asked for here.
			if (_fileOut.checkError())
				throw new IOException("Failed writing the transfers to the funds file");
		}
		asynchronousList.clear();
	}
	
	
	private TransferInfo[] processTransfers(TransferInfo[] tranferList, String processStatus)
	{
		ArrayList transferRsltList = new ArrayList();
		
		for(int i=0; i < tranferList.length; i++)
		{
			// Entries that are null or have a null or blank srvrTId are silently dropped; the
			// returned array can be shorter than the input, or empty.
			if(tranferList[i] != null && tranferList[i].getSrvrTId() != null && tranferList[i].getSrvrTId().trim().length() != 0)
			{
				try
				{
					FFSDebug.log("TransferFundsProcessing.processTransfers: processing transfer ", tranferList[i].toString(), 6);
					// The input objects are modified in place and the same instances are returned,
					// so callers see the new status and extra info on their own array.
					tranferList[i].setPrcStatus(processStatus);

					ValueInfo singleExtraInfo = new ValueInfo();
					singleExtraInfo.setValue("Some extra Information we need BPW to save and forward to the backend or frontend");
					singleExtraInfo.setAction("add");
					
					// ExtInfo is created only when missing, so existing entries are kept and the
					// fixed key is overwritten on each pass.
					if(tranferList[i].getExtInfo() == null)
					{
						tranferList[i].setExtInfo(new Hashtable());
					}
					
					String extraKey_1 = "Any name #1";
					tranferList[i].getExtInfo().put(extraKey_1, singleExtraInfo);

					transferRsltList.add(tranferList[i]);
				}
				catch(Throwable thr)
				{
					FFSDebug.log("TransferFundsProcessing.processTransfers: Failed", " to add transfer. Error: ", FFSDebug.stackTrace(thr), 0);
				}
				
			}
		}
		FFSDebug.log("TransferFundsProcessing.processTransfers: done", 6);
		return (TransferInfo[])transferRsltList.toArray(new TransferInfo[0]);
		
	}
	/**
	 * Shared by all instances and threads; concurrent batches would interleave writes and close
	 * each other's file.
	 */
	private static PrintWriter _fileOut = null;
	
}
