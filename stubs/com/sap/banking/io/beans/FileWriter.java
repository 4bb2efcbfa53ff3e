package com.sap.banking.io.beans;

import com.sap.banking.io.provider.interfaces.FileHandlerProvider;

import java.io.IOException;
import java.io.Writer;

/**
 * Stand-in for the host's file writer: appends to the named file, which is opened on the first
 * write, after the file handler provider has been set.
 */
public class FileWriter extends Writer {
    private final String name;
    private FileHandlerProvider fileHandlerProvider;
    private Writer out;

    public FileWriter(String name) {
        this.name = name;
    }

    public void setFileHandlerProvider(FileHandlerProvider fileHandlerProvider) {
        this.fileHandlerProvider = fileHandlerProvider;
    }

    private Writer out() throws IOException {
        if (out == null) {
            out = new java.io.FileWriter(File.resolve(fileHandlerProvider, name), true);
        }
        return out;
    }

    @Override
    public void write(char[] buf, int off, int len) throws IOException {
        out().write(buf, off, len);
    }

    @Override
    public void flush() throws IOException {
        if (out != null) {
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        if (out != null) {
            out.close();
        }
    }
}
