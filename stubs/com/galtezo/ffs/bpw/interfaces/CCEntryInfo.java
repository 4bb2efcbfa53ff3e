package com.galtezo.ffs.bpw.interfaces;

// Stand-in for the host's CCEntryInfo: a cash concentration entry (deposit or disbursement) at a
// location. The amount is in cents.
public class CCEntryInfo extends BPWInfoBase
{
	private String entryId;
	private String locationId;
	private String transactionType;
	private String amount;
	private String dueDate;
	private String status;
	private String lastModifier;

	public String getEntryId() { return entryId; }
	public void setEntryId(String entryId) { this.entryId = entryId; }
	public String getLocationId() { return locationId; }
	public void setLocationId(String locationId) { this.locationId = locationId; }
	public String getTransactionType() { return transactionType; }
	public void setTransactionType(String transactionType) { this.transactionType = transactionType; }
	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }
	public String getDueDate() { return dueDate; }
	public void setDueDate(String dueDate) { this.dueDate = dueDate; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getLastModifier() { return lastModifier; }
	public void setLastModifier(String lastModifier) { this.lastModifier = lastModifier; }
}
