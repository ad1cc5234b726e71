package jp.obnotia.vamp.ar.sceneview;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The axis a one-finger drag is locked to, until the finger lifts.
 */
@IntDef({ScrollAxis.NONE, ScrollAxis.HORIZONTAL, ScrollAxis.VERTICAL})
@Retention(RetentionPolicy.SOURCE)
public @interface ScrollAxis {
    // NONE means no axis yet; a drag locks to HORIZONTAL or VERTICAL until the finger lifts.
    int NONE = 0;
    int HORIZONTAL = 1;
    int VERTICAL = 2;
}
