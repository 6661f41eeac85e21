/*
 * Loads the JWT key material from classpath resources. getPublicKey parses an X.509 certificate
 * and returns its public key, while getPrivateKey reads raw PKCS#8 bytes and builds an RSA private
 * key from them. Each call reopens its resource, so nothing is cached between calls.
 */
package ir.elvavo.framework.jwt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public class KeyPairUtils {

    public static Key getPublicKey() throws Exception {
        // try-with-resources closes the stream even when certificate parsing throws.
        try (InputStream is = KeyPairUtils.class.getResourceAsStream("/key/jwt.cer")) {
            Certificate certificate = CertificateFactory.getInstance("X.509")
                    .generateCertificate(is);
            return certificate.getPublicKey();
        } catch (CertificateException e) {
            throw new Exception("Failed to read the public key");
        }
    }

    public static Key getPrivateKey() throws Exception {
        // This 1024-byte chunk buffer is filled repeatedly, and the loop appends each chunk until
        // read returns -1, so a key file of any size is read whole.
        byte[] data = new byte[1024];
        try (ByteArrayOutputStream buffer = new ByteArrayOutputStream();
             InputStream is = KeyPairUtils.class.getResourceAsStream("/key/jwt.pkcs8");) {
            int nRead;
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            // data now holds the full file contents in place of the chunk buffer.
            data = buffer.toByteArray();
        } catch (IOException e) {
            throw new Exception("Failed to read the private key");
        }
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            // The bytes must be DER-encoded PKCS#8, not PEM text; otherwise generatePrivate throws
            // InvalidKeySpecException.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(data);
            return kf.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception(e);
        } catch (InvalidKeySpecException e) {
            throw new Exception(e);
        }
    }
}
