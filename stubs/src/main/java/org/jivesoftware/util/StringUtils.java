package org.jivesoftware.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Stand-in of the host server's string helpers; the JDK's Base64 and HexFormat do the work.
 */
public class StringUtils {

    /**
     * Encodes the UTF-8 bytes of a string as Base64.
     *
     * @param data the string to encode.
     * @return the Base64 text.
     */
    public static String encodeBase64(String data) {
        return Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes Base64 text.
     *
     * @param data the Base64 text.
     * @return the decoded bytes.
     */
    public static byte[] decodeBase64(String data) {
        return Base64.getDecoder().decode(data);
    }

    /**
     * Decodes hexadecimal text.
     *
     * @param hex the hexadecimal text.
     * @return the decoded bytes.
     */
    public static byte[] decodeHex(String hex) {
        return HexFormat.of().parseHex(hex);
    }
}
