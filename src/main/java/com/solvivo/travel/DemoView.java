/*
 * Callback through which the presenter shows short messages to the user.
 */
package com.solvivo.travel;

public interface DemoView {
    void toastMessage(String msg);
}
