/*
 * Fingerprints the installed APK by hashing the name and CRC of each META-INF entry, taken from
 * the zip directory, without reading any entry's contents.
 */
package com.fenmetix.libsupersdk.util;

import android.app.Activity;

import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MetaInfMd5Util {

    /**
     * MD5 over the names and CRCs of the APK's META-INF entries (its signature files); "" when the APK cannot
     * be read.
     */
    public static String initMetaInfoMd5(Activity activity) {
        try (ZipFile apk = new ZipFile(activity.getApplicationInfo().sourceDir)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                if (e.getName().startsWith("META-INF/")) {
                    // Entries are hashed in zip directory order, and the "name:crc" pieces are fed
                    // with no separator between entries, so both the order and the content affect
                    // the digest.
                    md5.update((e.getName() + ":" + e.getCrc()).getBytes("UTF-8"));
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // Two lowercase hex digits per byte turn the 16-byte MD5 into a 32-character
                // string.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtil.e("META-INF md5: " + e);
            return "";
        }
    }
}
