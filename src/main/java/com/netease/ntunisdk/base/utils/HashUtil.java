/*
 * Streams a file through a MessageDigest in 4 KB chunks and returns the digest as hex, logging and
 * returning null when the file can't be read or the algorithm is unknown.
 */
package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    private static final String TAG = "UniSDK-HashUtil";

    /**
     * The file's digest as lower-case hex for MD5, SHA1 or SHA256; null when there is no such
     * file or digest.
     */
    public static String calculateHash(String type, String path) {
        // Short names gain a dash: SHA1 becomes SHA-1 and SHA256 becomes SHA-256, while SHA-256
        // and MD5 pass unchanged.
        String algorithm = type.startsWith("SHA") && !type.contains("-") ? "SHA-" + type.substring(3) : type;
        FileInputStream fis = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            fis = new FileInputStream(path);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte gives exactly two digits, so a byte of -1 prints ff and 5 prints 05.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException e) {
            UniSdkUtils.e(TAG, "calculateHash " + path + ": " + e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            UniSdkUtils.e(TAG, "calculateHash " + type + ": " + e);
            return null;
        } finally {
            FileUtil.close(fis);
        }
    }
}
