package com.galtezo.ffs.bpw.custimpl.transfers;

import com.galtezo.ffs.bpw.custimpl.util.BPWCustImplUtils;
import com.galtezo.ffs.bpw.interfaces.TransferInfo;
import com.galtezo.ffs.bpw.util.ACHAdapterUtil;
import com.galtezo.ffs.util.FFSDebug;
import com.sap.banking.io.beans.File;
import com.sap.banking.io.beans.FileWriter;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * <p>Transfer backend handler that writes each transfer as one SWIFT MT103 single customer
 * credit transfer message into a .SWIFT file in the ACH export folder, then hands the transfers
 * to BPW.</p>
 */
public class SWIFTTransferBackendHandler extends AbstractTransferBackendHandler {

	/**
	 * Open between an event "0" and an event "2" item, and kept across calls, so a file may span
	 * calls.
	 */
	private PrintWriter _swiftOut = null;

	/**
	 * Event "0" opens a new file and event "2" closes it; each transfer (event "1") in between is
	 * written and marked POSTEDON with its posting date. A call may hold only part of a file.
	 */
	public void processTransfer(TransferInfo[] transfers, HashMap hash) throws Exception {
		String methodName = "SWIFTTransferBackendHandler.processTransfer: ";
		for (int i = 0; i < transfers.length; i++) {
			TransferInfo transfer = transfers[i];
			if ("0".equals(transfer.getEventId())) {
				openFile();
			} else if ("2".equals(transfer.getEventId())) {
				// A "2" with no open file is ignored.
				if (_swiftOut != null)
					_swiftOut.close();
				_swiftOut = null;
			} else if ("1".equals(transfer.getEventId())) {
				// Without an open file the transfer is logged and left unmarked, yet it still goes
				// to BPW below.
				if (_swiftOut == null) {
					FFSDebug.log(methodName + "no open SWIFT file, transfer not written: " + transfer.getSrvrTId(), 0);
					continue;
				}
				_swiftOut.print(toMT103(transfer));
				// Only transfers written here are marked POSTEDON; markers and skipped transfers
				// keep their status.
				transfer.setPrcStatus("POSTEDON");
				transfer.setDatePosted(transfer.getDateToPost());
			}
		}
		// Every item of the call reaches BPW, marker items and skipped transfers included.
		processResults(transfers);
	}

	private void openFile() throws Exception {
		// The folder comes from ach.export.dir, default "export". Names are made by appending to
		// this base, so the file lands inside the folder only if the base ends with a separator.
		String exportFileBase = ACHAdapterUtil.getFileNameBase(ACHAdapterUtil.getProperty("ach.export.dir", "export"));
		File exportDir = new File(exportFileBase);
		exportDir.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());
		exportDir.mkdirs();
		// The name is ETF_ plus 17 digits of yyyyMMddHHmmssSSS plus .SWIFT; two files opened in
		// the same millisecond get the same name.
		String fileName = exportFileBase + "ETF_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".SWIFT";
		FFSDebug.log("SWIFTTransferBackendHandler.openFile: " + fileName, 6);
		FileWriter fw = new FileWriter(fileName);
		fw.setFileHandlerProvider(BPWCustImplUtils.getFileHandlerProvider());
		// Buffered, so text may not reach the file before the close at event "2".
		_swiftOut = new PrintWriter(new BufferedWriter(fw));
	}

	/**
	 * The message text block: reference (srvrTId), bank operation code, value date (yyMMdd),
	 * currency and amount (decimal comma), ordering account, beneficiary bank (Fedwire routing
	 * number), beneficiary account and name, remittance information (memo) and charges.
	 */
	private static String toMT103(TransferInfo transfer) {
		String currency = transfer.getAmountCurrency() == null ? "USD" : transfer.getAmountCurrency();
		// A null amount throws. setScale(2) has no rounding mode, so an amount with more than two
		// decimals throws ArithmeticException. Example: "1234.5" becomes "1234,50".
		String amount = new BigDecimal(transfer.getAmount()).setScale(2).toPlainString().replace('.', ',');
		// Every field ends in CRLF; the block opens with "{4:" and closes with "-}".
		StringBuilder msg = new StringBuilder("{4:\r\n");
		// Field 20 holds at most 16 characters, so a longer srvrTId is cut.
		msg.append(":20:").append(cut(transfer.getSrvrTId(), 16)).append("\r\n");
		msg.append(":23B:CRED\r\n");
		// substring(2, 8) turns yyyyMMdd into yyMMdd; a dateToPost shorter than 8 characters
		// throws StringIndexOutOfBoundsException.
		msg.append(":32A:").append(transfer.getDateToPost().substring(2, 8)).append(currency).append(amount).append("\r\n");
		// A null account or routing number is appended as the text "null".
		msg.append(":50K:/").append(transfer.getAccountFromNum()).append("\r\n");
		msg.append(":57D://FW").append(transfer.getBankToRtn()).append("\r\n");
		msg.append(":59:/").append(transfer.getAccountToNum()).append("\r\n");
		// The name line is written only when account info and recipient name both exist; it is cut
		// to 35 characters.
		if (transfer.getAccountToInfo() != null && transfer.getAccountToInfo().getRecipientName() != null)
			msg.append(cut(transfer.getAccountToInfo().getRecipientName(), 35)).append("\r\n");
		// A blank memo leaves out field 70; a longer memo is cut to 35 characters, not wrapped.
		if (transfer.getMemo() != null && transfer.getMemo().trim().length() > 0)
			msg.append(":70:").append(cut(transfer.getMemo(), 35)).append("\r\n");
		// Every message gets the same charges code.
		msg.append(":71A:SHA\r\n");
		return msg.append("-}\r\n").toString();
	}

	/**
	 * A null value throws NullPointerException. cut(v, 16) on a 20-character value keeps its first
	 * 16 characters.
	 */
	private static String cut(String value, int length) {
		return value.length() > length ? value.substring(0, length) : value;
	}
}
