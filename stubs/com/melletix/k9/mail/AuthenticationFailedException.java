// Stand-in for K-9 Mail's AuthenticationFailedException: the server refused the credentials.
package com.melletix.k9.mail;

public class AuthenticationFailedException extends MessagingException {
    public AuthenticationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
