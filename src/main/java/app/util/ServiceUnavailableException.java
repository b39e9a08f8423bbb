/*
 * Exception for a service-unavailable response that parses a header value into the integer kept in
 * statusCode.
 */
package app.util;

public final class ServiceUnavailableException extends Exception {

    public ServiceUnavailableException(String header) {
        super("Service Unavailable");

        int retryAfter;
        try {
            retryAfter = Integer.parseInt(header);
        } catch (NumberFormatException nfe) {
            retryAfter = 0;
        }
        this.statusCode = retryAfter;
    }

    public final int statusCode;
}
