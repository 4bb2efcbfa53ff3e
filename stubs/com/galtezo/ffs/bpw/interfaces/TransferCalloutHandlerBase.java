// Stand-in for the host's type: the base of the transfer callout handler, which the host starts
// and stops and calls around each transfer (begin, then end or failure).
package com.galtezo.ffs.bpw.interfaces;

import com.galtezo.ffs.interfaces.FFSException;

public abstract class TransferCalloutHandlerBase {
    public abstract void start();

    public abstract void stop();

    public abstract void begin(TransferInfo ti, String caller) throws FFSException;

    public abstract void end(TransferInfo ti, String caller);

    public abstract void failure(TransferInfo ti, String caller);
}
