// Stand-in for the host's schedule callout base class; the plug-in's ScheduleCalloutHandler only extends it.
package com.galtezo.ffs.bpw.interfaces;

public class ScheduleCalloutBase
{
}
