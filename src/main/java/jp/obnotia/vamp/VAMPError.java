package jp.obnotia.vamp;

/**
 * Why a VAMP ad failed to load or show.
 */
public enum VAMPError {
    /**
     * Also the result when the server lists no usable ad network.
     */
    NO_ADNETWORK,
    NO_ADSTOCK,
    FREQUENCY_CAPPED,
    NEED_CONNECTION,
    NOT_SUPPORTED_OS_VERSION,
    UNKNOWN,
    MEDIATION_TIMEOUT,
    NOT_LOADED_AD,
    ADNETWORK_ERROR,
    USER_CANCEL
}
