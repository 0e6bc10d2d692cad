/*
 * Produces the SHA-256 digest of a string's UTF-8 bytes.
 */
package app.sdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha256Hasher {
    /**
     * Always returns 32 bytes. A null input throws NullPointerException when getBytes is called.
     */
    public static byte[] digestUtf8(String input) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(input.getBytes(StandardCharsets.UTF_8));
        return digest.digest();
    }
}
