/*
 * Produces hex digests: an HMAC-SHA1 signature of request strings and an MD5 of a file's bytes.
 * Both pass through the same lowercase hex encoder.
 */
package com.quabemex.news.dianjing.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class DigestUtil {

    private DigestUtil() {
    }

    /**
     * 请求签名：HmacSHA1(key, data)，两者按 UTF-8 取字节，结果为小写十六进制
     */
    public static String sign(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            // 未注册时 atok 为空：HMAC 的空密钥按块长补零，与一个零字节相同（SecretKeySpec 不收空数组）
            mac.init(new SecretKeySpec(keyBytes.length == 0 ? new byte[1] : keyBytes, "HmacSHA1"));
            return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // Algorithm or key errors become an unchecked exception, so the caller gets either a
            // full signature or a throw.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 文件内容的 MD5（小写十六进制），读取失败返回空串
     */
    public static String getFileDigest(String filePath) {
        InputStream in = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(filePath);
            // The file is read in 8192-byte chunks, so the file's size does not set how much
            // memory is used.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            return toHex(md5.digest());
        } catch (IOException e) {
            // Any read failure, including a missing file, yields "" rather than an exception, so
            // callers must treat an empty string as no digest.
            return "";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask after the shift drops the sign bits of negative bytes. Byte -1 (0xff) gives
            // "ff", so every byte becomes exactly two characters.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
