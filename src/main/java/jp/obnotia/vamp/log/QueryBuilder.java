/*
 * Collects string pairs in a HashMap and renders them either as "key=value" pairs joined by "&" or
 * as "{value}" items joined by ", ". Output order follows HashMap iteration, not insertion order.
 * Keys and values are written as given, without URL encoding.
 */
package jp.obnotia.vamp.log;

import java.util.HashMap;
import java.util.Map;

public final class QueryBuilder {

    private HashMap<String, String> params = null;

    /**
     * Returns an empty string when nothing has been added.
     */
    public final String toQueryString() {
        if (params != null && params.size() > 0) {
            int i = 0;
            StringBuffer queryString = new StringBuffer();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (i > 0) {
                    queryString.append("&");
                }
                queryString.append(param.getKey());
                queryString.append("=");
                queryString.append(param.getValue());
                i++;
            }
            return queryString.toString();
        }
        return "";
    }

    public final QueryBuilder addParam(String query) {
        if (params == null) {
            params = new HashMap<>();
        }
        // The key is "param" plus the current size plus one, and an existing key is overwritten.
        // For example, addParam("param2", "y") followed by addParam("z") builds the key "param2"
        // again and replaces "y".
        params.put("param"+(params.size()+1), query);
        return this;
    }

    public final QueryBuilder addParam(String key, String val) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, val);
        return this;
    }

    /**
     * Only the values are shown, each wrapped in braces. The keys are left out.
     */
    public final String toString() {
        if (params != null && params.size() > 0) {
            int i = 0;
            StringBuffer queryString = new StringBuffer();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (i > 0) {
                    queryString.append(", ");
                }
                queryString.append("{");
                queryString.append(param.getValue());
                queryString.append("}");
                i++;
            }
            return queryString.toString();
        }
        return "";
    }
}
