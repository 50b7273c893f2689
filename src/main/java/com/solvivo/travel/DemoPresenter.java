/*
 * Contract for starting a credit authorization request for one user.
 */
package com.solvivo.travel;

public interface DemoPresenter {
    void doCreditRequest(String param, String sign, String userId);
}
