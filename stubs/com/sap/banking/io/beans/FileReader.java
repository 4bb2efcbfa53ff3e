package com.sap.banking.io.beans;

import com.sap.banking.io.provider.interfaces.FileHandlerProvider;

import java.io.IOException;
import java.io.Reader;

/**
 * Stand-in for the host's file reader: reads the named file, which is opened on the first read,
 * after the file handler provider has been set.
 */
public class FileReader extends Reader {
    private final String name;
    private FileHandlerProvider fileHandlerProvider;
    private Reader in;
    private static volatile String failing;

    /** Test use: from now until failAfterFirstRead(null), reading the named file fails after its first block. */
    public static void failAfterFirstRead(String name) {
        failing = name;
    }

    public FileReader(String name) {
        this.name = name;
    }

    public void setFileHandlerProvider(FileHandlerProvider fileHandlerProvider) {
        this.fileHandlerProvider = fileHandlerProvider;
    }

    @Override
    public int read(char[] buf, int off, int len) throws IOException {
        if (in == null) {
            in = new java.io.FileReader(File.resolve(fileHandlerProvider, name));
        } else if (name.equals(failing)) {
            throw new IOException("Cannot read " + name);
        }
        return in.read(buf, off, len);
    }

    @Override
    public void close() throws IOException {
        if (in != null) {
            in.close();
        }
    }
}
