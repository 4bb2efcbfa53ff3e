// Stand-in for the host's OFX/IFX user data type, handed to the IFX audit handler.
package com.galtezo.ffs.ofx.interfaces;

public class TypeUserData
{
}
