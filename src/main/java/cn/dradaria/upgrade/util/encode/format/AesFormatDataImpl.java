package cn.dradaria.upgrade.util.encode.format;

import android.util.Base64;

import cn.dradaria.upgrade.util.encode.InterceptorClientException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * AES/CBC/PKCS5Padding payload: the AES key is the MD5 of the app secret, the IV the MD5 of the
 * app key. A request keeps auth_token_id readable (the server finds the secret by it) and sends
 * every other non-null parameter as one JSON object, encrypted, in "data" (URL-safe Base64).
 * A response body is the encrypted JSON in the same Base64 form.
 */
public class AesFormatDataImpl implements FormatData {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String AUTH_TOKEN_ID = "auth_token_id";
    private static final String DATA = "data";
    /**
     * Both directions use these flags: URL-safe alphabet, one line, no '=' padding.
     */
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    @Override
    public void encodeParms(Map<String, Object> parmaName2Value, String key, String iv)
            throws InterceptorClientException {
        // Taken out before the payload is built, so the token is never encrypted and is put back
        // beside "data" in the clear.
        Object authTokenId = parmaName2Value.remove(AUTH_TOKEN_ID);
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : parmaName2Value.entrySet()) {
                // Parameters whose value is null are left out of the encrypted JSON.
                if (entry.getValue() != null) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv)
                    .doFinal(json.toString().getBytes(StandardCharsets.UTF_8));
            // The map is rewritten only after encryption succeeds; if it throws, the map keeps its
            // other parameters but no longer holds auth_token_id.
            parmaName2Value.clear();
            if (authTokenId != null) {
                parmaName2Value.put(AUTH_TOKEN_ID, authTokenId);
            }
            parmaName2Value.put(DATA, Base64.encodeToString(encrypted, BASE64_FLAGS));
        } catch (Exception e) {
            throw new InterceptorClientException("encode params failed", e);
        }
    }

    @Override
    public String decodeOuput(String data, String key, String iv) throws InterceptorClientException {
        try {
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key, iv)
                    .doFinal(Base64.decode(data.trim(), BASE64_FLAGS));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new InterceptorClientException("decode output failed", e);
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // An MD5 digest is 16 bytes, so the key is AES-128 and the IV matches the 16-byte block
        // size.
        cipher.init(mode, new SecretKeySpec(md5(key), "AES"), new IvParameterSpec(md5(iv)));
        return cipher;
    }

    private static byte[] md5(String text) throws GeneralSecurityException {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }
}
