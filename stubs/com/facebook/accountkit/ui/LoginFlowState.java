// Stand-in for Facebook AccountKit's LoginFlowState.
package com.facebook.accountkit.ui;

public enum LoginFlowState {
    NONE, PHONE_NUMBER_INPUT, CODE_INPUT
}
