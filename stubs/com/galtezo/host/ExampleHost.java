package com.galtezo.host;

import com.galtezo.ffs.bpw.custimpl.interfaces.BackendProvider;
import com.galtezo.ffs.bpw.interfaces.IntraTrnInfo;
import com.galtezo.ffs.bpw.master.BPWExternalProcessor;
import com.sap.banking.io.provider.interfaces.FileHandlerProvider;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Example host (stand-in for the host server): loads the host's and the plug-in's Spring files
 * into one context, runs one intrabank transfer and prints what BPW received.
 */
public class ExampleHost {

    /** Loads host-context.xml and custimpl-context.xml; relative file names resolve in folder. */
    public static ConfigurableApplicationContext start(File folder) {
        ConfigurableApplicationContext context =
                new ClassPathXmlApplicationContext("host-context.xml", "custimpl-context.xml");
        context.getBean(FileHandlerProvider.class).setFolder(folder);
        return context;
    }

    public static void main(String[] args) throws Exception {
        File folder = Files.createTempDirectory("custimpl").toFile();
        try (ConfigurableApplicationContext context = start(folder)) {
            IntraTrnInfo transfer = new IntraTrnInfo();
            transfer.srvrTid = "EX-1";
            transfer.customerId = "501";
            transfer.acctIdFrom = "1001";
            transfer.acctTypeFrom = "Checking";
            transfer.acctIdTo = "1002";
            transfer.acctTypeTo = "Savings";
            transfer.amount = "125.50";
            transfer.curDef = "USD";
            transfer.eventSequence = 1;
            transfer.batchKey = "EXAMPLE";
            BackendProvider backendProvider = (BackendProvider) context.getBean("backendProviderImpl");
            int status = backendProvider.getToBackendInstance().ProcessIntraTrn(new IntraTrnInfo[] { transfer });
            System.out.println("ProcessIntraTrn returned " + status);
            for (Object[] results : BPWExternalProcessor.received("processIntraTrnRslt")) {
                System.out.println("BPWExternalProcessor.processIntraTrnRslt received " + Arrays.toString(results));
            }
        }
    }
}
