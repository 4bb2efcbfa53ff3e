/*
 * Reads transfer lines back from a data file, turns each line into a TransferInfo carrying a final
 * status, and hands the whole list to BPWExternalProcessor in one call. The funds path reads
 * TransferFundsProcessing.dat and the revert path reads RevertTransferFunds.dat, the files that
 * TransferFundsProcessingImpl writes as lines of srvrTId=...;customerId=... pairs. Both result
 * methods stamp values kept in instance fields. setScheduleFIIDList and setProcessId should
 * therefore be called first; otherwise the FI id is left unset and the last process id is null.
 */
package com.galtezo.ffs.bpw.custimpl.transfers;

import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.TransferFundsResult;
import com.galtezo.ffs.bpw.custimpl.util.BPWCustImplUtils;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.interfaces.ValueInfo;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.ffs.util.FFSDebug;
import com.sap.banking.common.interceptors.PerfLoggerUtil;
import com.sap.banking.io.beans.FileReader;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/* Reference implementation of the TransferFundsResult interface. 
*/

public class TransferFundsResultImpl implements TransferFundsResult
{
    /**
     * The first entry of this list, if there is one, becomes the FI id of every funds result; the
     * revert path does not read it.
     */
    private ArrayList _fiIdList = null;
    /**
     * Set as the last process id on each result built from the file, in both the funds and the
     * revert path.
     */
    String _processId = null;
    
	public void setScheduleFIIDList(ArrayList fiIdList)
	{
		_fiIdList = fiIdList;
		FFSDebug.log("TransferFundsResult.setScheduleFIIDList: " + 
								"fiIdList:" + _fiIdList, 6);
	}

	public void setProcessId(String processId)
	{
		_processId = processId;
		FFSDebug.log("TransferFundsResult.setProcessId: " + 
								"processId:" + processId, 6);
	}

	/**
	 * Builds one result per non-empty line of the saved file, marks each FUNDSPROCESSED, and sends
	 * them together through processTransferFundRslt.
	 */
	public void processTransferFundsRslt(String transferKey, Hashtable extraInput) throws Exception
	{
		String FUNC_NAME = "TransferFundsResult.processTransferFundsRslt";
		
		long start = System.currentTimeMillis();
		int uniqueId = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(FUNC_NAME, start);
		
		FFSDebug.log(FUNC_NAME, ": starts", 6);

		//TRY READING THE TRANSFER LIST FROM THE SAVED FILE
		BufferedReader  transferRsltReader = null;
		try
		{
			FFSDebug.log(FUNC_NAME, ": opening file", 6);
			// A missing or unreadable file throws here and goes to the outer catch, so nothing
			// reaches BPW.
			FileReader fileReader = new FileReader("TransferFundsProcessing.dat");
			fileReader.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());
			transferRsltReader = new BufferedReader(fileReader);
			ArrayList transferList = new ArrayList();
			String line = null;
			
			while ((line = transferRsltReader.readLine()) != null)
			{
				// Blank lines are skipped, so a trailing newline in the file adds no empty result.
				if(line.length() > 0)
				{
					FFSDebug.log(FUNC_NAME, ": transferLine:\n", line, 6);

					TransferInfo  transferRslt = new TransferInfo();

					try
					{
						// Example: the line srvrTId=T1;customerId=C9 splits into srvrTId=T1 and
						// customerId=C9, and each value is the text after the first '=', giving T1
						// and C9. Tokens matching neither key are ignored, and a line missing a
						// key leaves that field unset on the result.
						StringTokenizer tokenizer = new StringTokenizer(line, ";");
						String token = null;
						int equalsPos = -1;
						
						while(tokenizer.hasMoreTokens())
						{
							token = tokenizer.nextToken();
							
							// indexOf finds the key anywhere in the token, not only at its start.
							if(token.indexOf("srvrTId" + "=") != -1)
							{
								equalsPos = token.indexOf("=");
								transferRslt.setSrvrTId(token.substring(equalsPos+1,  token.length()));
							}
							else if(token.indexOf("customerId" + "=") != -1)
							{
								equalsPos = token.indexOf("=");
								transferRslt.setCustomerId(token.substring(equalsPos+1,  token.length()));
							}
						}
						
						FFSDebug.log(FUNC_NAME, ": adding transfer ", "to the list", 6);

						transferRslt.setPrcStatus("FUNDSPROCESSED");
						
						// Only the first FI id in the list is used; a null or empty list leaves
						// the FI id unset.
						if(_fiIdList != null && _fiIdList.size() > 0)
						{
							transferRslt.setFIId((String)_fiIdList.get(0));
						}

						transferRslt.setLastProcessId(_processId);
						
						// Attaches the same extra-info entry, under the same key, that processing
						// attaches before writing the file, so BPW receives it on the result as
						// well.
						ValueInfo singleExtraInfo = new ValueInfo();
						singleExtraInfo.setValue("Some extra Information we need BPW to save and forward to the backend or frontend");
						singleExtraInfo.setAction("add");
						
						if(transferRslt.getExtInfo() == null)
						{
							transferRslt.setExtInfo(new Hashtable());
						}
						
						String extraKey_1 = "Any name #1";
						transferRslt.getExtInfo().put(extraKey_1, singleExtraInfo);
						
						transferList.add(transferRslt);
					}
					catch(Throwable thr)
					{
						// A failure on one line is logged and that line is dropped; reading goes
						// on with the next line.
						FFSDebug.log(FUNC_NAME, ": Failed", " to add transfer. Error: ", FFSDebug.stackTrace(thr), 0);
						PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
					}					
				}
			}
			
			if(transferRsltReader != null)
			{
				// Close the file reader.
				FFSDebug.log(FUNC_NAME, ":closing file", 6);
				// The reader is closed before BPW is called, so the file is not held open during
				// that call.
				transferRsltReader.close();
			}

			FFSDebug.log(FUNC_NAME, ": calling bpw with", " the transfer funds results", 6);
			// An empty file gives an empty array, which is still passed to BPW.
			TransferInfo[] transferRsltInfoList = (TransferInfo[])transferList.toArray(new TransferInfo[0]);
			BPWExternalProcessor bpwExtProcessor = new BPWExternalProcessor();
			bpwExtProcessor.processTransferFundRslt(transferRsltInfoList);
			
			FFSDebug.log(FUNC_NAME, ": bpw completed processing ", "the transfer funds results", 6);			
		}
		catch(Throwable thr)
		{
			FFSDebug.log(FUNC_NAME, ": Failed:", FFSDebug.stackTrace(thr), 6);
			// A missing file lands here too; the error is logged and passed on, and BPW receives
			// nothing.
			PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
			throw thr;
		}
		finally
		{
			// Runs on every exit, including failures, and ignores any error raised by close.
			if(null != transferRsltReader)
				try
				{
				transferRsltReader.close();
				}
				catch(Exception e)
				{}
		}
		
		System.out.println("+++ TransferFundsResult.processTransferFundsRslt ");
		FFSDebug.log("TransferFundsResult.processTransferFundsRslt: ends", 6);		
		PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
	}

	/**
	 * Follows the same steps as the funds path but reads the revert file, marks each result
	 * FUNDSREVERTED and sends the list through processTransferFundRevertRslt. No FI id and no
	 * extra info are set on these results.
	 */
	public void processRevertTransferFundsRslt(String transferKey, Hashtable extraInput) throws Exception
	{
		String FUNC_NAME = "TransferFundsResult.processRevertTransferFundsRslt";
		
		long start = System.currentTimeMillis();
		int uniqueId = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(FUNC_NAME, start);
		FFSDebug.log("TransferFundsResult.processRevertTransferFundsRslt: starts", 6);

		//TRY READING THE TRANSFER LIST FROM THE SAVED FILE
		BufferedReader  revertTransRsltReader = null;
		try
		{
			FFSDebug.log("TransferFundsResult.processRevertTransferFundsRslt: opening file", 6);
			// NOTE: this file name must be the same as what TransferFundsProcessingImpl uses to save the transfer list
			FileReader fileReader = new FileReader("RevertTransferFunds.dat");
			fileReader.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());
			revertTransRsltReader = new BufferedReader(fileReader);
			ArrayList transferList = new ArrayList();
			String line = null;
			
			while ((line = revertTransRsltReader.readLine()) != null)
			{
				if(line.length() > 0)
				{
					FFSDebug.log("TransferFundsResult.processRevertTransferFundsRslt: transferLine:\n", line, 6);

					TransferInfo  transferRslt = new TransferInfo();

					try
					{
						// Parsing matches the funds path: the line is split on ';' and each value
						// is the text after the first '='.
						StringTokenizer tokenizer = new StringTokenizer(line, ";");
						String token = null;
						int equalsPos = -1;
						
						while(tokenizer.hasMoreTokens())
						{
							token = tokenizer.nextToken();
							
							if(token.indexOf("srvrTId" + "=") != -1)
							{
								equalsPos = token.indexOf("=");
								transferRslt.setSrvrTId(token.substring(equalsPos+1,  token.length()));
							}
							else if(token.indexOf("customerId" + "=") != -1)
							{
								equalsPos = token.indexOf("=");
								transferRslt.setCustomerId(token.substring(equalsPos+1,  token.length()));
							}
						}
						
						FFSDebug.log("TransferFundsResult.processRevertTransferFundsRslt: adding transfer ", "to the list", 6);

						// Only the status and the last process id are added to the parsed ids.
						transferRslt.setPrcStatus("FUNDSREVERTED");

						transferRslt.setLastProcessId(_processId);
						
						transferList.add(transferRslt);
					}
					catch(Throwable thr)
					{
						// The bad line is logged and skipped, and the loop goes on with the rest
						// of the file.
						FFSDebug.log("TransferFundsResult.processRevertTransferFundsRslt: Failed", " to add transfer. Error: ", FFSDebug.stackTrace(thr), 0);
						PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
					}
					
				}
			}
			if(revertTransRsltReader != null)
			{
				// Close the file reader.
				FFSDebug.log("TransferFundsResult.processRevertTransferFundsRslt: closing file", 6);
				revertTransRsltReader.close();
			}

			FFSDebug.log("TransferFundsResult.processRevertTransferFundsRslt: calling bpw with", " the transfer funds results", 6);
			TransferInfo[] transferRsltInfoList = (TransferInfo[])transferList.toArray(new TransferInfo[0]);
			BPWExternalProcessor bpwExtProcessor = new BPWExternalProcessor();
			// Reverted results go to the revert handler, not processTransferFundRslt.
			bpwExtProcessor.processTransferFundRevertRslt(transferRsltInfoList);
			
			FFSDebug.log("TransferFundsResult.processRevertTransferFundsRslt: bpw completed processing ", "the transfer funds results", 6);			
		}
		catch(Throwable thr)
		{
			FFSDebug.log("TransferFundsResult.processRevertTransferFundsRslt: Failed:", FFSDebug.stackTrace(thr), 6);
			PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
			throw thr;
		}
		finally
		{
			if(null != revertTransRsltReader)
				try
				{
					revertTransRsltReader.close();
				}
				catch(Exception e)
				{}
		}
		System.out.println("+++ TransferFundsResult.processRevertTransferFundsRslt ");
		FFSDebug.log("TransferFundsResult.processRevertTransferFundsRslt: ends", 6);		
		PerfLoggerUtil.stopPerfLogging(FUNC_NAME, start, uniqueId);
	}
	
}
