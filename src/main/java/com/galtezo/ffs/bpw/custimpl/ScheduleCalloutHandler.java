package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.ffs.bpw.interfaces.ScheduleCalloutBase;

/**
 * Schedule callout handler that relies entirely on the behaviour inherited
 * from ScheduleCalloutBase.
 */
public class ScheduleCalloutHandler extends ScheduleCalloutBase
{
}
