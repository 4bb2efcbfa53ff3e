package com.sap.banking.io.beans;

import com.sap.banking.io.provider.interfaces.FileHandlerProvider;

/** Stand-in for the host's file: a name resolved through the file handler provider when used. */
public class File {
    private final String name;
    private FileHandlerProvider fileHandlerProvider;

    public File(String name) {
        this.name = name;
    }

    public void setFileHandlerProvider(FileHandlerProvider fileHandlerProvider) {
        this.fileHandlerProvider = fileHandlerProvider;
    }

    static java.io.File resolve(FileHandlerProvider provider, String name) {
        return provider == null ? new java.io.File(name) : provider.resolve(name);
    }

    public boolean delete() {
        return resolve(fileHandlerProvider, name).delete();
    }

    public boolean exists() {
        return resolve(fileHandlerProvider, name).exists();
    }

    /** The last part of the name, without its folders. */
    public String getName() {
        return resolve(fileHandlerProvider, name).getName();
    }

    public boolean renameTo(File dest) {
        return resolve(fileHandlerProvider, name).renameTo(resolve(dest.fileHandlerProvider, dest.name));
    }

    public boolean mkdirs() {
        return resolve(fileHandlerProvider, name).mkdirs();
    }
}
