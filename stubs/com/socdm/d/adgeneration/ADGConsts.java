/*
 * Stand-in for the Ad Generation SDK's ADGConsts (not rebuilt here): its error codes.
 */
package com.socdm.d.adgeneration;

public final class ADGConsts {

    private ADGConsts() {
    }

    public enum ADGErrorCode {
        UNKNOWN, COMMUNICATION_ERROR, RECEIVED_FILLER, NO_AD, NEED_CONNECTION, EXCEED_LIMIT
    }
}
