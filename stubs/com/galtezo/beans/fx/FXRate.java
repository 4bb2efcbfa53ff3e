package com.galtezo.beans.fx;

/** Stand-in for the host's exchange rate between two currencies. */
public class FXRate {
    private final FXAmount buyPrice;

    public FXRate(FXAmount buyPrice) {
        this.buyPrice = buyPrice;
    }

    public FXAmount getBuyPrice() {
        return buyPrice;
    }
}
