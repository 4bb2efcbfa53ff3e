/*
 * Turns a sequence of external transfers into a NACHA-style ACH file and, when audit logging is
 * on, mirrors that file, its batches and its entries into ETF ACH audit rows. startProcessTransfer
 * must run first. processTransfer then reads each TransferInfo by event id: "0" calls init and
 * opens a temp file, "2" closes the open batch, writes the buffered records and the file control
 * record, and moves the file to the export directory, and any other id goes through
 * processOneTransfer. Entries are buffered in _records and grouped into batches, and a new batch
 * starts when the destination, company ACH id, SEC code or due date changes. _fileCache
 * accumulates the counts, sums and hashes that the batch control and file control records later
 * read back.
 */
package com.galtezo.ffs.bpw.custimpl.transfers;

import com.galtezo.ffs.bpw.achagent.ACHAgent;
import com.galtezo.ffs.bpw.custimpl.OSGIUtil;
import com.galtezo.ffs.bpw.custimpl.transfers.interfaces.TransferACHAdapter;
import com.galtezo.ffs.bpw.db.DBUtil;
import com.galtezo.ffs.bpw.interfaces.ACHAddendaInfo;
import com.galtezo.ffs.bpw.interfaces.ACHFIInfo;
import com.galtezo.ffs.bpw.interfaces.ACHRecordInfo;
import com.galtezo.ffs.bpw.interfaces.BPWFIInfo;
import com.galtezo.ffs.bpw.interfaces.ETFACHBatchInfo;
import com.galtezo.ffs.bpw.interfaces.ETFACHEntryInfo;
import com.galtezo.ffs.bpw.interfaces.ETFACHFileInfo;
import com.galtezo.ffs.bpw.interfaces.ExtTransferAcctInfo;
import com.galtezo.ffs.bpw.interfaces.ExtTransferCompanyInfo;
import com.galtezo.ffs.bpw.interfaces.MacGenerator;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.galtezo.ffs.bpw.util.ACHAdapterUtil;
import com.galtezo.ffs.bpw.util.BPWUtil;
import com.galtezo.ffs.bpw.util.resources.BPWLocaleUtil;
import com.galtezo.ffs.interfaces.FFSException;
import com.galtezo.ffs.util.ACHBatchCache;
import com.galtezo.ffs.util.ACHFileCache;
import com.galtezo.ffs.util.FFSDebug;
import com.galtezo.ffs.util.FFSRegistry;
import com.galtezo.ffs.util.FFSUtil;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.ACHMsgSet.TypeBatchControlRecord;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.ACHMsgSet.TypeBatchHeaderRecord;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.ACHMsgSet.TypeCCDAddendaRecord;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.ACHMsgSet.TypeCCDEntryDetailRecord;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.ACHMsgSet.TypePPDAddendaRecord;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.ACHMsgSet.TypePPDEntryDetailRecord;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.ACHMsgSet.TypeTELEntryDetailRecord;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.ACHMsgSet.TypeWEBAddendaRecord;
import com.galtezo.msgbroker.generated.MessageBroker.mdf.ACHMsgSet.TypeWEBEntryDetailRecord;
import com.sap.banking.common.interceptors.PerfLoggerUtil;
import com.sap.banking.io.beans.File;
import com.sap.banking.io.provider.interfaces.FileHandlerProvider;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Keeps all run state in instance fields that each event resets or reads, so the result of any
 * call depends on the order of the calls made before it on the same instance.
 */
public class TransferACHAdapterImpl implements TransferACHAdapter
{
    /**
     * Set by startProcessTransfer; its FI routing number supplies the first 8 digits of every
     * trace number built below.
     */
    protected BPWFIInfo _bpwFIInfo;
    /**
     * Supplies the ODFI ids for batch headers and the MAC, and is passed to ACHAdapterUtil when
     * the temp file is prepared.
     */
    protected ACHFIInfo _achFIInfo;
    /**
     * Company ACH id of the open batch; together with _transferDest and _currentSECCode it forms
     * the key that processOneTransfer compares to decide whether a new batch is needed.
     */
    protected String _compACHId;
    /**
     * Destination ("ITOE" or "ETOI") of the open batch; null before the first batch of a file.
     */
    protected String _transferDest                       = null;
    /**
     * SEC code of the open batch, compared case-sensitively with each transfer's type detail.
     */
    protected String _currentSECCode                     = null;
    /**
     * File-level category taken from the event "0" transfer; "Employee" and "Vendor" change the
     * file extension and can switch on offset entries in createBatchHeader.
     */
    protected String _category                           = null;

    /**
     * When true, writeRecordsAndcloseFile writes and exports the file even if it holds no batches;
     * otherwise an empty file is deleted.
     */
    protected boolean _createEmptyFile                   = false;		
    protected String _processId;
    /**
     * Running counts, sums and hashes for the current file, created fresh by init; batchCache
     * inside it holds the same figures for the open batch.
     */
    ACHFileCache _fileCache                              = null;
    /**
     * Base for trace numbers; init replaces it with the current time in milliseconds as a string,
     * and each entry's trace number is this value plus the file entry count at the moment the
     * entry is built.
     */
    private String traceNumCount                         = "000000000000001";  //count up the trace number


    private ACHAgent _achAgent;
    private String _achVersion;
    private String _exportFileBase;
    private String _errorFileBase;
    private String _tempFileBase;
    private String _tempFileName;

    // optional offset support
    private boolean _ItoEOffset                          = false;
    /**
     * These four flags are read from properties in init and combined in createBatchHeader with the
     * file category and batch destination to decide whether a batch gets offset entries.
     */
    private boolean _EtoIOffset                          = false;
    private boolean _VendOffset                          = false;
    private boolean _EmplOffset                          = false;
    /**
     * Recomputed for every new batch by createBatchHeader; when true each non-prenote CCD or PPD
     * entry gets a balancing entry in the opposite direction.
     */
    private boolean _createOffset                        = false;

    // extension for the transfer files
    private String _interExtension                       = null;

    /**
     * Header of the open batch; updateEffDate writes its effective date after the fact, and
     * createBatchControl copies its service class, ODFI and company fields.
     */
    private ACHRecordInfo _currentBatchHeader            = null;
    /**
     * Every record of the current file in output order (batch headers, entries with their addenda,
     * offset entries, batch controls); it is only written to disk when the file closes.
     */
    private ArrayList _records;
    /**
     * Earliest due date among entries in the open batch; null means the batch has no entries yet,
     * which the close logic relies on to drop an empty batch header.
     */
    private String _entryEffDt                           = null;

    // declare variables used for AuditLog
    BPWExternalProcessor _bpw                            = null;
    /**
     * Audit id of the current file row, copied into each audit batch row by addETFACHBatch.
     */
    private String _fileId                               = null;
    /**
     * Recreated for each transfer in processTransfer, so it only holds the records added while
     * handling that one transfer.
     */
    ArrayList _etfRecords                                = null; 
    /**
     * Gate for every audit method; when false they return at once without touching the database.
     */
    private boolean _doReport                            = false;
    /**
     * Attached to every File object this class creates so that rename, exists and delete go
     * through the provider.
     */
    private FileHandlerProvider fileHandlerProvider; 

    /**
     * Audit row of the open batch; its batch id is stamped on each audit entry and it is updated
     * or deleted when the batch closes.
     */
    ETFACHBatchInfo _etfBatchInfo                        = null;
    /**
     * Audit row of the current file, returned by addETFACHFile; null when auditing is off.
     */
    ETFACHFileInfo _fileInfo                             = null;

    /**
     * Looks the file handler provider up once per instance; moveToExport, moveToError and
     * deleteTempFile all depend on it.
     */
    public TransferACHAdapterImpl() {
    	fileHandlerProvider =  OSGIUtil.getBean(FileHandlerProvider.class);
    }
    // --------------------------------------------------------------------------
    /**
     * Initializes this object at the beginning of processing.
     */

    public void startProcessTransfer(BPWFIInfo fiInfo, ACHFIInfo achFIInfo, 
                     boolean createEmptyFile, boolean reRunCutOff, 
                     boolean doAuditLog, String processId) throws Exception
    {
        // Stores the FI data and clears the batch key fields so the first transfer processed
        // cannot match a batch left over from an earlier run.
        _bpwFIInfo = fiInfo;
        _achFIInfo = achFIInfo;
        _createEmptyFile = createEmptyFile;
        _transferDest = null;
        _category = null;
        _compACHId = null;
	    _processId = processId;
        // Audit rows are written only for a normal cutoff run with audit logging requested; a
        // rerun or a disabled audit log turns every audit method into a no-op.
        if( reRunCutOff || !doAuditLog)
            _doReport = false;
        else
            _doReport = true;
        // Fresh record buffer and audit processor for this run; init replaces the buffer again
        // whenever a file is opened.
        _records = new ArrayList();
	    _bpw = new BPWExternalProcessor();
    }

    // ------------------------------------------------------------------------
    /**
    * Processes an array of TransferInfo into ACH file records
    *
    * @param transfers - array of Transfer need to be processed
    * @param extraInfo - not used     
    */  
    public void processTransfer(TransferInfo[] transfers, Hashtable extraInfo) throws Exception
    {
        String methodName = "TransferACHAdapterImpl.processTransfer: ";
        long start = System.currentTimeMillis();
        // The unique index ties this start call to the stopPerfLogging calls made on each exit
        // path.
        int uniqueIndex = PerfLoggerUtil.startPerfLoggingAndGetUniqueIndex(methodName, start);
        
        int len = 0;
        // A null or empty array does nothing beyond closing the perf log.
        if (transfers == null || ( len = transfers.length ) <= 0 )
        {
            PerfLoggerUtil.stopPerfLogging(methodName, start, uniqueIndex);
            return;  
        }

        for( int i = 0; i < len; i++ )
        {
            // Reset per transfer, so records gathered for the audit trail never carry over from
            // the previous element.
            _etfRecords = new ArrayList();
    
            // Event "0" opens a new file: the category is taken from this transfer and init
            // reloads properties, the file cache, the trace base and the offset flags.
            if( transfers[i].getEventId().equals(String.valueOf(0)) )
            {
                _category = transfers[i].getCategory();

                init();						
                // For example, a default extension "ETF" becomes "ETF.EMP"; init re-reads the
                // property first, so the suffix is added only once per file.
                if(_category != null && _category.equals("Employee") )
                {
                    _interExtension = _interExtension + "." + "EMP";
                    // Clearing the temp name makes createNACHAFile prepare a new temp file instead
                    // of reusing the previous name, and clearing the batch keys forces the next
                    // transfer to open a new batch.
                    _tempFileName = null;
                    _transferDest = null;
                    _compACHId = null;			
                    _currentSECCode = null;	
                }

                if(_category != null && _category.equals("Vendor") )
                {
                    _interExtension = _interExtension + "." + "VEND";
                    _tempFileName = null;
                    _transferDest = null;
                    _compACHId = null;			
                    _currentSECCode = null;	
                }

                // The temp file must exist before addETFACHFile, which derives the audit export
                // file name from _tempFileName.
                createNACHAFile();
                _fileInfo = addETFACHFile(transfers[i]);
            }
            else if( transfers[i].getEventId().equals(String.valueOf(2)) )
            {
                // Event "2" closes the file; if a batch header is open, that batch must be
                // finished before the records are written.
                if( _fileCache.batchHeaderFound ) //a batch needs to close
                {
                    // A non-null effective date means at least one entry was added, so a batch
                    // control is appended and the batch's audit row receives its totals.
                    if( _entryEffDt != null )//entries are in this batch
                    {
                        ACHRecordInfo batchControl = createBatchControl(_compACHId,_currentBatchHeader);
                        _records.add(batchControl);
                        _etfRecords.add(batchControl);

                        _fileCache.batchCtrlFound = true;
                        // The audit update reads _entryEffDt, so it has to run before the date is
                        // cleared on the next line.
                        updateETFACHBatchWithControlInfo(batchControl,transfers[i].getDbTransKey());
                        _entryEffDt = null;
                    }
                    else
                    {
                        //no entries in this batch, remove the header record created earlier
                        int size = _records.size();
                        // With no entries the last record in _records is the batch header, because
                        // _entryEffDt is set only after an entry is appended; removing it and
                        // undoing the batch and record counts that createBatchHeader added keeps
                        // the file control totals consistent.
                        _records.remove(size-1);
                        _fileCache.fileBatchCount--; // the header is no longer counted
                        _fileCache.recCount--;
                        cleanETFACHBatch(transfers[i].getDbTransKey());
                    }
                }
    
                try
                {			            
                    // Writes the buffered records and file control and exports the file, or
                    // deletes the temp file if there is nothing to write.
                    writeRecordsAndcloseFile();
		
                    // update _fileInfo with ctrl info.
                    if(_fileInfo != null)
                    {
                        // A file that ended with zero batches has its audit row deleted; otherwise
                        // the row receives the file-level totals and the POSTEDON status.
                        if(_fileCache.fileBatchCount == 0)
                        {
                            cleanupETFACHFile(_fileInfo, transfers[i].getDbTransKey());
                        }
                        else
                        {
                            updateETFACHFileWithCtrlInfo(_fileInfo, transfers[i].getDbTransKey());
                        }
                    }
                }
                catch( Exception exc )
                {
                    // The stack trace is rendered into a string so it can go through FFSDebug at
                    // level 6.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    exc.printStackTrace(pw);
                    FFSDebug.log(sw.toString(), 6);

                    FFSDebug.log(methodName + " Need to move the file to the ERROR directory", 6);
                    // The half-written temp file is moved to the error directory and the exception
                    // is rethrown, which ends processing of any transfers left in the array.
                    moveToError();
                    PerfLoggerUtil.stopPerfLogging(methodName, start, uniqueIndex);
                    throw exc;
                }
            }
            else {
                // process the transfer
                try 
                { 
                    // Any other event id is a real transfer; a failure here marks only this
                    // transfer as failed and the loop goes on.
                    processOneTransfer(transfers[i]);
                }
                catch( FFSException fe) 
                { 
                    FFSDebug.log( methodName + "failed to process external transfer " + 
                                transfers[i].getSrvrTId(), 0 ); 
                    
                    // An FFSException leaves the status code and message as set by the thrower,
                    // and that message becomes the confirm message.
                    transfers[i].setConfirmMsg(transfers[i].getStatusMsg());
                    transfers[i].setPrcStatus("BACKENDFAILED");
                    PerfLoggerUtil.stopPerfLogging(methodName, start, uniqueIndex);
                }
                catch( Exception e) 
                { 
                    FFSDebug.log( e, methodName + "failed to process external transfer " + 
                     transfers[i].getSrvrTId() + ": " + e.toString(), 0 ); 
                    // Other exceptions get status 21340 with a localized message built from the
                    // server transfer id and the exception text.
                    String msg = BPWLocaleUtil.getMessage(
                        21340,
                        new String[]{transfers[i].getSrvrTId(), e.toString()},
                        "TRANSFER_MESSAGE" );

                    transfers[i].setStatusCode(21340);
                    transfers[i].setStatusMsg(msg);
                    transfers[i].setConfirmMsg(msg);
                    transfers[i].setPrcStatus("BACKENDFAILED");
                    PerfLoggerUtil.stopPerfLogging(methodName, start, uniqueIndex);
                }
            }
        }
        // Reached only when the loop completes; the rethrow path above closes the perf log itself.
        PerfLoggerUtil.stopPerfLogging(methodName, start, uniqueIndex);
    }  

    // ------------------------------------------------------------------------

    /**
    * process each transfer to form corresponding ACH file records
    *  @param transfer
    */  
    private void processOneTransfer(TransferInfo transfer) throws FFSException
    {
        String methodName = "TransferACHAdapter.processOneTransfer: ";
        // Builds the entry for one transfer, opening or switching batches as needed, and updates
        // the caches and audit rows; validation failures set the transfer's status and return
        // without adding an entry.
        FFSDebug.log(methodName + "start", 6);
        String compACHId = null;
        String transferDest = null;
        String SEC  = null;
        String memo = null;
        ACHAddendaInfo addendaInfo = null;
        ACHRecordInfo recordInfo = null;
        ACHRecordInfo offsetRecord = null;

        // A missing destination is treated as "ITOE", so isDebit later reports a credit.
        transferDest = transfer.getTransferDest();
        if( transferDest == null )
            transferDest = "ITOE";

        ExtTransferAcctInfo extAcctInfo = null;
        // For "ITOE" the external account is the receiving to-account; for any other destination
        // it is the from-account being debited.
        if( transferDest.compareTo("ITOE") == 0)
            extAcctInfo = transfer.getAccountToInfo();
        else
            extAcctInfo = transfer.getAccountFromInfo();

        // Without external account data no entry can be built, so the transfer fails with 21180
        // before any batch state is changed.
        if( extAcctInfo == null ) 
        {
            String msg = BPWLocaleUtil.getMessage(
                         21180,
                         null,
                         "TRANSFER_MESSAGE" );

            FFSDebug.log(methodName +  msg, 6);

            transfer.setPrcStatus("BACKENDFAILED");
            transfer.setStatusCode(
                       21180);
            transfer.setStatusMsg(msg);
            transfer.setConfirmMsg(msg);
            FFSDebug.log(methodName 
                    + "Skip this transfer [" + transfer.getSrvrTId() 
                    + "], status = "  
                    + transfer.getStatusMsg(), 0);

            return;
        }

        // The transfer's type detail is the SEC code; null defaults to "CCD".
        SEC = transfer.getTypeDetail();

        if(SEC == null) 
            SEC="CCD";

        ExtTransferCompanyInfo extCompInfo = transfer.getExtTransferCompanyInfo();
        // The company ACH id is one of the keys that decides whether the open batch can take this
        // entry.
        compACHId = extCompInfo.getCompACHId();

        // Prenote maturity and due-date checks apply only to a non-null category other than
        // PRENOTE_ENTRY; a null category or a prenote entry skips both and is marked POSTEDON at
        // once.
        if( transfer.getTransferCategory() != null && 
            !transfer.getTransferCategory().equals(
                "PRENOTE_ENTRY"))
        {  //not a prenote check
            // isPrenoteMatured writes its reason onto the account info, and that code and message
            // are copied onto the transfer.
            if (! isPrenoteMatured(extAcctInfo))
            {
                FFSDebug.log(methodName +  "Prenote is not mature. " 
                            + extAcctInfo.getStatusMsg(), 6);
                transfer.setPrcStatus("BACKENDFAILED");
                transfer.setStatusCode(extAcctInfo.getStatusCode());
                transfer.setStatusMsg(extAcctInfo.getStatusMsg());
                transfer.setConfirmMsg(extAcctInfo.getStatusMsg());
                FFSDebug.log(methodName+ "Skip this transfer, status =" 
                                    + transfer.getStatusMsg(), 0);
                return;         
            }
            else if(! validateDateDue(transfer))
            {
                // validateDateDue has already set the failure status on the transfer (except for a
                // null due date), so only the confirm message is filled in here.
                FFSDebug.log(methodName+ "Skip this transfer, status =" 
                             + transfer.getStatusMsg(), 0);
                transfer.setConfirmMsg(transfer.getStatusMsg());
                return; 
            }
        }
        else
            transfer.setPrcStatus("POSTEDON");

        // start a new batch when destination, company, SEC code or effective date changes
        boolean isNewBatch = false;
        // When offsets are off, a change of destination starts a new batch; when they are on,
        // destination is not compared and only company id, SEC code or due date matter. Example:
        // an open CCD batch for company A dated D receives a CCD transfer for company A dated D2,
        // so the last test is true and a new batch starts.
        if (! _createOffset && (
            (_transferDest != null && transferDest == null) 
            || (_transferDest == null && transferDest != null) 
            || _transferDest.compareTo(transferDest) != 0
           ))
            isNewBatch = true;
        else if ((_compACHId != null && compACHId == null) 
            || (_compACHId == null && compACHId != null) 
            || _compACHId.compareTo(compACHId) != 0)
            isNewBatch = true;
        else if ((_currentSECCode != null && SEC == null) 
            || (_currentSECCode == null && SEC != null) 
            || _currentSECCode.compareTo(SEC) != 0)
            isNewBatch = true;
        else if (_entryEffDt != null && (! _entryEffDt.equals(transfer.getDateDue())))
            isNewBatch = true;

        if (isNewBatch)
        {
            // The previous batch is closed the same way as on event "2": a control record if it
            // had entries, otherwise its header is removed.
            if (_fileCache.batchHeaderFound)
            {
                if( _entryEffDt != null )
                {
                    ACHRecordInfo batchControl = createBatchControl(_compACHId,_currentBatchHeader);
                    _records.add(batchControl);
                    _etfRecords.add(batchControl);

                    _fileCache.batchCtrlFound = true;	
                    updateETFACHBatchWithControlInfo(batchControl,transfer.getDbTransKey());
                    _entryEffDt = null;
                }
                else
                {
                    // The empty header is the last record, so removing it and decrementing the
                    // counts undoes createBatchHeader's bookkeeping for it.
                    int size = _records.size();
                    _records.remove(size-1);	
                    _fileCache.fileBatchCount--; // the header is no longer counted
                    _fileCache.recCount--;
                    cleanETFACHBatch(transfer.getDbTransKey());
                }
            }

            // The new batch key is stored before createBatchHeader runs, because createBatchHeader
            // reads _transferDest to choose the service class.
            _compACHId = compACHId;
            _transferDest = transferDest;
            _currentSECCode = SEC;
            // The flags and batch cache are reset so the header block below runs; after this reset
            // the check on the next condition is always true.
            _fileCache.batchHeaderFound = false;
            _fileCache.batchCtrlFound = false;
            _fileCache.batchCache = new ACHBatchCache();

            if( ! _fileCache.batchHeaderFound )
            {
                // createBatchHeader also recomputes _createOffset, so the offset checks later in
                // this method follow the new batch's setting.
                _currentBatchHeader = createBatchHeader(extCompInfo,SEC);
                _records.add(_currentBatchHeader);
                _etfRecords.add(_currentBatchHeader);
                _fileCache.batchHeaderFound = true;
                // The batch audit row is created now with a placeholder date and completed when
                // the batch closes.
                addETFACHBatch(_currentBatchHeader, transfer.getDbTransKey(), transfer.getCustomerId());
            }
        }

        String category = transfer.getTransferCategory();
        // "ETOI" means a debit entry, anything else a credit.
        boolean isDebit = isDebit(transferDest);

        String acctType = extAcctInfo.getAcctType();
        // The code depends on account type, category and direction, as worked out in
        // getTransactionCode.
        short transCode = getTransactionCode(acctType, category, isDebit);

        // The offset entry posts to the internal side: the from-account type for a credit entry
        // and the to-account type for a debit entry.
        String offsetAcctType = transfer.getAccountFromType();
        if (isDebit) offsetAcctType = transfer.getAccountToType();
        if (_createOffset)
        {
            // Offset entries need a Checking or Savings account; otherwise the transfer fails with
            // 27017. A batch header opened above stays without entries and is dropped when the
            // batch closes, since _entryEffDt is still null.
            if (!"Checking".equalsIgnoreCase(offsetAcctType)
                && !"Savings".equalsIgnoreCase(offsetAcctType))
            {
                transfer.setPrcStatus("BACKENDFAILED");
                transfer.setStatusCode(27017);
                transfer.setStatusMsg("External Transfer offset account must be "
                                    + "Checking or Savings account");
                transfer.setConfirmMsg(transfer.getStatusMsg());
                return;
            }
        }

        // Only CCD and PPD can get offset entries; WEB and TEL never do, and TEL gets no addenda
        // even when a memo is present.
        if( SEC.compareTo("CCD") == 0)
        {
            recordInfo = createCCDRecordInfo(transfer,extAcctInfo,transCode,extCompInfo.getCompName());
            memo = transfer.getMemo();
            if( memo != null && memo.trim().length() > 0)
                addendaInfo = createCCDAddendaInfo(transfer,recordInfo);	

            // create balancer record if enabled, prenote entries get none
            if (_createOffset && !"PRENOTE_ENTRY".equals(transfer.getTransferCategory())) 
                offsetRecord = createOffsetCCDRecordInfo(transfer,isDebit, 
                            getTransactionCode(offsetAcctType,category,!isDebit),extCompInfo.getCompName());
        }
        else if( SEC.compareTo("PPD") == 0)
        {
            recordInfo = createPPDRecordInfo(transfer,extAcctInfo,transCode);
            memo = transfer.getMemo();
            if( memo != null && memo.trim().length() > 0)
                addendaInfo = createPPDAddendaInfo(transfer,recordInfo); 

            // create balancer record if enabled, prenote entries get none
            if (_createOffset && !"PRENOTE_ENTRY".equals(transfer.getTransferCategory())) 
                offsetRecord = createOffsetPPDRecordInfo(transfer,isDebit, 
                        getTransactionCode(offsetAcctType,category,!isDebit),extCompInfo.getCompName());
        }
        else if( SEC.compareTo("WEB") == 0)
        {
            recordInfo = createWEBRecordInfo(transfer,extAcctInfo,transCode);
            memo = transfer.getMemo();
            if( memo != null && memo.trim().length() > 0)
                addendaInfo = createWEBAddendaInfo(transfer,recordInfo);	
        }
        else if( SEC.compareTo("TEL") == 0)
        {
            recordInfo = createTELRecordInfo(transfer,extAcctInfo,transCode);
        }

        // The entry is built before its content is read for the confirm message at the end; the
        // offset entry uses different build flags.
        ACHAgent.build(recordInfo, true, true, true);
        if (offsetRecord != null) ACHAgent.build(offsetRecord, false, false, true);

        // Adds the first 8 digits of the receiving routing number to the batch hash; for example
        // routing number 123456789 adds 12345678.
        _fileCache.batchCache.batchHash += Long.parseLong((extAcctInfo.getAcctBankRtn()).substring(0, 8));
        // An offset record hashes its own receiving routing number too, so the batch hash covers
        // both entries.
        if (offsetRecord != null)
            _fileCache.batchCache.batchHash += Long.parseLong((String) offsetRecord.getFieldValueObject("Receiving_DFI_Identification"));

        // updateFileCache counts only the entry itself, so an addenda record adds one more record
        // and one more entry/addenda count at both file and batch level.
        if (addendaInfo != null)
        {
            _fileCache.recCount += 1;
            _fileCache.fileEntryCount += 1;
            _fileCache.batchCache.batchEntryCount++;
        }

        // The addenda is attached to the entry, so writing the entry also covers its addenda; the
        // offset entry is appended after the main entry.
        _records.add(recordInfo); //save the records so we can write to file when batch is complete
        _etfRecords.add(recordInfo);

        // The batch effective date is updated before the audit entry is added, and the entry
        // counts and sums only after the entry record is in place.
        updateEffDate(transfer.getDateDue());
        addETFACHEntry(recordInfo, transfer.getDbTransKey(), transfer.getCategory());
        updateFileCache(transfer,isDebit);

        if (offsetRecord != null)
        {
            _records.add(offsetRecord); //save the records so we can write to file when batch is complete
            // The offset entry is counted in the opposite direction, so the batch carries equal
            // debit and credit totals for each balanced transfer; only the main entry gets an
            // audit row.
            updateFileCache(transfer,!isDebit);
        }

        // The built entry content becomes the confirm message, and the posting date is taken from
        // the transfer's date-to-post.
        transfer.setConfirmMsg(recordInfo.getRecordContent());
        transfer.setPrcStatus("POSTEDON");
        transfer.setDatePosted(transfer.getDateToPost());

        FFSDebug.log(methodName + "end", 6);
    }


    // ------------------------------------------------------------------------
    /**
    * Insert the file control information into the temp ACH working file, also count up
    * _recCount for the file control
    */
    private void writeFileControl() throws FFSException
    {
        // The file control record counts itself, so the record count is incremented before
        // ACHAdapterUtil writes the control using the cache totals.
        _fileCache.recCount += 1;

        ACHAdapterUtil.writeFileControl(_tempFileName, _fileCache, _achAgent, _achVersion);
    }

    /**
    * prepare temp NACHA file for external transfer file
    * @param achFIInfo
    * @return file name for the temp file
    * @throws FFSException
    */
    private String getTempFileName(ACHFIInfo achFIInfo) throws FFSException
    {
        // The temp file is prepared only once per name; later calls return the same name without
        // counting another file header.
        if(_tempFileName == null)
        {
            _tempFileName = ACHAdapterUtil.prepareExportFile(
                    achFIInfo,
                    _tempFileBase,
                    _errorFileBase,
                    false,
                    _achAgent,
                    _achVersion,
                    _interExtension);

            // Counts the file header that prepareExportFile writes.
            _fileCache.recCount += 1; //file header created
        }
        return _tempFileName;
    }

    /**
    * Create the Batch Header Record
    */
    private ACHRecordInfo createBatchHeader(ExtTransferCompanyInfo extCompInfo, String SEC)
    {
        ACHRecordInfo batchHeader = new ACHRecordInfo();	

        // The file batch count doubles as the batch number, so the first batch of a file is number
        // 1, the second number 2, and so on.
        _fileCache.fileBatchCount++;

        TypeBatchHeaderRecord batchHeaderRecord = new TypeBatchHeaderRecord();
        batchHeaderRecord.Record_Type_Code = 5;

        // Service class starts at 220 for credit batches; a null destination is taken as "ETOI"
        // here and switches the class to 225.
        batchHeaderRecord.Service_Class_Code = 220;
        if(_transferDest == null )
            _transferDest = "ETOI";
        if(_transferDest.compareTo("ETOI") == 0)
        {
            batchHeaderRecord.Service_Class_Code = 225;
        }

        // determine if this batch gets balancing offset records
        _createOffset = false;
        
        // The offset decision is per batch: for example a "Vendor" file with vendor offsets
        // enabled gets offsets in every batch whatever the destination, and the service class
        // becomes 200 because the batch will hold both debits and credits.
        if (("Vendor".equals(_category) && _VendOffset) ||
            ("Employee".equals(_category) && _EmplOffset) ||
            ("ETOI".equals(_transferDest) && _EtoIOffset) ||
            ("ITOE".equals(_transferDest) && _ItoEOffset))
        {
            _createOffset = true;
            batchHeaderRecord.Service_Class_Code = 200;
        }

        batchHeaderRecord.Company_Name = extCompInfo.getCompName();

        batchHeaderRecord.Company_Identification = extCompInfo.getCompACHId();
        batchHeaderRecord.Originating_DFI_Identification = _achFIInfo.getODFIACHId8();
        // Originator status code is fixed at "1" for every batch.
        batchHeaderRecord.Originator_Status_Code = "1";
        batchHeaderRecord.Batch_Number = _fileCache.fileBatchCount;
        batchHeaderRecord.Standard_Entry_Class_Code = SEC;
        batchHeaderRecord.Company_Entry_Description = extCompInfo.getCompDescription();

        // Record type 5 marks a batch header, matching the record's own Record_Type_Code.
        batchHeader.setRecordType(5);
        batchHeader.setRecord(batchHeaderRecord);

        // record the count 
        _fileCache.recCount += 1;
        // Counts the header record and gives the batch an empty cache, so entry counts, sums and
        // hash start from zero for this batch.
        _fileCache.batchCache = new ACHBatchCache();

        return batchHeader;
    }

    /**
    * Create the Batch Control record
    */
    private ACHRecordInfo createBatchControl(
            String compACHId, ACHRecordInfo batchHeader)
    {

        ACHRecordInfo batchControl = new ACHRecordInfo();

        TypeBatchControlRecord batchControlRecord = new TypeBatchControlRecord();

        batchControlRecord.Record_Type_Code = 8;

        // The MAC is generated from the full ODFI id through the MacGenerator bean looked up on
        // each call.
        MacGenerator macGenerator = OSGIUtil.getBean(MacGenerator.class);
        batchControlRecord.Message_Authentication_Code = macGenerator.generateMac(_achFIInfo.getODFIACHId());
        batchControlRecord.Message_Authentication_CodeExists = true;

        // Entry/addenda count, debit and credit totals all come from the batch cache that
        // updateFileCache and the addenda step fill; the sums are in cents.
        batchControlRecord.Entry_Addenda_Count = _fileCache.batchCache.batchEntryCount;
        batchControlRecord.Total_Debits = _fileCache.batchCache.batchDebitSum.longValue();
        batchControlRecord.Total_Credits = _fileCache.batchCache.batchCreditSum.longValue();
        batchControlRecord.Company_Identification = compACHId;
        // The batch number is read before any next header increments the count, so it matches the
        // header of the batch being closed.
        batchControlRecord.Batch_Number = _fileCache.fileBatchCount;
        TypeBatchHeaderRecord batchHeaderRecord = (TypeBatchHeaderRecord) batchHeader.getRecord();
        // The service class is copied from the header, so an offset batch's control also carries
        // 200.
        batchControlRecord.Service_Class_Code = batchHeaderRecord.Service_Class_Code;

        batchControlRecord.Reserved6 = "";
        batchControlRecord.Originating_DFI_Identification = batchHeaderRecord.Originating_DFI_Identification;
        // The header's company id is assigned after the parameter's value, so the header's value
        // is the one that remains.
        batchControlRecord.Company_Identification = batchHeaderRecord.Company_Identification;
        // The batch hash goes into the control record and is also added to the file hash that the
        // file control record uses.
        batchControlRecord.Entry_Hash = _fileCache.batchCache.batchHash;
        batchControl.setRecordType(8);
        batchControl.setRecord(batchControlRecord);

        // record the count
        _fileCache.recCount += 1;

        // record the hash, to be inserted into the file control
        _fileCache.fileHash += _fileCache.batchCache.batchHash;

        return batchControl;
    }

    /**
    * Build the entry record data from the source information
    *
    * @param  transferInfo transfer info object

    * @return        ACHRecordInfo object
    */
    private ACHRecordInfo createCCDRecordInfo(
        TransferInfo transferInfo, ExtTransferAcctInfo extAcctInfo,
        short transactionCode, String compName) throws FFSException
    {
        ACHRecordInfo recordInfo = new ACHRecordInfo();          
        TypeCCDEntryDetailRecord typeCCD = new TypeCCDEntryDetailRecord();

        // CCD entries carry the recipient id as the identification number.
        typeCCD.Identification_Number = extAcctInfo.getRecipientId();
        typeCCD.Identification_NumberExists = true;
        // With a customer id the receiving name is the recipient's name; without one the
        // originating company's name is used instead.
        if (transferInfo.getCustomerId() != null) {
            typeCCD.Receiving_Company_Name = extAcctInfo.getRecipientName22(); 
        } else {
            // embedded ACH does not pass customerId
            typeCCD.Receiving_Company_Name = compName;
        }        
        typeCCD.Record_Type_Code = 6;

        typeCCD.Transaction_Code = transactionCode;

        // The first 8 digits of the routing number go into the receiving DFI field, and the check
        // digit is derived from those 8 digits.
        typeCCD.Receiving_DFI_Identification = 
                            (extAcctInfo.getAcctBankRtn()).substring(0, 8);

        typeCCD.Check_Digit = BPWUtil.calculateCheckDigit(typeCCD.Receiving_DFI_Identification);


        typeCCD.DFI_Account_Number = extAcctInfo.getAcctNum17();
        // The amount is converted to cents, for example "25.00" becomes 2500.
        typeCCD.Amount = convertToLongAmount(transferInfo.getAmount());

        // The trace sequence is the time-based base plus the file's entry count, so entries later
        // in the file get larger numbers.
        long traceNum = new Long(traceNumCount).longValue() + _fileCache.fileEntryCount;

        try
        {
            // The trace number joins the FI routing prefix and the sequence padded to 10
            // characters with '0'; if composing it throws, the exception is swallowed, leaving
            // Trace_Number as it was and no confirm number set.
            typeCCD.Trace_Number = BPWUtil.composeTraceNum( 
                                _bpwFIInfo.getFIRTN().substring(0, 8), FFSUtil.padWithChar(Long.toString(traceNum), 10, true, '0'));

            // The transfer's confirm number is derived from the same trace number.
            transferInfo.setConfirmNum(BPWUtil.composeTraceNumStr(null,
                                String.valueOf(typeCCD.Trace_Number)));
        }
        catch( Exception e ) { }

        recordInfo.setRecord(typeCCD);
        recordInfo.setRecordType(6);
        recordInfo.setClassCode("CCD");

        recordInfo.setAchVersion(_achVersion);
        recordInfo.setLogId(transferInfo.getLogId());

        return recordInfo;
    }

    // ------------------------------------------------------------------------
    /**
    * Build the payment related info data from the source information
    *
    * @param  transferInfo transfer info object
    * @param  recordInfo the corresponding entry record

    * @return        ACHAddendaInfo object
    */
    private ACHAddendaInfo createCCDAddendaInfo(TransferInfo transferInfo, ACHRecordInfo recordInfo)
    {
        ACHAddendaInfo addendaInfo = new ACHAddendaInfo();

        TypeCCDAddendaRecord mbObj = new TypeCCDAddendaRecord();

        mbObj.Record_Type_Code = 7;
        mbObj.Addenda_Type_Code = 5;

        try
        {
            // The memo is padded to 80 characters with spaces; if padding throws, the addenda is
            // kept but marked as having no payment information.
            mbObj.Payment_Related_Information = FFSUtil.padWithChar(transferInfo.getMemo(),
                                80, false, ' ');
            mbObj.Payment_Related_InformationExists = true;
        }
        catch(Exception e)
        {
            mbObj.Payment_Related_InformationExists = false;
        }
        // Only one addenda per entry is ever created, so its sequence number is always 1.
        mbObj.Addenda_Sequence_Number = 1;
        // The entry detail sequence number is derived from the entry's trace number, which ties
        // the addenda to its entry.
        mbObj.Entry_Detail_Sequence_Number = BPWUtil.composeAddendaEntryDetailSeqNum(String.valueOf((Long)
                    recordInfo.getFieldValueObject("Trace_Number")));

        addendaInfo.setAddenda(mbObj);
        addendaInfo.setClassCode("CCD");
        addendaInfo.setAchVersion(_achVersion);

        short ind = 1; // 1 indicate Addenda for this entry, no more than 1 for external transfer
        // Setting the addenda indicator to 1 and attaching the addenda array makes the entry
        // report and write its addenda.
        recordInfo.setFieldValueObject("Addenda_Record_Indicator", new Short( ind));
        recordInfo.setAddenda(new ACHAddendaInfo[]{addendaInfo});
        recordInfo.setLogId(transferInfo.getLogId());

        return addendaInfo;
    }

    // ------------------------------------------------------------------------
    /**
    * Build the offset entry record data from the source information
    *
    * @param  transferInfo transfer info object
    * @param  isDebit 
    *
    * @return        ACHRecordInfo object
    */
    private ACHRecordInfo createOffsetCCDRecordInfo(
                TransferInfo transferInfo, boolean isDebit,
                short transactionCode, String compName) throws FFSException
    {
        ACHRecordInfo recordInfo = new ACHRecordInfo();          
        TypeCCDEntryDetailRecord typeCCD = new TypeCCDEntryDetailRecord();

        // The identification number "Balanced" marks this as the offset entry rather than a
        // customer entry.
        typeCCD.Identification_Number = "Balanced";
            // marks this record as the balancing offset record
        typeCCD.Identification_NumberExists = true;
        typeCCD.Receiving_Company_Name = compName;
        typeCCD.Record_Type_Code = 6;

        typeCCD.Transaction_Code = transactionCode;

        // For a credit main entry the offset posts to the from-bank routing number and
        // 17-character from-account number.
        String rtnNumber = (transferInfo.getBankFromRtn()).substring(0, 8);
        String acctNumber = transferInfo.getAccountFromNum17();
        // For a debit main entry the offset posts to the to-bank routing number and the to-account
        // number, cut to its first 17 characters when longer.
        if (isDebit)
        {
            rtnNumber = (transferInfo.getBankToRtn()).substring(0, 8);
            String num17 = transferInfo.getAccountToNum();
            if (num17 != null && num17.length() > 17) num17 = num17.substring(0, 17);
            acctNumber = num17;
        }

        typeCCD.Receiving_DFI_Identification = rtnNumber;

        typeCCD.Check_Digit = BPWUtil.calculateCheckDigit(rtnNumber);


        typeCCD.DFI_Account_Number = acctNumber;
        typeCCD.Amount = convertToLongAmount(transferInfo.getAmount());

        // The offset takes the trace sequence one above the main entry's: with a file entry count
        // of n, the main entry gets base + n and this one base + n + 1.
        long traceNum = new Long(traceNumCount).longValue() + _fileCache.fileEntryCount + 1;
                    // use the later trace number for the balancing record

        try
        {
            // No confirm number is set here, so the transfer keeps the one from its main entry.
            typeCCD.Trace_Number = BPWUtil.composeTraceNum( 
                                _bpwFIInfo.getFIRTN().substring(0, 8), FFSUtil.padWithChar(Long.toString(traceNum), 10, true, '0'));
        }
        catch( Exception e ) { }

        recordInfo.setRecord(typeCCD);
        recordInfo.setRecordType(6);
        recordInfo.setClassCode("CCD");

        recordInfo.setAchVersion(_achVersion);
        recordInfo.setLogId(transferInfo.getLogId());

        return recordInfo;
    }

    // ------------------------------------------------------------------------
    /**
    * Build the PPD entry record data from the source information
    *
    * @param  transferInfo transfer info object

    * @return        ACHRecordInfo object
    */
    private ACHRecordInfo createPPDRecordInfo(TransferInfo transferInfo,
                ExtTransferAcctInfo extAcctInfo,
                short transactionCode) throws FFSException
    {
        ACHRecordInfo recordInfo = new ACHRecordInfo();          
        TypePPDEntryDetailRecord typePPD = new TypePPDEntryDetailRecord();

        typePPD.Record_Type_Code = 6;

        typePPD.Transaction_Code = transactionCode;

        typePPD.Receiving_DFI_Identification =
                    (extAcctInfo.getAcctBankRtn()).substring(0, 8);

        typePPD.Check_Digit = BPWUtil.calculateCheckDigit(typePPD.Receiving_DFI_Identification);


        typePPD.DFI_Account_Number = extAcctInfo.getAcctNum17();
        typePPD.Amount = convertToLongAmount(transferInfo.getAmount());
        // PPD, WEB and TEL entries put the recipient id and recipient name into the individual
        // fields instead of the company fields used by CCD.
        typePPD.Individual_Identification_Number = extAcctInfo.getRecipientId();
        typePPD.Individual_Identification_NumberExists = true;
        typePPD.Individual_Name = extAcctInfo.getRecipientName22();

        // Same trace sequence rule as CCD: base plus the file entry count.
        long traceNum = new Long(traceNumCount).longValue() + _fileCache.fileEntryCount;

        try
        {
            typePPD.Trace_Number = BPWUtil.composeTraceNum( 
                                _bpwFIInfo.getFIRTN().substring(0, 8), FFSUtil.padWithChar(Long.toString(traceNum), 10, true, '0'));

            transferInfo.setConfirmNum(BPWUtil.composeTraceNumStr(null,
                                String.valueOf(typePPD.Trace_Number)));
        }
        catch( Exception e ) { }

        recordInfo.setRecord(typePPD);
        recordInfo.setRecordType(6);
        recordInfo.setClassCode("PPD");

        recordInfo.setAchVersion(_achVersion);
        recordInfo.setLogId(transferInfo.getLogId());

        return recordInfo;
    }


    // ------------------------------------------------------------------------
    /**
    * Build the payment related info data from the source information
    *
    * @param  transferInfo transfer info object
    * @param  recordInfo the corresponding entry record

    * @return        ACHAddendaInfo object
    */
    private ACHAddendaInfo createPPDAddendaInfo(TransferInfo transferInfo, ACHRecordInfo recordInfo)
    {
        ACHAddendaInfo addendaInfo = new ACHAddendaInfo();

        TypePPDAddendaRecord mbObj = new TypePPDAddendaRecord();

        mbObj.Record_Type_Code = 7;
        mbObj.Addenda_Type_Code = 5;

        try
        {
            mbObj.Payment_Related_Information = FFSUtil.padWithChar(transferInfo.getMemo(),
                                80, false, ' ');
            mbObj.Payment_Related_InformationExists = true;
        }
        catch(Exception e)
        {
            mbObj.Payment_Related_InformationExists = false;
        }
        mbObj.Addenda_Sequence_Number = 1;
        mbObj.Entry_Detail_Sequence_Number = BPWUtil.composeAddendaEntryDetailSeqNum(String.valueOf((Long)
                    recordInfo.getFieldValueObject("Trace_Number")));

        addendaInfo.setAddenda(mbObj);
        addendaInfo.setClassCode("PPD");
        addendaInfo.setAchVersion(_achVersion);

        short ind = 1; // 1 indicate Addenda for this entry, no more than 1 for external transfer
        // Marks the entry as carrying one addenda and attaches it, as in the CCD variant.
        recordInfo.setFieldValueObject("Addenda_Record_Indicator", new Short( ind));
        recordInfo.setAddenda(new ACHAddendaInfo[]{addendaInfo});

        return addendaInfo;
    }

    // ------------------------------------------------------------------------
    /**
    * Build the offset PPD entry record data from the source information
    *
    * @param  transferInfo transfer info object
    * @param  isDebit 

    * @return        ACHRecordInfo object
    */
    private ACHRecordInfo createOffsetPPDRecordInfo(TransferInfo transferInfo, boolean isDebit,
                short transactionCode, String compName) throws FFSException
    {
        ACHRecordInfo recordInfo = new ACHRecordInfo();          
        TypePPDEntryDetailRecord typePPD = new TypePPDEntryDetailRecord();

        typePPD.Record_Type_Code = 6;

        typePPD.Transaction_Code = transactionCode;

        // Chooses the internal side in the same way as the CCD offset: from-bank and from-account
        // for a credit, to-bank and the to-account number cut to 17 characters for a debit.
        String rtnNumber = (transferInfo.getBankFromRtn()).substring(0, 8);
        String acctNumber = transferInfo.getAccountFromNum17();
        if (isDebit)
        {
            rtnNumber = (transferInfo.getBankToRtn()).substring(0, 8);
            String num17 = transferInfo.getAccountToNum();
            if (num17 != null && num17.length() > 17) num17 = num17.substring(0, 17);
            acctNumber = num17;
        }

        typePPD.Receiving_DFI_Identification = rtnNumber;

        typePPD.Check_Digit = BPWUtil.calculateCheckDigit(rtnNumber);


        typePPD.DFI_Account_Number = acctNumber;
        typePPD.Amount = convertToLongAmount(transferInfo.getAmount());
        // "Balanced" in the individual id marks the offset entry; the company name stands in as
        // the individual name.
        typePPD.Individual_Identification_Number = "Balanced";
            // marks this record as the balancing offset record
        typePPD.Individual_Identification_NumberExists = true;
        typePPD.Individual_Name = compName;

        // One above the main entry's trace sequence, matching the CCD offset rule.
        long traceNum = new Long(traceNumCount).longValue() + _fileCache.fileEntryCount + 1;
                    // use the later trace number for the balancing record

        try
        {
            typePPD.Trace_Number = BPWUtil.composeTraceNum( 
                                _bpwFIInfo.getFIRTN().substring(0, 8), FFSUtil.padWithChar(Long.toString(traceNum), 10, true, '0'));
        }
        catch( Exception e ) { }

        recordInfo.setRecord(typePPD);
        recordInfo.setRecordType(6);
        recordInfo.setClassCode("PPD");

        recordInfo.setAchVersion(_achVersion);
        recordInfo.setLogId(transferInfo.getLogId());

        return recordInfo;
    }

    // ------------------------------------------------------------------------
    /**
    * Build the WEB entry record data from the source information
    *
    * @param  transferInfo transfer info object

    * @return        ACHRecordInfo object
    */
    private ACHRecordInfo createWEBRecordInfo(TransferInfo transferInfo,
                ExtTransferAcctInfo extAcctInfo,
                short transactionCode) throws FFSException
    {
        ACHRecordInfo recordInfo = new ACHRecordInfo();          
        TypeWEBEntryDetailRecord typeWEB = new TypeWEBEntryDetailRecord();

        typeWEB.Record_Type_Code = 6;

        typeWEB.Transaction_Code = transactionCode;

        typeWEB.Receiving_DFI_Identification = 
                    (extAcctInfo.getAcctBankRtn()).substring(0, 8);

        typeWEB.Check_Digit = BPWUtil.calculateCheckDigit(typeWEB.Receiving_DFI_Identification);


        typeWEB.DFI_Account_Number = extAcctInfo.getAcctNum17();
        typeWEB.Amount = convertToLongAmount(transferInfo.getAmount());
        typeWEB.Individual_Identification_Number = extAcctInfo.getRecipientId();
        typeWEB.Individual_Identification_NumberExists = true;
        typeWEB.Individual_Name = extAcctInfo.getRecipientName22();
        // WEB entries carry payment type code "S".
        typeWEB.Payment_Type_Code = "S";

        // Same trace sequence rule as the other entry builders.
        long traceNum = new Long(traceNumCount).longValue() + _fileCache.fileEntryCount;

        try
        {
            typeWEB.Trace_Number = BPWUtil.composeTraceNum( 
                                _bpwFIInfo.getFIRTN().substring(0, 8), FFSUtil.padWithChar(Long.toString(traceNum), 10, true, '0'));

            transferInfo.setConfirmNum(BPWUtil.composeTraceNumStr(null,
                                String.valueOf(typeWEB.Trace_Number)));
        }
        catch( Exception e ) { }

        recordInfo.setRecord(typeWEB);
        recordInfo.setRecordType(6);
        recordInfo.setClassCode("WEB");

        recordInfo.setAchVersion(_achVersion);
        recordInfo.setLogId(transferInfo.getLogId());

        return recordInfo;
    }

    // ------------------------------------------------------------------------
    /**
    * Build the payment related info data from the source information
    *
    * @param  transferInfo transfer info object
    * @param  recordInfo the corresponding entry record

    * @return        ACHAddendaInfo object
    */
    private ACHAddendaInfo createWEBAddendaInfo(TransferInfo transferInfo, ACHRecordInfo recordInfo)
    {
        ACHAddendaInfo addendaInfo = new ACHAddendaInfo();

        TypeWEBAddendaRecord mbObj = new TypeWEBAddendaRecord();

        mbObj.Record_Type_Code = 7;
        mbObj.Addenda_Type_Code = 5;
        try
        {
            mbObj.Payment_Related_Information = FFSUtil.padWithChar(transferInfo.getMemo(),
                                80, false, ' ');
            mbObj.Payment_Related_InformationExists = true;
        }
        catch(Exception e)
        {
            mbObj.Payment_Related_InformationExists = false;
        }
        mbObj.Addenda_Sequence_Number = 1;
        // Ties the addenda to the WEB entry through its trace number, as in the CCD and PPD
        // variants.
        mbObj.Entry_Detail_Sequence_Number = BPWUtil.composeAddendaEntryDetailSeqNum(String.valueOf((Long)
                    recordInfo.getFieldValueObject("Trace_Number")));

        addendaInfo.setAddenda(mbObj);
        addendaInfo.setClassCode("WEB");
        addendaInfo.setAchVersion(_achVersion);

        short ind = 1; // 1 indicate Addenda for this entry, no more than 1 for external transfer
        recordInfo.setFieldValueObject("Addenda_Record_Indicator", new Short( ind));
        recordInfo.setAddenda(new ACHAddendaInfo[]{addendaInfo});

        return addendaInfo;
    }

    // ------------------------------------------------------------------------
    /**
    * Build the TEL entry record data from the source information
    *
    * @param  transferInfo transfer info object

    * @return        ACHRecordInfo object
    */
    private ACHRecordInfo createTELRecordInfo(TransferInfo transferInfo,
                ExtTransferAcctInfo extAcctInfo,
                short transactionCode) throws FFSException
    {
        ACHRecordInfo recordInfo = new ACHRecordInfo();          
        TypeTELEntryDetailRecord typeTEL = new TypeTELEntryDetailRecord();

        typeTEL.Record_Type_Code = 6;

        typeTEL.Transaction_Code = transactionCode;

        typeTEL.Receiving_DFI_Identification = 
                    (extAcctInfo.getAcctBankRtn()).substring(0, 8);

        typeTEL.Check_Digit = BPWUtil.calculateCheckDigit(typeTEL.Receiving_DFI_Identification);


        typeTEL.DFI_Account_Number = extAcctInfo.getAcctNum17();
        typeTEL.Amount = convertToLongAmount(transferInfo.getAmount());
        // TEL entries carry the recipient id and name like PPD but never get an addenda.
        typeTEL.Individual_Identification_Number = extAcctInfo.getRecipientId();
        typeTEL.Individual_Identification_NumberExists = true;
        typeTEL.Individual_Name = extAcctInfo.getRecipientName22();

        long traceNum = new Long(traceNumCount).longValue() + _fileCache.fileEntryCount;

        try
        {
            typeTEL.Trace_Number = BPWUtil.composeTraceNum( 
                                _bpwFIInfo.getFIRTN().substring(0, 8), FFSUtil.padWithChar(Long.toString(traceNum), 10, true, '0'));

            transferInfo.setConfirmNum(BPWUtil.composeTraceNumStr(null,
                                String.valueOf(typeTEL.Trace_Number)));
        }
        catch( Exception e ) { }

        recordInfo.setRecord(typeTEL);
        recordInfo.setRecordType(6);
        recordInfo.setClassCode("TEL");

        recordInfo.setAchVersion(_achVersion);
        recordInfo.setLogId(transferInfo.getLogId());

        return recordInfo;
    }


    // ------------------------------------------------------------------------
    /**
    * Convert the local amount string to long (cents)
    *
    * @param  amount local amount string
    *
    * @return        long value
    */
    private long convertToLongAmount(String amount)
    {
        // Multiplies by 100 and drops any fraction: "12.34" gives 1234 and "12.345" gives 1234.
        BigDecimal decimal = new BigDecimal(amount);
        decimal = decimal.multiply(new BigDecimal(100.0));

        return decimal.longValue();
    }

    // ------------------------------------------------------------------------
    /**
    * update _fileCache for each transfer processed
    *
    * @param  transferInfo transfer info object
    * @param  isDebit
    */
    private void updateFileCache(TransferInfo transferInfo, boolean isDebit)
    {
        // Routes the entry to the debit or credit side of both the file and batch caches.
        if (isDebit)
            updateDebitInFileCache(transferInfo);
        else
            updateCreditInFileCache(transferInfo);

    }

    /**
    * update _fileCache for the transfer credited
    *
    * @param  transferInfo transfer info object
    */
    private void updateCreditInFileCache(TransferInfo transferInfo)
    {
        // Each credit entry adds one record, one file entry, one credit count and its cents amount
        // at the file level, then the same at the batch level; a null transfer changes nothing.
        if( transferInfo != null)
        {
            _fileCache.recCount += 1;
            _fileCache.fileEntryCount += 1;
            _fileCache.creditCount += 1;
            // The cents value is turned back into a string and a BigDecimal, so the sums stay in
            // cents; for example "10.50" adds 1050.
            _fileCache.fileCreditSum =
                _fileCache.fileCreditSum.add(
                    BPWUtil.getBigDecimal(
                        "" + convertToLongAmount(transferInfo.getAmount()))
                );

            _fileCache.batchCache.creditCount += 1;
            _fileCache.batchCache.batchEntryCount++;
            _fileCache.batchCache.batchCreditSum =
                _fileCache.batchCache.batchCreditSum.add(
                    BPWUtil.getBigDecimal(
                        "" + convertToLongAmount(transferInfo.getAmount()))
                );
        }
    }

    /**
    * update _fileCache for the transfer debited
    *
    * @param  transferInfo transfer info object
    */
    private void updateDebitInFileCache(TransferInfo transferInfo)
    {
        if( transferInfo != null)
        {
            _fileCache.recCount += 1;
            _fileCache.fileEntryCount += 1;
            _fileCache.debitCount += 1;
            _fileCache.fileDebitSum =
                _fileCache.fileDebitSum.add(
                    BPWUtil.getBigDecimal(
                        "" + convertToLongAmount(transferInfo.getAmount()))
                );

            // Mirrors the credit update on the debit side: one entry, one debit count and the
            // cents amount added to the batch totals.
            _fileCache.batchCache.batchEntryCount++;
            _fileCache.batchCache.debitCount += 1;
            _fileCache.batchCache.batchDebitSum =
                _fileCache.batchCache.batchDebitSum.add(
                    BPWUtil.getBigDecimal(
                        "" + convertToLongAmount(transferInfo.getAmount()))
                );
        }
    }


    // ------------------------------------------------------------------------------
    /**
    * get transaction code for file entry Detail Record
    * @return ACH transaction code for the account type, category and direction
    */
    private short getTransactionCode(String acctType, String category, boolean isDebit)
    {
        short transCode = 0;

        // A null category counts as a normal user entry, so it gets the non-prenote codes.
        if (category == null) category = "USER_ENTRY";

        // Only "Checking" (any case) selects the checking codes; every other account type gets the
        // savings codes.
        if (acctType.equalsIgnoreCase("Checking"))
        {       
            if (isDebit)
            {
                // Each branch picks a prenote or a normal code, for example Checking, debit and
                // USER_ENTRY give 27, while Checking, credit and PRENOTE_ENTRY give 23.
                transCode = category.equals("PRENOTE_ENTRY") ? (short)28 : (short)27;
            }
            else 
            {
                transCode = category.equals("PRENOTE_ENTRY") ? (short)23 : (short)22;
            }

        } 
        else 
        { //Saving
            if (isDebit)
            {
                transCode = category.equals("PRENOTE_ENTRY") ? (short)38 : (short)37;
            }
            else
            {
                transCode = category.equals("PRENOTE_ENTRY") ? (short)33 : (short)32;
            }

        }

        return transCode;
    }



    // ------------------------------------------------------------------------------
    /**
    * find out whether this transfer is credit or debit
    *
    * @param transferDest transfer destination
    *
    * @return true for debit; false for credit
    */
    private boolean isDebit(String transferDest)
    {
        // Only an exact "ETOI" is a debit; any other value, including lower-case variants, is
        // treated as a credit.
        if (transferDest.equals("ETOI")) // debit the account
            return true;
        else  // transferDest.equals("ITOE"), credit the account
            return false;
    }

    // ------------------------------------------------------------------------------
    /**
    * find out whether pre-note for this account is matured
    *
    * @param acctInfo external transfer account
    *
    * @return true if the account may be used
    */
    private boolean isPrenoteMatured(ExtTransferAcctInfo acctInfo)
    {
        String methodName = "TransferACHAdapter.isPrenoteMatured: ";
        String prenoteStatus = acctInfo.getPrenoteStatus();
        FFSDebug.log( methodName, " prenote=", acctInfo.getPrenote(), 6);
        FFSDebug.log( methodName, " prenoteStatus=", prenoteStatus, 6);

        // The check applies only to accounts flagged "Y" (trimmed, any case) for prenote; any
        // other flag passes at once.
        if( acctInfo.getPrenote() != null && acctInfo.getPrenote().trim().equalsIgnoreCase("Y"))
        {
            //provides pre-note
            if( prenoteStatus == null) //pre-note has not been processed
            {
                // An account that needs a prenote but has no status yet fails with 21140, a
                // pending one with 21170 and a failed one with 21150; each writes its code and
                // message onto the account info for the caller.
                acctInfo.setStatusCode (21140);
                acctInfo.setStatusMsg("The Prenote for this external transfer account has not been processed yet");
                return false;
            }

            if( prenoteStatus.compareTo("Pending") == 0 ) //pre-note is pending
            {
                acctInfo.setStatusCode (21170);
                acctInfo.setStatusMsg("Prenote process is pending");
                return false;
            }

            if( prenoteStatus.compareTo("Failed") == 0) //pre-note failed
            {
                acctInfo.setStatusCode (21150);
                acctInfo.setStatusMsg("Prenote process has failed");
                return false;
            }
        }

        // Any other prenote status, or no prenote requirement, lets the account be used.
        return true;
    }

    // ------------------------------------------------------------------------------
    /**
    * determine if the date due of this transfer can be processed
    *
    * @param info transfer
    *
    * @return boolean
    */
    private boolean validateDateDue(TransferInfo info)
    {
        boolean isValidDtDue = true;

        // Today's date is formatted as yyyyMMdd so it can be compared as a string with the first 8
        // characters of the due date.
        String today = FFSUtil.getDateString("yyyyMMdd");
        String dateDue = info.getDateDue();
        // A null due date fails validation without setting any status on the transfer.
        if( info.getDateDue() == null )
            return false;

        // Longer due-date strings are cut to their first 8 characters before the comparison.
        if( info.getDateDue().length() > 8) // keep only the yyyyMMdd part
            dateDue = info.getDateDue().substring(0, 8);

        // check FI constraint for same day processing
        if( dateDue.compareTo(today) == 0 && info.getProcessLeadNumber() == 1) 
        {
            // A due date of today fails only when the process lead number is 1, with status 27016;
            // any other due date passes.
            isValidDtDue = false;
            info.setPrcStatus("BACKENDFAILED");
            info.setStatusCode(27016);
            info.setStatusMsg("BPW Customer does not allow same day effective date on a SEC");
        }
        return isValidDtDue;
    }

    /**
    * adjust the date due for this batch
    *
    * @param effDt effective date of the entry
    */
    private void updateEffDate(String effDt)
    {
        // Keeps the earliest due date seen in the batch, because yyyyMMdd strings compare in date
        // order.
        if( _entryEffDt == null)
            _entryEffDt = effDt;
        else if( effDt.compareTo(_entryEffDt) < 0 )
            _entryEffDt = effDt;

        String date = _entryEffDt;
        // Strings longer than 8 characters lose their last 2 characters, so a yyyyMMddHH value
        // becomes yyyyMMdd.
        if(_entryEffDt.length() > 8)
            date = _entryEffDt.substring(0,_entryEffDt.length() - 2);

        // The header's effective date is written as yyMMdd (the date minus its first 2 characters)
        // and is refreshed for every entry, so it ends up as the batch's earliest date.
        if( _fileCache.batchHeaderFound )
        {
            TypeBatchHeaderRecord batchHeaderRecord = (TypeBatchHeaderRecord) _currentBatchHeader.getRecord();
            batchHeaderRecord.Effective_Entry_Date = date.substring(2);
        }
    }

    // ------------------------------------------------------------------------------
    /**
    * called at the start of processing
    */
    private void init() throws Exception 
    {
        // The export and error directories come from properties with defaults "export" and
        // "error"; the temp directory is the export base with "temp" appended.
        String exportDir = ACHAdapterUtil.getProperty("ach.export.dir", 
                                          "export"); 
        _exportFileBase = ACHAdapterUtil.getFileNameBase(exportDir);

        String tempDir = _exportFileBase + "temp";
        _tempFileBase = ACHAdapterUtil.getFileNameBase(tempDir);

        String errorDir = ACHAdapterUtil.getProperty("ach.error.dir",
                                                "error");
        _errorFileBase = ACHAdapterUtil.getFileNameBase(errorDir); 

        // get the ACH version
        _achVersion = ACHAdapterUtil.getProperty("ach.version",
                                                "MsgSet");

        // get a reference to the ACHAgent
        _achAgent = (ACHAgent) FFSRegistry.lookup("BPWACHAGENT");

        // The extension is re-read for every file, which undoes any "EMP" or "VEND" suffix added
        // for an earlier file.
        _interExtension = ACHAdapterUtil.getProperty("bpw.externalTransfer.fileExtension", "ETF");

        // Without a registered ACH agent no record can be written, so the run stops with an
        // FFSException.
        if ( _achAgent == null )
        {
            FFSDebug.log("TransferACHAdapter.start: ACHAgent has not been started! Terminating process!", 0);
            throw new FFSException("TransferACHAdapter.start: ACHAgent has not been started! Terminating process!");
        }

        // initialize (allocate) the "cache" objects
        _fileCache = new ACHFileCache();
        // A new cache per file and a new time-based trace base, so totals start from zero and
        // trace numbers differ between files.
        traceNumCount = "" + System.currentTimeMillis();
        _records = new ArrayList();

        // read in the _offset support option
        _ItoEOffset = "true".equalsIgnoreCase(ACHAdapterUtil.getProperty("bpw.transfer.ItoE.ACH.ETF.entryBalanced.support", "false"));
        // Each offset flag is true only when its property reads "true" in any case; missing
        // properties default to "false".
        _EtoIOffset = "true".equalsIgnoreCase(ACHAdapterUtil.getProperty("bpw.transfer.EtoI.ACH.ETF.entryBalanced.support", "false"));
        _VendOffset = "true".equalsIgnoreCase(ACHAdapterUtil.getProperty("bpw.transfer.ACH.ETF.VEND.entryBalanced.support", "false"));
        _EmplOffset = "true".equalsIgnoreCase(ACHAdapterUtil.getProperty("bpw.transfer.ACH.ETF.EMP.entryBalanced.support", "false"));

    }

    // ------------------------------------------------------------------------------
    /**
    * create a file 
    * 
    * @throws FFSException
    */
    private void createNACHAFile() throws FFSException
    {
        // Prepares the temp file, or keeps the existing name, and counts the file header once.
        _tempFileName = getTempFileName(_achFIInfo);
    } 

    // -----------------------------------------------------------------------------
    /**
    * 
    * write all the records in batches into the file and closes the file
    *
    */
    private void writeRecordsAndcloseFile() throws Exception
    {
        // The records are written first, then the file control, which needs the final counts and
        // hash, then the file is moved to export; the buffer is emptied afterwards.
        if (_createEmptyFile || _fileCache.fileBatchCount > 0)
        {
            writeRecordsInFile(_records);
            writeFileControl();
            moveToExport();
            _records = new ArrayList();
        }
        else // no entry , don't create the file
        {
            // A file with no batches and no request for empty files is removed instead of
            // exported.
            deleteTempFile();
        }
    }

    private void writeRecordsInFile(ArrayList records) throws FFSException
    {
        String methodName = "TransferACHAdapter.writeRecordsInFile: ";
        FFSDebug.log(methodName, "start", 6); 
        ACHRecordInfo record = null;

        // Nothing is written when the list or the temp file name is null; otherwise each record is
        // appended to the temp file in list order.
        if (records != null && _tempFileName != null)
        {
            int len = records.size();
            for (int i = 0; i < len; i++)
            {
                record = (ACHRecordInfo) records.get(i);
                ACHAdapterUtil.writeACHRecord(_tempFileName, record, true,_achAgent);
            }
        } 
    }

    private void moveToExport() throws Exception
    {
        String methodName = "TransferACHAdapter.moveToExport: ";

        // The export file keeps the temp file's name and is placed under the export base
        // directory.
        File tempFile = new File(_tempFileName);
        tempFile.setFileHandlerProvider(fileHandlerProvider);
        String fileName = tempFile.getName();

        String exportFileName = _exportFileBase + fileName;
        File exportFile = new File(exportFileName);
        exportFile.setFileHandlerProvider(fileHandlerProvider);

        // An existing export file with the same name is first renamed into the error directory
        // with ".ACH." and the current time in milliseconds appended, so it is not overwritten.
        if (exportFile.exists())
        {
            FFSDebug.log(methodName + " export ACH file exist: " + exportFileName,
                        3);

            String exportErrorFileName = _errorFileBase + fileName + ".ACH" 
                       + "." + String.valueOf(System.currentTimeMillis());
            File errorFile = new File(exportErrorFileName);
            errorFile.setFileHandlerProvider(fileHandlerProvider);
            exportFile.renameTo(errorFile);  // move the existing file to error directory

            FFSDebug.log(methodName + " the existing file has been moved to  " 
                        + exportErrorFileName, 3);
        }
        // The temp file then takes the export file's name.
        tempFile.renameTo(exportFile); // move the temp file to export directory
    }

    private void moveToError() throws Exception
    {
        String methodName = "TransferACHAdapter.moveToError: ";

        File tempFile = new File(_tempFileName);
        tempFile.setFileHandlerProvider(fileHandlerProvider);
        String fileName = tempFile.getName();

        // The error file keeps the temp file's name under the error base directory.
        String errorFileName = _errorFileBase + fileName;
        File errorFile = new File(errorFileName);
        errorFile.setFileHandlerProvider(fileHandlerProvider);

        // A clash in the error directory is handled like an export clash: the old error file is
        // renamed with ".ACH." and a time stamp appended.
        if (errorFile.exists())
        {
            FFSDebug.log(methodName + " error ACH file exist: " + errorFileName,
                                 3);

            String exportErrorFileName = _errorFileBase + fileName + ".ACH" 
                               + "." + String.valueOf(System.currentTimeMillis());
            File error2File = new File(exportErrorFileName);
            error2File.setFileHandlerProvider(fileHandlerProvider);
            errorFile.renameTo(error2File);  // move the existing file to error directory
                    // with a new name

            FFSDebug.log(methodName + " the existing file has been moved to  " 
                                 + exportErrorFileName, 3);
        }
        // The temp file is then moved in its place.
        tempFile.renameTo(errorFile); // move the temp file to error directory
    }

    private void deleteTempFile() throws Exception
    {
        // Deletes the temp file prepared for a file that ended up with nothing to export.
        File tempFile = new File(_tempFileName);
        tempFile.setFileHandlerProvider(fileHandlerProvider);
        tempFile.delete();
    }

    // for audit logging
    private ETFACHFileInfo addETFACHFile(TransferInfo transfer) throws FFSException
    {
        // Each audit method returns at once when auditing is off; this one then returns null,
        // which makes the file-close step skip its audit updates.
        if(!_doReport)
            return null;

        String methodName = "TransferACHAdapter.addETFACHFile: ";

        ETFACHFileInfo fileInfo = new ETFACHFileInfo();
        fileInfo.setCreateDate(DBUtil.getCurrentLogDate());
        fileInfo.setProcessId(_processId);
        fileInfo.setFileStatus("PROCESSING");

        // The audit export file name is the temp file name with the temp directory prefix removed,
        // or the full name when there is no prefix.
        int fileNameOffSet = 0;
        if(_tempFileBase != null)
            fileNameOffSet = _tempFileBase.length();  
        String exportFileName = _tempFileName.substring(fileNameOffSet);
        fileInfo.setExportFileName(exportFileName);

        try
        {
            FFSDebug.log(methodName + "adding ETFACHFile", 6);
            // The stored row supplies the file id that addETFACHBatch stamps on every batch of
            // this file; a database failure is logged and rethrown.
            fileInfo = _bpw.addETFACHFile(transfer.getDbTransKey(),fileInfo);
            _fileId = fileInfo.getFileId();
            return fileInfo;
        }
        catch (FFSException e)
        {
            FFSDebug.log(methodName + "failed to create ETF ACHFile record " + e.toString(), 0);
            throw(e);
        }

    }

    private void addETFACHEntry(ACHRecordInfo record, String dbKey, String category) throws FFSException
    {
        if(!_doReport)
            return;

        String methodName = "TransferACHAdapter.addETFACHEntry: ";
        ETFACHEntryInfo achEntry = new ETFACHEntryInfo();

        String classCode = record.getClassCode();
        // The entry is linked to the batch row most recently created by addETFACHBatch.
        String batchId = null;
        if(_etfBatchInfo != null)
            batchId = _etfBatchInfo.getBatchId();
        
        // Each SEC code stores its record's own fields; for CCD the name and id come from the
        // company fields, for the others from the individual fields, and an unknown code leaves
        // those fields unset.
        if("CCD".equals(classCode))
        {
            TypeCCDEntryDetailRecord typeCCD = (TypeCCDEntryDetailRecord) record.getRecord();
            achEntry.setBatchId(batchId);
            achEntry.setTransactionCode(String.valueOf(typeCCD.Transaction_Code));
            achEntry.setRecvDFIIdentification(typeCCD.Receiving_DFI_Identification);
            achEntry.setDFIAccountNumber(typeCCD.DFI_Account_Number); 
            achEntry.setRcvCompIndvName(typeCCD.Receiving_Company_Name);
            achEntry.setIdentificationNumber(typeCCD.Identification_Number);
            achEntry.setAmount(String.valueOf(typeCCD.Amount));
            achEntry.setTraceNumber(BPWUtil.composeTraceNumStr(null, String.valueOf(typeCCD.Trace_Number)));
        }
        else if("PPD".equals(classCode))
        {
            TypePPDEntryDetailRecord typePPD = (TypePPDEntryDetailRecord) record.getRecord();
            achEntry.setBatchId(batchId);
            achEntry.setTransactionCode(String.valueOf(typePPD.Transaction_Code));
            achEntry.setRecvDFIIdentification(typePPD.Receiving_DFI_Identification);
            achEntry.setDFIAccountNumber(typePPD.DFI_Account_Number); 
            achEntry.setRcvCompIndvName(typePPD.Individual_Name);
            achEntry.setIdentificationNumber(typePPD.Individual_Identification_Number);
            achEntry.setAmount(String.valueOf(typePPD.Amount));
            achEntry.setTraceNumber(BPWUtil.composeTraceNumStr(null, String.valueOf(typePPD.Trace_Number)));
        }
        else if("WEB".equals(classCode))
        {
            TypeWEBEntryDetailRecord typeWEB = (TypeWEBEntryDetailRecord) record.getRecord();
            achEntry.setBatchId(batchId);
            achEntry.setTransactionCode(String.valueOf(typeWEB.Transaction_Code));
            achEntry.setRecvDFIIdentification(typeWEB.Receiving_DFI_Identification);
            achEntry.setDFIAccountNumber(typeWEB.DFI_Account_Number); 
            achEntry.setRcvCompIndvName(typeWEB.Individual_Name);
            achEntry.setIdentificationNumber(typeWEB.Individual_Identification_Number);
            achEntry.setAmount(String.valueOf(typeWEB.Amount));           
            achEntry.setTraceNumber(BPWUtil.composeTraceNumStr(null, String.valueOf(typeWEB.Trace_Number)));
        }
        else if("TEL".equals(classCode))
        {
            TypeTELEntryDetailRecord typeTEL = (TypeTELEntryDetailRecord) record.getRecord();
            achEntry.setBatchId(batchId);
            achEntry.setTransactionCode(String.valueOf(typeTEL.Transaction_Code));
            achEntry.setRecvDFIIdentification(typeTEL.Receiving_DFI_Identification);
            achEntry.setDFIAccountNumber(typeTEL.DFI_Account_Number); 
            achEntry.setRcvCompIndvName(typeTEL.Individual_Name);
            achEntry.setIdentificationNumber(typeTEL.Individual_Identification_Number);
            achEntry.setAmount(String.valueOf(typeTEL.Amount)); 
            achEntry.setTraceNumber(BPWUtil.composeTraceNumStr(null, String.valueOf(typeTEL.Trace_Number)));
        }

        // Log id and category are copied for every entry, whatever its SEC code.
        achEntry.setLogId(record.getLogId());
        achEntry.setCategory(category); 

        try
        {
            // Failures to insert the audit entry are logged and rethrown, and processTransfer then
            // marks the transfer as failed.
            achEntry=_bpw.addETFACHEntry(dbKey, achEntry);
            FFSDebug.log(methodName + "added ETFACHEntry "+ achEntry.getEntryId() + " in ETFACHBatch " + batchId, 6);
        }
        catch (FFSException e)
        {
            FFSDebug.log(methodName + "failed to create ETF ACHEntry record " + e.toString(), 0);
            throw(e);
        }                

    }

    private void updateETFACHBatchWithControlInfo(ACHRecordInfo record, String dbKey) throws FFSException
    {
        if(!_doReport)
            return;

        String methodName = "TransferACHAdapter.updateETFACHBatchWithControlInfo: ";
        // The counts and totals come from the control record, and the debit and credit counts from
        // the batch cache, so this must run before the next batch resets that cache.
        TypeBatchControlRecord batchControlRecord = (TypeBatchControlRecord)record.getRecord();
        _etfBatchInfo.setEntryAddendaCount(String.valueOf(batchControlRecord.Entry_Addenda_Count));
        _etfBatchInfo.setTotalDebits(String.valueOf(batchControlRecord.Total_Debits));
        _etfBatchInfo.setNumberOfDebits(String.valueOf(_fileCache.batchCache.debitCount));
        _etfBatchInfo.setTotalCredits(String.valueOf(batchControlRecord.Total_Credits));
        _etfBatchInfo.setNumberOfCredits(String.valueOf(_fileCache.batchCache.creditCount));
        _etfBatchInfo.setEffectiveEntryDate(_entryEffDt);

        // The row is persisted only while a batch effective date exists, which is why callers
        // invoke this before clearing _entryEffDt.
        if (_entryEffDt != null)
        {
            
            try
            {
                _etfBatchInfo = _bpw.updateETFACHBatchWithCtrlInfo(dbKey, _etfBatchInfo);
                FFSDebug.log(methodName + "updated ETFACHBatch " + _etfBatchInfo.getBatchId(), 6);
            }       
            catch (FFSException e)
            {
                FFSDebug.log(methodName + "failed to update ETF ACHBatch " + _etfBatchInfo.getBatchId() + " : " + e.toString(), 0);
                throw(e);
            }                   
        }
    }   

    private void cleanETFACHBatch(String dbKey) throws FFSException
    {
        if(!_doReport)
            return;

        String methodName = "TransferACHAdapter.cleanETFACHBatch: ";
        try
        {
            FFSDebug.log(methodName + "deleting blank  ETFACHBatch", 6);
            // Deletes the audit row of a batch that closed without entries.
            _etfBatchInfo = _bpw.deleteETFACHBatch(dbKey, _etfBatchInfo);
        }       
        catch (FFSException e)
        {
            FFSDebug.log(methodName + "failed to delete ETF ACHBatch record " + e.toString(), 0);
            throw(e);
        }                   
    }
    private void addETFACHBatch(ACHRecordInfo record, String dbTransKey, String customerId) throws FFSException
    {
        if(!_doReport)
            return;

        String methodName = "TransferACHAdapter.addETFACHBatch: ";
        TypeBatchHeaderRecord batchHeaderRecord = (TypeBatchHeaderRecord)record.getRecord();

        // The batch row starts with the file id, customer id and header fields.
        _etfBatchInfo = new ETFACHBatchInfo();
        _etfBatchInfo.setFileId(_fileId);
        _etfBatchInfo.setCustomerId(customerId);
        _etfBatchInfo.setCompanyName(batchHeaderRecord.Company_Name);
        _etfBatchInfo.setCompanyIdentification(batchHeaderRecord.Company_Identification);
        _etfBatchInfo.setStdEntryClassCode(batchHeaderRecord.Standard_Entry_Class_Code);
        // "TempDate" is a placeholder; the real effective date is written when the batch closes.
        _etfBatchInfo.setEffectiveEntryDate("TempDate");
        _etfBatchInfo.setBatchNumber(String.valueOf(batchHeaderRecord.Batch_Number));

        try
        {
            _etfBatchInfo = _bpw.addETFACHBatch(dbTransKey,_etfBatchInfo);
            FFSDebug.log(methodName + "added ETFACHBatch" + _etfBatchInfo.getBatchId(), 6);
        }
        catch (FFSException e)
        {
            FFSDebug.log(methodName + "failed to create ETF ACHBatch record " + e.toString(), 0);
            throw(e);
        }
    }  
    private void cleanupETFACHFile(ETFACHFileInfo fileInfo, String dbTransKey) throws FFSException
    {
        if(!_doReport)
            return;

        String methodName = "TransferACHAdapter.cleanupETFACHFile: ";

        try
        {
            FFSDebug.log(methodName + "deleting blank  ETFACHFile", 6);
            // Deletes the audit row of a file that ended with zero batches.
            fileInfo = _bpw.deleteETFACHFile(dbTransKey, fileInfo);
        }
        catch (FFSException e)
        {
            FFSDebug.log(methodName + "failed to delete ETF ACHFile record " + e.toString(), 0);
            throw(e);
        }
    }  
    private void updateETFACHFileWithCtrlInfo(ETFACHFileInfo fileInfo, String dbTransKey) throws FFSException
    {
        if(!_doReport)
            return;

        String methodName = "TransferACHAdapter.updateETFACHFileWithCtrlInfo: ";
        // The record count stored here is the file entry count (entries plus addenda), and the
        // debit and credit totals are in cents.
        fileInfo.setBatchCount(String.valueOf(_fileCache.fileBatchCount));
        fileInfo.setRecordCount(String.valueOf(_fileCache.fileEntryCount));
        fileInfo.setTotalDebits(String.valueOf(_fileCache.fileDebitSum));
        fileInfo.setNumberOfDebits(String.valueOf(_fileCache.debitCount));
        fileInfo.setTotalCredits(String.valueOf(_fileCache.fileCreditSum));
        fileInfo.setNumberOfCredits(String.valueOf(_fileCache.creditCount));
        // The file row is marked POSTEDON together with its totals.
        fileInfo.setFileStatus("POSTEDON");
        try
        {
            FFSDebug.log(methodName + "updating ETFACHFile", 6);
            fileInfo = _bpw.updateETFACHFileWithCtrlInfo(dbTransKey, fileInfo);
        }
        catch (FFSException e)
        {
            FFSDebug.log(methodName + "failed to update ETF ACHFile record " + e.toString(), 0);
            throw(e);
        }
    }
}
