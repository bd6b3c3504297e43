package cn.dradaria.upgrade.util.encode;

/**
 * Thrown when the request parameters cannot be encrypted or a response cannot be decrypted.
 */
public class InterceptorClientException extends Exception {

    /**
     * Keeps the underlying cipher, Base64 or JSON failure as the cause.
     */
    public InterceptorClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
