package com.galtezo.ffs.bpw.custimpl;

import com.galtezo.banksim.interfaces.RealTimeBankingBackend;
import com.galtezo.ffs.bpw.custimpl.interfaces.BackendProvider;
import com.galtezo.ffs.bpw.interfaces.PropertyConfig;
import com.galtezo.ffs.util.FFSRegistry;
import com.galtezo.host.ExampleHost;
import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;

/** Starts the example host's context once per test class on a scratch folder, as the host loads it. */
public abstract class HostContextTest {
    @TempDir
    protected static File folder;
    protected static ConfigurableApplicationContext context;

    @BeforeAll
    static void startHost() {
        // One context per test class, so balances and settings carry over between its tests.
        context = ExampleHost.start(folder);
    }

    @AfterAll
    static void stopHost() {
        context.close();
    }

    protected static void setting(String name, String value) {
        ((PropertyConfig) FFSRegistry.lookup("PROPERTYCONFIG")).otherProperties.setProperty(name, value);
    }

    protected static BigDecimal balance(String acctId) {
        // Reads only the first real-time banking backend in the list.
        return ((RealTimeBankingBackend) ((List<?>) context.getBean("realTimeBankingBackendServices")).get(0)).getBalance(acctId);
    }

    /** The plug-in's handlers come from its backend provider bean, as the host gets them. */
    protected static BackendProvider provider() {
        // Fetched by bean name and type; a missing bean throws.
        return context.getBean("backendProviderImpl", BackendProvider.class);
    }
}
