package com.apptimize;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/** Byte and checksum helpers: order-independent Adler32 checksums of sets and maps, digests, stream reading, gzip and encryption. */
final class DataCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static volatile PublicKey publicKey;

    private DataCodec() {
    }

    static void updateChecksumWithLong(Adler32 checksum, long value) {
        for (int i = 0; i < 8; i++) {
            checksum.update((int) (value >>> (8 * i)) & 0xff);
        }
    }

    /** A checksum of the set's elements that doesn't depend on their order. */
    static long checksumOf(Set<?> set) {
        if (set == null) {
            return 0;
        }
        long sum = set.size();
        for (Object element : set) {
            sum += checksumOfValue(element);
        }
        return sum & 0xffffffffL;
    }

    /** A checksum of the map's entries that doesn't depend on their order. */
    static long checksumOfMap(Map<?, ?> map) {
        if (map == null) {
            return 0;
        }
        long sum = map.size();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Adler32 checksum = new Adler32();
            updateChecksumWithLong(checksum, checksumOfValue(entry.getKey()));
            updateChecksumWithLong(checksum, checksumOfValue(entry.getValue()));
            sum += checksum.getValue();
        }
        return sum & 0xffffffffL;
    }

    private static long checksumOfValue(Object value) {
        if (value instanceof Map) {
            return checksumOfMap((Map<?, ?>) value);
        }
        if (value instanceof Set) {
            return checksumOf((Set<?>) value);
        }
        Adler32 checksum = new Adler32();
        if (value instanceof Collection) {
            for (Object element : (Collection<?>) value) {
                updateChecksumWithLong(checksum, checksumOfValue(element));
            }
        } else {
            checksum.update(String.valueOf(value).getBytes(UTF8));
        }
        return checksum.getValue();
    }

    /** A hex SHA-256 digest of the given string lists, each taken as a sorted set (null lists count as absent). */
    @SafeVarargs
    static String digestStringSets(List<String>... sets) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (List<String> set : sets) {
                if (set == null) {
                    digest.update((byte) 0);
                    continue;
                }
                for (String value : new TreeSet<String>(set)) {
                    digest.update(String.valueOf(value).getBytes(UTF8));
                    digest.update((byte) 1);
                }
                digest.update((byte) 2);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** The UTF-8 bytes of the text, gzipped; empty if compression failed. */
    static byte[] gzipCompress(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(UTF8));
        } catch (IOException e) {
            return new byte[0];
        }
        return out.toByteArray();
    }

    /** Sets the RSA public key (Base64 of its X.509 encoding) that encryptWithPublicKey uses; the app passes it at setup. */
    static void setPublicKey(String base64) throws GeneralSecurityException {
        publicKey = base64 == null ? null : KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
    }

    /**
     * Encrypts the text for the report server: a fresh AES key encrypts the text and the RSA public key encrypts that key.
     * Returns "rsaKey:iv:body" in Base64 parts, or "" when no key was set or encryption failed (the text is never sent in clear).
     */
    static String encryptWithPublicKey(String text) {
        PublicKey key = publicKey;
        if (key == null || text == null) {
            return "";
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            SecretKey secret = generator.generateKey();
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, key);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, secret);
            return Base64.encodeToString(rsa.doFinal(secret.getEncoded()), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(aes.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(aes.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Logger.warningTaggedWithThrowable(DataCodec.class.getSimpleName(), e.toString(), e);
            return "";
        }
    }
}
