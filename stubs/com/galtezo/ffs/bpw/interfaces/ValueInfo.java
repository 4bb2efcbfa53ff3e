// Stand-in for the host's type: an extra value the host saves with a transaction, and what to
// do with it.
package com.galtezo.ffs.bpw.interfaces;

public class ValueInfo {
    private Object value;
    private String action;

    public void setValue(Object value) { this.value = value; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
}
