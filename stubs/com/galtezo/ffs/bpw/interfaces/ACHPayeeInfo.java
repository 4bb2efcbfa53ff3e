package com.galtezo.ffs.bpw.interfaces;

// Stand-in for the host's ACHPayeeInfo: an ACH payee record (seeded in host-context.xml).
public class ACHPayeeInfo
{
}
