/*
 * Simulates the backend for intrabank transfers: it reads transfer results from TransferInfo.dat,
 * stamps them as posted and hands them to the BPW processor as IntraTrnRslt objects. The
 * constructor picks the backend type from configuration, and ProcessXferRslt touches the file only
 * when that type is 2, running loadFile, readData, callBPW and closeFile in turn on one static
 * reader. readData also reads two switches from configuration: one that clears the batch key on
 * every transfer and one that throws partway through stamping. The file is deleted after a run
 * only when the crash setting is "false". On a BPW failure the reader is closed but the file is
 * kept.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.XferResult;
import com.galtezo.ffs.bpw.custimpl.util.BPWCustImplUtils;
import com.galtezo.ffs.bpw.interfaces.BankSimulator;
import com.galtezo.ffs.bpw.interfaces.IntraTrnRslt;
import com.galtezo.ffs.bpw.interfaces.PropertyConfig;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.ffs.util.FFSRegistry;
import com.galtezo.util.ThreadContext;
import com.galtezo.util.logging.PerfLog;
import com.galtezo.util.logging.PerfLogContext;
import com.sap.banking.common.interceptors.PerfLoggerUtil;
import com.sap.banking.io.beans.File;
import com.sap.banking.io.beans.FileReader;
import com.sap.banking.io.provider.interfaces.FileHandlerProvider;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;

public class XferResultImpl implements XferResult {
	
	/**
	 * Static and shared by all instances. loadFile opens it only when it is null; closeFile, or
	 * callBPW on failure, sets it back to null.
	 */
	private static BufferedReader _xferRslt=null;
	/**
	 * Holds the bpw.intra.server.crash value once readData has run. closeFile compares it with
	 * "false" to decide whether to delete the file.
	 */
	private String crash = "false";
	/**
	 * -1 means no usable setting. 1 is the loop-back fallback, and 2 is the only value for which
	 * ProcessXferRslt reads the file.
	 */
	private int backendType = -1;
	private PropertyConfig propertyConfig = null;
	private PrintWriter _fileOut = null;
	private ArrayList _fiIdList = null;
    @Autowired
    private FileHandlerProvider fileHandlerProvider;
	public final static int SUCCESS=0;
	public final static int ERROR=2000;

    public void setScheduleFIIDList(ArrayList fiIdList) {
        _fiIdList = fiIdList;
        System.out.println("XferResult.setScheduleFIIDList: fiIdList:" + _fiIdList);
    }	
	
	public XferResultImpl(){	
		BankSimulator bankSimulator = OSGIUtil.getBean(BankSimulator.class);

		propertyConfig = (PropertyConfig)FFSRegistry.lookup("PROPERTYCONFIG");
		// Defaults to "0" when the property is absent. An empty value leaves backendType at -1 and
		// skips the simulator check below; an unparsable value also leaves -1 but still goes
		// through that check.
		String backendTypeStr =propertyConfig.otherProperties.getProperty("bpw.intra.backend.type",String.valueOf(0));
		if(backendTypeStr == null || backendTypeStr.trim().length() == 0)
		{
			String err ="No value is provided for Intrabank transfer processing"; 
			FFSDebug.log(err);
		}		
		else
		{
			try
			{
				backendType = Integer.parseInt(backendTypeStr);
				
			}
			catch(Throwable t)
			{
				String err ="Invalid value is provided for Intrabank transfer processing."; 
				FFSDebug.log(err);
			}

			// With no property the value is 0, and if the simulator is not initialized it becomes
			// 1, so ProcessXferRslt skips the file. A configured 2 is kept whatever the simulator
			// state.
			if( !bankSimulator.initialized() && 
					(backendType == -1 || backendType == 0 )
					)					
			{
				String err ="Bank Simulator is not initialized loop back will be used for intrabank transfer processing."; 
				FFSDebug.log(err);
				backendType = 1;
			}			
		}
	}

	public void ProcessXferRslt(String batchKey) throws Exception {
		//PERFORMANCE LOGGING BEGIN
	    String methodName = "XferResultImpl.ProcessXferRslt";
	    long startTime = System.currentTimeMillis();
		PerfLogContext perfLogContext = ThreadContext.getPerfLogContext();		
		int uniqueIndex = 1;
		uniqueIndex = PerfLoggerUtil.populatePerfLogContext(methodName, perfLogContext, uniqueIndex, null, null);
		PerfLog.startLog(methodName, startTime, uniqueIndex, false);
 
		System.out.println("+++ XferResult.ProcessXferRslt");
		// The list is only printed here; it does not filter which transfers are read.
		if(_fiIdList != null)
		{
			int sizeFIID = _fiIdList.size();
			for(int i=0;i< sizeFIID;i++)
			{
				System.out.println("XferResult.ProcessXferRslt FIID " + (String)_fiIdList.get(i));
			}
		}

		// Any type other than 2 returns after the performance log, without touching the file or
		// BPW.
		if ( backendType == 2 )
		{
			FFSDebug.log( "XferResult.ProcessXferRslt: starts", 6 );
			loadFile();
			ArrayList xferrslt = readData(batchKey);
			try{
				callBPW(xferrslt);
			}catch(Exception e){
				// Stops the performance log before rethrowing. closeFile is skipped, so the file
				// stays for the next run.
				PerfLoggerUtil.doPerformanceLogging(methodName, startTime, true);
				PerfLog.stopLog(methodName, startTime, uniqueIndex, true, false);
				throw e;
			}
			// Reached only when BPW accepted the results; this is the step that may delete the
			// file.
			closeFile();
			FFSDebug.log( "XferResult.ProcessXferRslt: ends", 6 );
		}
		//PERFORMANCE LOGGING END
		PerfLoggerUtil.doPerformanceLogging(methodName, startTime, true);
		PerfLog.stopLog(methodName, startTime, uniqueIndex, true, false);
	
    }

	private static void loadFile(){
		try{
			if(_xferRslt==null){
				FFSDebug.log( "XferResult.loadFile: opening file", 6 );
				// Each non-empty line of this file is parsed into one transfer by getTransferInfo.
				FileReader fr=new FileReader("TransferInfo.dat");
				fr.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());
				_xferRslt =new BufferedReader(fr);
			}
		}catch(Throwable t){
			FFSDebug.log( "XferResult.loadFile: Failed:", FFSDebug.stackTrace( t ), 6 );
		}
	}

	private void closeFile(){
		try{
			if(_xferRslt!=null)
			{
				FFSDebug.log( "XferResult.closeFile: closing file", 6 );
				_xferRslt.close();
			}
			// Cleared before the delete is tried, so a failed delete still lets the next run
			// reopen the file.
			_xferRslt =null;
			if(crash.equalsIgnoreCase("false"))
			{
			      File file = new File("TransferInfo.dat");
			      file.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());
				  file.delete();
				  file= null;
			}
		}catch(Throwable t){
			FFSDebug.log( "XferResult.closeFile: Failed:", FFSDebug.stackTrace( t ), 6 );
		}
	}

	private ArrayList readData(String dbTransKey){
		    // Both settings are read again on every call, so a changed value applies from the next
		    // run on.
		    PropertyConfig propertyConfig = (PropertyConfig)FFSRegistry.lookup("PROPERTYCONFIG");
			crash =propertyConfig.otherProperties.getProperty("bpw.intra.server.crash","false");
			String mismatchBatch =propertyConfig.otherProperties.getProperty("bpw.intra.backend.mismatchbatchkey","false");
			FFSDebug.log( "XferResult.readData: start", 6 );
			ArrayList transfers = new ArrayList();
			try{
			String xferStrLine = null;
			TransferInfo xferRslt;
			while(null != (xferStrLine = _xferRslt.readLine()))
			{
				if( xferStrLine != null && xferStrLine.length()>0)
				{
					FFSDebug.log( "XferResult.readData: xferStrLine:\n", xferStrLine, 6 );
					xferRslt = new TransferInfo();
					try{
						xferRslt = xferRslt.getTransferInfo(xferStrLine);
						FFSDebug.log( "XferResult.readData: processing transfer ", 6 );
						xferRslt.setDbTransKey(dbTransKey);
						// With the mismatch switch set to "true", every transfer goes to BPW with
						// a null key instead of the batch key.
						if ( mismatchBatch.equalsIgnoreCase("true") )
						{
							FFSDebug.log( "XferResult.readData: setting batch key as null", 6 );
							xferRslt.setDbTransKey(null);
						}
						FFSDebug.log( "XferResult.readData: adding transfer ", " to the list" , 6 );
						transfers.add(xferRslt);
					}catch(Throwable th){
						FFSDebug.log("XferResult.readData: Failed"," to add transfer. Error: ",FFSDebug.stackTrace(th),0);
					}
				}
			}

			TransferInfo transferProc = null;
			for( int j=0;j<transfers.size();j++)
			{
				// simulates a server crash halfway through when configured
				if ( crash.equalsIgnoreCase("true") && j > (transfers.size()/2) )
				{
					throw new RuntimeException("Crashing server in XferResult");
				}
				else
				{
					transferProc = (TransferInfo)transfers.get(j);
					processTransfer(transferProc);
				}
			}
			
			}catch(Throwable t){
				// Also reached when loadFile failed and _xferRslt is null; the list then comes
				// back empty.
				FFSDebug.log( "XferResult.readData: Failed:", FFSDebug.stackTrace( t ), 6 );
			}
			FFSDebug.log( "XferResult.readData: done", 6 );
			return transfers;
	}
	private void callBPW(ArrayList transfers) throws Exception{
		try{
			FFSDebug.log( "XferResult.callBPW: calling bpw with", " the transfer results", 6 );

			// Fails with ArrayStoreException unless TransferInfo is an IntraTrnRslt.
			IntraTrnRslt[] respIntraTrnRslt = (IntraTrnRslt[])transfers.toArray(new IntraTrnRslt[0]);
			BPWExternalProcessor bpw=new BPWExternalProcessor();
			bpw.processIntraTrnRslt(respIntraTrnRslt);
			FFSDebug.log( "XferResult.callBPW: bpw completed processing ", "the transfer results", 6 );
		} catch (Throwable t){
			FFSDebug.log( "XferResult.callBPW: Failed:", FFSDebug.stackTrace(t), 6 );
			// BPW did not take the results: close the reader but keep the file for the next run.
			if(_xferRslt!=null)
				_xferRslt.close();
			_xferRslt =null;
			// Rethrown so that ProcessXferRslt skips closeFile and does not delete the file.
			throw t;
		}
		FFSDebug.log( "XferResult.callBPW: DONE", 6 );
	}

	private void processTransfer(TransferInfo xferRslt){
		try{
			FFSDebug.log( "XferResult.processTransfer: processing transfer ",xferRslt.toString(), 6 );

			// Every transfer stamped in the same 100 second window gets the same MTS_ number;
			// transfers get status POSTEDON, whereas wires get COMPLETED.
			long num = System.currentTimeMillis()/100000;
			String confNum = "MTS_" + num;

			xferRslt.setConfirmNum(confNum);
			xferRslt.setPrcStatus("POSTEDON");
		}catch(Throwable th){
			FFSDebug.log("XferResult.processTransfer: Failed"," to add transfer. Error: ",FFSDebug.stackTrace(th),0);
		}
		FFSDebug.log( "XferResult.processTransfer: done", 0 );
	}

}
