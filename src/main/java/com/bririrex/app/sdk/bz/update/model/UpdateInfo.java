package com.bririrex.app.sdk.bz.update.model;

/** The latest camera firmware the update server offers, and where its package is kept on the phone. */
public class UpdateInfo {

    /**
     * Firmware version on the server; "" until the server has answered.
     */
    public String version = "";

    /**
     * Release notes.
     */
    public String des = "";

    /**
     * Package size in bytes.
     */
    public long fileSize;

    /**
     * MD5 of the package, lower-case hex.
     */
    public String md5 = "";

    /**
     * Package name on the server.
     */
    public String fileName = "";

    /**
     * Where the package is (or will be) on the phone.
     */
    public String localFilePath;

    /**
     * Bytes of the package downloaded so far, as text; "" when there are none.
     */
    public String blockDownSize = "";
}
