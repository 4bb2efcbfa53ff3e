// Stand-in for the host's type: amount parsing, account ids and the ACH routing check digit and
// trace numbers (NACHA: trace number = 8-digit ODFI routing id + 7-digit sequence).
package com.galtezo.ffs.bpw.util;

import java.math.BigDecimal;

public class BPWUtil {
    private static final int[] CHECK_WEIGHTS = {3, 7, 1, 3, 7, 1, 3, 7};

    public static BigDecimal getBigDecimal(String amount) {
        return amount == null || amount.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(amount.trim());
    }

    /** The account id qualified by its type, e.g. "1001-Checking". */
    public static String getAccountIDWithAccountType(String acctId, String acctType) {
        return acctType == null ? acctId : acctId + "-" + acctType;
    }

    /** Check digit of an 8-digit routing id: weights 3,7,1,3,7,1,3,7, then (10 - sum mod 10) mod 10. */
    public static int calculateCheckDigit(String routing8) {
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            sum += Character.digit(routing8.charAt(i), 10) * CHECK_WEIGHTS[i];
        }
        return (10 - sum % 10) % 10;
    }

    /** The 15-digit trace number: the 8-digit ODFI id and the last 7 digits of the sequence. */
    public static long composeTraceNum(String odfi8, String sequence) {
        String seq7 = sequence.length() > 7 ? sequence.substring(sequence.length() - 7) : sequence;
        return Long.parseLong(odfi8 + "0000000".substring(seq7.length()) + seq7);
    }

    /** The trace number as 15 digits; with an ODFI id given, that id prefixes the sequence. */
    public static String composeTraceNumStr(String odfi8, String traceNum) {
        if (odfi8 != null) return String.valueOf(composeTraceNum(odfi8, traceNum));
        return "000000000000000".substring(Math.min(15, traceNum.length())) + traceNum;
    }

    /** An addenda's entry detail sequence number: the last 7 digits of its entry's trace number. */
    public static long composeAddendaEntryDetailSeqNum(String traceNum) {
        return Long.parseLong(traceNum.length() > 7 ? traceNum.substring(traceNum.length() - 7) : traceNum);
    }
}
