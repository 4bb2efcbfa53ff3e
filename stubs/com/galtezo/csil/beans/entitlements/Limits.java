package com.galtezo.csil.beans.entitlements;

import java.util.ArrayList;

// Stand-in for the host's Limits collection.
public class Limits extends ArrayList<Limit>
{
}
