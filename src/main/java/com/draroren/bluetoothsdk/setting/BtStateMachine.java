/*
 * Callback contract that delivers a changed state to implementers as an integer.
 */
package com.draroren.bluetoothsdk.setting;

public interface BtStateMachine {
    /**
     * The int's allowed values are not constrained by this interface.
     */
    void onStatusChanged(int state);
}
