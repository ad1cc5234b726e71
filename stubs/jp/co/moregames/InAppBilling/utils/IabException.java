/*
 * Stand-in for the Play billing client's IabException (not rebuilt here).
 */
package jp.co.moregames.InAppBilling.utils;

public class IabException extends Exception {

    private final IabResult result;

    public IabException(IabResult result) {
        super(result.toString());
        this.result = result;
    }

    public IabResult getResult() {
        return result;
    }
}
