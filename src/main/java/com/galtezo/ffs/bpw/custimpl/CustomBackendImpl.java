/*
 * Sample CustomBackend whose only action is printing a fixed line to standard output when it is
 * called.
 */
package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.custimpl.interfaces.CustomBackend;

public class CustomBackendImpl implements CustomBackend
{
    public void processCustomImpl() throws Exception
    {
        // sample implementation
        System.out.println("+++ CustomBackend.processCustomImpl() ");
    }
}
