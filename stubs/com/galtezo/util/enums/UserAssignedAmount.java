package com.galtezo.util.enums;

/** Stand-in for the host's enum telling which amount of a transfer the user entered. */
public enum UserAssignedAmount {
    FROM, TO
}
