// Plain stand-in for SinaPay's SinaOtaPayInterface, not the library itself.
package com.sina.alipay;

/**
 * Hears how a payment went.
 */
public interface SinaOtaPayInterface {
    void onStart();

    void onSuccess(int resCode, String errMsg);

    void onFailure(int resCode, String errMsg);
}
