package jp.obnotia.vamp.ar;

import java.io.Serializable;

/**
 * The viewer's settings, handed to ARActivity as the ARConfigurationKey extra; the viewer starts
 * only with one.
 */
public final class ARConfiguration implements Serializable {
    /**
     * Kept fixed so that an instance serialized into an extra still reads back.
     */
    private static final long serialVersionUID = 1L;
}
