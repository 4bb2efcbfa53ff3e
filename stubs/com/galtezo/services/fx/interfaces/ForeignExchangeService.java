package com.galtezo.services.fx.interfaces;

import com.galtezo.beans.fx.FXAmount;
import com.galtezo.beans.fx.FXRate;
import com.galtezo.fx.FXException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host's exchange service: rates from a table keyed "FROM/TO", seeded in host-context.xml. */
public class ForeignExchangeService {
    private final Map<String, BigDecimal> rates = new HashMap<>();

    public void setRates(Map<String, String> rates) {
        rates.forEach((pair, rate) -> this.rates.put(pair, new BigDecimal(rate)));
    }

    /** Returns null when the table has no rate for the pair. */
    public FXRate getFXRate(int customerId, String baseCurrency, String targetCurrency, int precision,
            String userId, HashMap extra) throws FXException {
        BigDecimal rate = rates.get(baseCurrency + "/" + targetCurrency);
        return rate == null ? null : new FXRate(new FXAmount(rate));
    }
}
