/*
 * Extracts every entry of a zip file under a target directory, creating directories as needed and
 * copying each file's bytes in 8 KB chunks. An IOException stops the extraction and is only
 * logged. Callers get no error, and any entries written before the failure stay on disk.
 */
package com.galnelio.landofcubes.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具类
 */
public class UnzipUtils {

    // 把zip里的每个条目解压到dir下
    public static void unzip(File zip, String dir) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent directories are made for file entries too, since a zip may list a file
                // without a directory entry before it.
                out.getParentFile().mkdirs();
                try (InputStream is = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            L.e(e.getMessage());
        }
    }
}
