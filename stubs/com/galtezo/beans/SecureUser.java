package com.galtezo.beans;

/** Stand-in for the host's signed-on user; the plug-in only passes empty ones. */
public class SecureUser {
}
