/*
 * Decrypts another UpstreamSource on the fly with AES in CBC mode and PKCS7 padding, using the key
 * and IV given at construction. open builds a fresh cipher and wraps the upstream in a
 * CipherInputStream; the upstream is read through a SourceInputStream for the given spec. read
 * then pulls plaintext from that stream, and close drops it and closes the upstream. read needs a
 * prior open, and each open replaces the stream.
 */
package unnamed;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AesDataSource implements UpstreamSource {
    private CipherInputStream cipherStream;
    private final byte[] initVector;
    private final byte[] secretKey;
    private final UpstreamSource upstream;

    public AesDataSource(UpstreamSource upstream, byte[] secretKey, byte[] initVector) {
        this.upstream = upstream;
        this.secretKey = secretKey;
        this.initVector = initVector;
    }

    @Override
    public long open(SourceSpec dataSpec) {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e2) {
            throw new RuntimeException(e2);
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(this.secretKey, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(this.initVector);
        try {
            // Mode 2 is Cipher.DECRYPT_MODE. A new Cipher per open means a reopened source
            // decrypts from the IV again rather than mid-chain.
            cipher.init(2, secretKeySpec, ivParameterSpec);
            this.cipherStream = new CipherInputStream(new SourceInputStream(this.upstream, dataSpec), cipher);
            // The plaintext length is not worked out, so -1 is reported instead of a byte count.
            return -1;
        } catch (InvalidKeyException e3) {
            throw new RuntimeException(e3);
        } catch (InvalidAlgorithmParameterException e4) {
            throw new RuntimeException(e4);
        }
    }

    @Override
    public void close() throws FileSource.FileSourceException, HttpSource.HttpSourceException, AssetSource.AssetSourceException, ContentSource.ContentSourceException {
        this.cipherStream = null;
        this.upstream.close();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        androidx.core.app.c.e(this.cipherStream != null);
        length = this.cipherStream.read(buffer, offset, length);
        // CipherInputStream signals end of data with a negative count, which is normalised to -1
        // here.
        return length < 0 ? -1 : length;
    }
}
