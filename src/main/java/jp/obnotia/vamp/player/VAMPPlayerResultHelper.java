/*
 * Builds the string map sent with every player event. The adnw and type keys are always present,
 * empty by default, and a null ad yields only those two. With an ad, the map also gets the name of
 * an enabled network with type apc, each non-null metadata field and the shared last error.
 */
package jp.obnotia.vamp.player;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import jp.obnotia.vamp.player.model.AdMetadata;
import jp.obnotia.vamp.player.model.AdNetworkInfo;

public final class VAMPPlayerResultHelper {

    private VAMPPlayerResultHelper() {}

    public static Map<String, String> newResult(@Nullable AdMetadata ad) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("adnw", "");
        map.put("type", "");
        if (ad == null) {
            return map;
        }
        final AdNetworkInfo ni = ad.getNetworkInfo();
        if (ni != null && ni.isEnabled()) {
            map.put("adnw", ni.getName());
            map.put("type", "apc");
        }
        if (ad.getAdSystem() != null) {
            map.put("adsystem", ad.getAdSystem());
        }
        if (ad.getMediaFile() != null) {
            map.put("mediafile", ad.getMediaFile());
        }
        if (ad.getAdTitle() != null) {
            map.put("adtitle", ad.getAdTitle());
        }
        if (ad.getDuration() != null) {
            map.put("duration", ad.getDuration());
        }
        final VAMPPlayerReport lastError = VAMPPlayerReport.getLastError();
        if (lastError != null) {
            map.put("lasterror", String.format("class:%s line:%s msg:%s code:%s",
                    lastError.getClassName(),
                    lastError.getLine(),
                    lastError.getMessage(),
                    lastError.getErrorCode()));
        }
        return map;
    }

}
