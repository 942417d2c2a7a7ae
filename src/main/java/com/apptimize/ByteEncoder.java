package com.apptimize;

import android.util.Base64;

import java.io.IOException;

// Base64 body of a data: URI (the part after the first comma, or the whole text without one).
final class ByteEncoder {
    private ByteEncoder() {
    }

    static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text.substring(text.indexOf(',') + 1), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
