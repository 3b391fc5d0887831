/*
 * Two helpers. readToString reads a whole stream into a UTF-8 string, as the test does with
 * AppConfig.json. sign computes an HmacSHA256 signature as lowercase hex.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StreamUtil {

    public static String readToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Closes the caller's stream after a full read, so callers should not reuse it.
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * HmacSHA256 签名，小写十六进制
     */
    public static String sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x on a byte gives two lowercase hex digits with negatives taken as unsigned,
                // so -1 becomes ff. A 32-byte MAC becomes 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked so that callers need no catch block.
            throw new IllegalStateException(e);
        }
    }
}
