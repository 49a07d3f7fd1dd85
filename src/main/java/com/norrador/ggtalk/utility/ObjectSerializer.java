/*
 * Converts Serializable objects to strings and back through Java serialization, writing each byte
 * as two letters from 'a' to 'p'.
 */
package com.norrador.ggtalk.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {

    public static String serialize(Serializable object) throws IOException {

        // null serialises to "", and deserialize turns "" or null back into null.
        if (object == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        oos.close();
        return encodeBytes(baos.toByteArray());
    }

    public static Object deserialize(String encodedData)
            throws IOException, ClassNotFoundException {

        if (encodedData == null || encodedData.length() == 0) {
            return null;
        }

        byte[] bytes = decodeBytes(encodedData);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        return ois.readObject();
    }

    /**
     * Each byte becomes its high nibble, then its low nibble, added to 'a': 0x3C gives 'd' (3) and
     * 'm' (12). The & 0xF removes sign bits that >> shifts in for negative bytes.
     */
    private static String encodeBytes(byte[] bytes) {

        StringBuilder strBuf = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {

            strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));

            strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
        }

        return strBuf.toString();
    }

    /**
     * Reverses encodeBytes: "dm" gives (3 << 4) + 12 = 60 = 0x3C. The compound += casts back to
     * byte, so high nibbles of 8 or more wrap to the matching negative value. Input is expected to
     * be the even-length output of encodeBytes.
     */
    private static byte[] decodeBytes(String str) {

        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i += 2) {

            char c = str.charAt(i);

            bytes[i / 2] = (byte) ((c - 'a') << 4);

            c = str.charAt(i + 1);

            bytes[i / 2] += (c - 'a');
        }
        return bytes;
    }
}
