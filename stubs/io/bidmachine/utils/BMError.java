// Stand-in for the BidMachine SDK's request error (the stand-in never fails a request; a test may make one).
package io.bidmachine.utils;

public class BMError {
    private final String message;

    public BMError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
