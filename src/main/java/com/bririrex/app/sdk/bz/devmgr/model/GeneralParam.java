package com.bririrex.app.sdk.bz.devmgr.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Camera settings to save: ordered key to value (String or Integer) pairs. */
public class GeneralParam {
    private final Map<String, Object> params;

    private GeneralParam(Map<String, Object> params) {
        this.params = Collections.unmodifiableMap(params);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /** Builds a GeneralParam. */
    public static class Builder {
        private final Map<String, Object> params = new LinkedHashMap<>();

        public Builder param(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder params(String[] keys, Integer[] values) {
            for (int i = 0; i < keys.length && i < values.length; i++) {
                params.put(keys[i], values[i]);
            }
            return this;
        }

        public GeneralParam build() {
            return new GeneralParam(new LinkedHashMap<>(params));
        }
    }
}
