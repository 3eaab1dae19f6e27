/*
 * Stand-in for the in-app billing helper's result (see IabHelper.java).
 */
package jp.co.moregames.InAppBilling.utils;

/**
 * Success only when response is IabHelper.RESULT_OK.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
