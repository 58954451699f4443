/*
 * Mutable record of one download: source URL, target directory, file name and progress status.
 */
package com.galnelio.landofcubes.utils.download;

public class ItemInfo {

    public String url;
    public String pkgName;
    public String savePath;
    public int status;

    public ItemInfo(String url, String savePath, String pkgName) {
        this.url = url;
        this.pkgName = pkgName;
        this.savePath = savePath;
    }

}
