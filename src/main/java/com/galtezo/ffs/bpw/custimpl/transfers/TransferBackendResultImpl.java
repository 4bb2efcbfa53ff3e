package com.galtezo.ffs.bpw.custimpl.transfers;

import com.galtezo.ffs.bpw.custimpl.OSGIUtil;
import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.TransferBackendResult;
import com.galtezo.ffs.bpw.custimpl.util.BPWCustImplUtils;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.ffs.util.FFSDebug;
import com.sap.banking.common.interceptors.PerfLoggerUtil;
import com.sap.banking.io.beans.File;
import com.sap.banking.io.beans.FileReader;
import com.sap.banking.io.provider.interfaces.FileHandlerProvider;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * @exclude
 */

public class TransferBackendResultImpl implements TransferBackendResult
{
	String _fiId = null;
   ArrayList _transfers = null;
   String _fullDatFileName = null;
   /**
    * The reader is static, so it is shared by every instance; a reader left open by one run is
    * reused by the next, and only closeFile resets it.
    */
   private static BufferedReader _tranRslt = null;
   String _processId = null;

	public void setFIID( String fiId ) {
		this._fiId = fiId;
		FFSDebug.log("TransferBackendResult.setFIID: fiId:"+fiId,6 );
	}

	 /**
   * Sets the ProcessId.
   * @param processId The ProcessId
   */
  public void setProcessId( String processId )
  {
      _processId = processId;
      FFSDebug.log("TransferBackendResult.setProcessId: processId:"+processId,6 );
  }

  	private FileHandlerProvider fileHandlerProvider = OSGIUtil.getBean(FileHandlerProvider.class);
	
/**
    * This function processes transfer result files from the backend
    * <P>
    * @param dbTransKey <tt>String</tt> Not used
    * <P>
    * @param extInfo    <tt>Hashtable</tt> Not used
		* <P>
    * @exception Exception
    */

   public void processTransferRslt(	String dbTransKey, Hashtable extInfo) throws Exception
   {
      String method ="TransferBackendResultImpl.processTransferRslt";
      long start =  System.currentTimeMillis();
      int uniqueIndex = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(method, start);
      FFSDebug.log("TransferBackendResult.processTransferRslt: starts",
                   6 );
      // Order matters: load fills _transfers, process hands them on, and close releases the shared
      // reader and deletes the file. If loading or handing on fails, the reader is released but the
      // file is kept for a later run.
      try
      {
         loadTransfers();
         processTransfers();
      }
      catch( Exception e )
      {
         closeFile( false );
         PerfLoggerUtil.stopPerfLogging(method, start, uniqueIndex);
         throw e;
      }
      closeFile( true );
      FFSDebug.log("TransferBackendResult.processTransferRslt: ends",
                   6 );
      PerfLoggerUtil.stopPerfLogging(method, start, uniqueIndex);
   }



   private void loadTransfers( )throws Exception
   {
       String methodName = "TransferRsltResult.loadTransfers: ";
       _transfers = new ArrayList( );
       try
       {
          // With _fiId "1234" the file read is temp/ETFTRN_1234.dat. A null _fiId gives
          // temp/ETFTRN_null.dat.
          String datFileName = "ETFTRN_" + _fiId + ".dat";

          // get the name of the transaction file
          _fullDatFileName = "temp/" + datFileName;

          // The file is opened only when no shared reader exists. Otherwise reading continues from
          // wherever the existing reader stopped.
          if( _tranRslt == null )
          {
              File file = new File(_fullDatFileName);
              file.setFileHandlerProvider(fileHandlerProvider);
	          if( !file.exists() )
	          {
	              FFSDebug.log( methodName +_fullDatFileName  + " does not exit. No transfers to process", 6 );
	              // A missing file leaves _transfers empty, so processTransfers returns without
	              // calling the backend processor.
	              return;
	          }
	          FFSDebug.log( methodName + "opening file =" + _fullDatFileName, 6 );
              FileReader fr = new FileReader(_fullDatFileName);
              fr.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());
              _tranRslt= new BufferedReader( fr );
          }

          String line = null;
          TransferInfo result  = null;
          while( null!= ( line = _tranRslt.readLine( ) ) )
          {
              if( line != null && line.length( )> 0 )
              {
                  FFSDebug.log( methodName +  "Line read =" + line, 6 );
                  try
                  {
                         result= createOneTransfer( line );
                         if( result != null )
                         {
                             FFSDebug.log( methodName + "adding this transfer to the list", 6 );
                             _transfers.add( result );
                         }
                  }
                  catch( Throwable th )
                  {
                      // A line that fails to parse is logged and skipped, so one bad line does not
                      // stop the rest of the file from loading.
                      FFSDebug.log(  methodName + "Failed to add transfer in the list. Error: ", FFSDebug.stackTrace( th ), 0);
                  }
              }
          }
       }
      	catch( Throwable t )
		{
			// Errors in opening or reading are logged and rethrown, so a partly read file is
			// neither handed on nor deleted.
			FFSDebug.log(	methodName + "Failed:" , FFSDebug.stackTrace( t ), 6 );
			throw t;
		}
   }

   private void processTransfers( ) throws Exception
   {
      // Returns on an empty list, so no processor is created when the file held no valid lines.
      if( _transfers == null || _transfers.size( )== 0 )
         return;
      BPWExternalProcessor bpw = new BPWExternalProcessor( );

      bpw.processTransferBackendlRslt(  ( TransferInfo[] )_transfers.toArray( new TransferInfo[ 0 ] ) );
   }



      /**
    * This method closes the file that stores the trans info to be processed locally, and deletes
    * it once its transfers were delivered
    */
   private void closeFile( boolean delivered )
   {
       try
       {
		if( _tranRslt != null )
		{
			FFSDebug.log( "TransferRsltResult.closeFile: closing file" ,6 );
			// If close throws, the catch below skips the delete and the null reset, so the stale
			// reader stays in the shared field.
			_tranRslt.close( );
			File tempFile = new File(_fullDatFileName);
			tempFile.setFileHandlerProvider(fileHandlerProvider);
			// The file is deleted only after a reader was opened, so each file is processed at
			// most once by a successful run.
			if( delivered )
				tempFile.delete();
		}
		_tranRslt = null;
       }
       catch( Throwable t )
       {
       	FFSDebug.log( "TransferRsltResult.closeFile: Failed:", FFSDebug.stackTrace( t ), 6 );
       }
   }

  /**
    * This method converts a string entry from the file that stores the trans info to be
    * processed locally to an object of type TransferInfo.
    * @param line   <tt>String</tt> a valid transaction info from the file
    * <P>
    * @returns <tt>TransferInfo</tt> a valid trans info object, or null if the line is invalid.
    */
   private TransferInfo createOneTransfer( String line )
   {
      // Blank or whitespace-only lines give null, and the caller drops them.
      if( line == null || line.trim( ).length( ) == 0 )
         return null;

      TransferInfo info = new TransferInfo( );
      String delim = ";";
      String value = null;
      int numOfValues = 5;
      int count = 0;
      // StringTokenizer skips empty tokens: "T1;;P" yields two values, not three, so a line with
      // an empty field fails the count check.
      StringTokenizer tokens = new StringTokenizer( line, delim );
      while( tokens.hasMoreElements( ) )
      {
          value = tokens.nextToken( );
          FFSDebug.log( "value[" + count + "] = " + value , 6 );
          // Field order is SrvrTId;PrcStatus;DatePosted;ConfirmNum;ConfirmMsg. Tokens past the
          // fifth are counted but not stored.
          switch( count )
          {
              case  0: info.setSrvrTId( value );
                       break;
              case  1: info.setPrcStatus( value );
                       break;
              case  2: info.setDatePosted( value );
                       break;
              case  3: info.setConfirmNum( value );
                       break;
              case  4: info.setConfirmMsg( value );
                       break;
          }
          value = null;
          count++;
      }
      // Exactly five values are required. "T1;POSTED;20200101;C9;OK" passes, while four or six
      // values give null.
      if( count != numOfValues )
         return null; // failure
      // FIId and LastProcessId come from this instance, not from the line, so setFIID and
      // setProcessId must be called before processing.
      info.setFIId( _fiId );
      info.setLastProcessId( _processId );
      return info;
   }

}
