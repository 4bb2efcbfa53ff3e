// Stand-in for the host's reconciliation id interface.
package com.galtezo.ffs.bpw.interfaces;

import java.util.Map;

public interface ReconciliationConfig
{
    String getReconciliationId(Reconcilable reconcilable, Map<String, Object> extraMap) throws Exception;
}
