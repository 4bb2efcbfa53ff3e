package com.galtezo.beans.fx;

import java.math.BigDecimal;

/** Stand-in for the host's price of an exchange rate. */
public class FXAmount {
    private final BigDecimal amountValue;

    public FXAmount(BigDecimal amountValue) {
        this.amountValue = amountValue;
    }

    public BigDecimal getAmountValue() {
        return amountValue;
    }
}
