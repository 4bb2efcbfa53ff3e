package com.galtezo.ffs.bpw.interfaces;

import java.util.Hashtable;

// Stand-in for the host's ACHBatchInfo: an ACH batch as the host hands it to the limit checks.
// Sums are in cents.
public class ACHBatchInfo extends BPWInfoBase
{
	private String customerId;
	private String lastModifier;
	private String batchCategory;
	private String batchStatus;
	private String fiId;
	private String dueDate;
	private String classCode;
	private String compAchId;
	private String taxState;
	private String offsetAccountID;
	private long nonOffBatchCreditSum;
	private long nonOffBatchDebitSum;
	private int nonOffBatchCreditEntryCount;
	private int nonOffBatchDebitEntryCount;
	private Hashtable memo;
	private ACHRecordInfo[] records;

	public String getCustomerId() { return customerId; }
	public void setCustomerId(String customerId) { this.customerId = customerId; }
	public String getLastModifier() { return lastModifier; }
	public void setLastModifier(String lastModifier) { this.lastModifier = lastModifier; }
	public String getBatchCategory() { return batchCategory; }
	public void setBatchCategory(String batchCategory) { this.batchCategory = batchCategory; }
	public String getBatchStatus() { return batchStatus; }
	public void setBatchStatus(String batchStatus) { this.batchStatus = batchStatus; }
	public String getFiId() { return fiId; }
	public void setFiId(String fiId) { this.fiId = fiId; }
	public String getDueDate() { return dueDate; }
	public void setDueDate(String dueDate) { this.dueDate = dueDate; }
	public String getClassCode() { return classCode; }
	public void setClassCode(String classCode) { this.classCode = classCode; }
	public String getCompAchId() { return compAchId; }
	public void setCompAchId(String compAchId) { this.compAchId = compAchId; }
	public String getTaxState() { return taxState; }
	public void setTaxState(String taxState) { this.taxState = taxState; }
	public String getOffsetAccountID() { return offsetAccountID; }
	public long getNonOffBatchCreditSum() { return nonOffBatchCreditSum; }
	public void setNonOffBatchCreditSum(long nonOffBatchCreditSum) { this.nonOffBatchCreditSum = nonOffBatchCreditSum; }
	public long getNonOffBatchDebitSum() { return nonOffBatchDebitSum; }
	public void setNonOffBatchDebitSum(long nonOffBatchDebitSum) { this.nonOffBatchDebitSum = nonOffBatchDebitSum; }
	public int getNonOffBatchCreditEntryCount() { return nonOffBatchCreditEntryCount; }
	public void setNonOffBatchCreditEntryCount(int count) { this.nonOffBatchCreditEntryCount = count; }
	public int getNonOffBatchDebitEntryCount() { return nonOffBatchDebitEntryCount; }
	public void setNonOffBatchDebitEntryCount(int count) { this.nonOffBatchDebitEntryCount = count; }
	public Hashtable getMemo() { return memo; }
	public void setMemo(Hashtable memo) { this.memo = memo; }
	public ACHRecordInfo[] getRecords() { return records; }
	public void setRecords(ACHRecordInfo[] records) { this.records = records; }

	// whether any record of the batch carries addenda
	public boolean hasAddenda()
	{
		for (ACHRecordInfo record : records == null ? new ACHRecordInfo[0] : records)
		{
			if (record.getAddenda() != null && record.getAddenda().length > 0)
			{
				return true;
			}
		}
		return false;
	}
}
