// Stand-in for Facebook Account Kit's AccountKitError (sign-in service; no sign-in here): why an
// Account Kit request failed.
package com.facebook.accountkit;

public class AccountKitError {

    private final Type errorType;
    private final String userFacingMessage;

    AccountKitError(Type errorType, String userFacingMessage) {
        this.errorType = errorType;
        this.userFacingMessage = userFacingMessage;
    }

    public Type getErrorType() {
        return errorType;
    }

    public String getUserFacingMessage() {
        return userFacingMessage;
    }

    public enum Type {
        LOGIN_INVALIDATED("No user is signed in");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
