/*
 * Keeps one shared handler object per key in a static map that is filled when the class loads, and
 * hands it out by class or class name. Unknown names return null, and after shutdown empties the
 * map every lookup returns null.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.interfaces.FundsAllocator;

import java.util.HashMap;

public class BPWBackendHandlerProvider
{
    private static HashMap _handlers = new HashMap();
    static {
        _handlers.put(CustomBackendImpl.class.getName(), new CustomBackendImpl());
        _handlers.put(FailedPaymentImpl.class.getName(), new FailedPaymentImpl());
        _handlers.put(FailedTransferImpl.class.getName(), new FailedTransferImpl());
        // This entry is keyed by the interface name, not the implementation name, so a lookup must
        // pass FundsAllocator, not FundsAllocatorImpl.
        _handlers.put(FundsAllocator.class.getName(), new FundsAllocatorImpl());
        _handlers.put(FundsResultImpl.class.getName(), new FundsResultImpl());
        _handlers.put(PmtResultImpl.class.getName(), new PmtResultImpl());
    }

    public static Object getBackendHandler(Class cls) {
        return _handlers.get(cls.getName());
    }

    public static Object getBackendHandler(String clsName) {
        return _handlers.get(clsName);
    }

    public static void shutdown() {
        _handlers.clear();
    }
}
