/*
 * Builds a query string from key/value pairs held in a HashMap that is created on first use. put
 * and putAll return the builder for chaining, and toString joins the entries as key=value
 * separated by &.
 */
package jp.obnotia.vamp.player.support;

import java.util.HashMap;
import java.util.Map;

/*
 * QueryParameterの構築用Builderクラス
 */
public final class QueryBuilder {

    // Key/Valueを格納するMap
    private HashMap<String, String> params = null;


    public final QueryBuilder put(String key, String value) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // A repeated key replaces its earlier value.
        params.put(key, value);
        return this;
    }

    public final QueryBuilder putAll(HashMap<String, String> otherParams) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.putAll(otherParams);
        return this;
    }

    @Override
    public final String toString() {
        // Returns "" when nothing was ever put or the map is empty.
        if (params == null || params.size() <= 0) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        int index = 0;
        // HashMap order is unspecified, so put("a","1").put("b","2") may give "a=1&b=2" or
        // "b=2&a=1".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (index > 0) {
                buffer.append("&");
            }
            buffer.append(entry.getKey());
            buffer.append("=");
            // Keys and values are appended as they are, without encoding.
            buffer.append(entry.getValue());
            index++;
        }
        return buffer.toString();
    }
}
