// Stand-in for the maker's library (not served by any registry): a deterministic, reversible cipher for identifiers and secrets.
package art.library.utils.licence;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.CRC32;

/**
 * The stand-in's own cipher: "L1." + base64url(keystream XOR (crc32(text) + text)). The same text
 * always gives the same result, and decrypt refuses any text whose prefix, encoding or checksum
 * is not one encrypt produces. It checks no licence.
 */
public class Licence {
    private static final String PREFIX = "L1.";
    private static final byte[] KEY = "stand-in reversible cipher".getBytes(StandardCharsets.UTF_8);

    public Licence() {
    }

    /** Encrypts text; null stays null. */
    public static String encrypt(String text) throws Exception {
        if (text == null) {
            return null;
        }
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] data = ByteBuffer.allocate(4 + plain.length).putInt(crc(plain)).put(plain).array();
        xor(data);
        return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    /** Decrypts a result of encrypt; null stays null; any other text throws. */
    public static String decrypt(String text) throws Exception {
        if (text == null) {
            return null;
        }
        if (!text.startsWith(PREFIX)) {
            throw new Exception("not an encrypted text");
        }
        byte[] data;
        try {
            data = Base64.getUrlDecoder().decode(text.substring(PREFIX.length()));
        } catch (IllegalArgumentException e) {
            throw new Exception("not an encrypted text", e);
        }
        if (data.length < 4) {
            throw new Exception("not an encrypted text");
        }
        xor(data);
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int check = buffer.getInt();
        byte[] plain = new byte[data.length - 4];
        buffer.get(plain);
        if (check != crc(plain)) {
            throw new Exception("not an encrypted text");
        }
        String result = new String(plain, StandardCharsets.UTF_8);
        if (!encrypt(result).equals(text)) {
            throw new Exception("not an encrypted text");
        }
        return result;
    }

    private static int crc(byte[] b) {
        CRC32 crc = new CRC32();
        crc.update(b);
        return (int) crc.getValue();
    }

    /** XORs data in place with a SHA-256 counter-mode keystream over the fixed key. */
    private static void xor(byte[] data) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        int block = 0;
        for (int i = 0; i < data.length; i += 32, block++) {
            sha.update(KEY);
            sha.update(ByteBuffer.allocate(4).putInt(block).array());
            byte[] stream = sha.digest();
            for (int j = 0; j < 32 && i + j < data.length; j++) {
                data[i + j] ^= stream[j];
            }
        }
    }
}
