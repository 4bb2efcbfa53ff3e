package com.sap.banking.io.provider.interfaces;

/** Stand-in for the host's file handler provider: the folder where relative file names resolve. */
public class FileHandlerProvider {
    private java.io.File folder = new java.io.File(".");

    public void setFolder(java.io.File folder) {
        this.folder = folder;
    }

    /** An absolute name stays as it is; a relative one resolves in the folder. */
    public java.io.File resolve(String name) {
        java.io.File file = new java.io.File(name);
        return file.isAbsolute() ? file : new java.io.File(folder, name);
    }
}
