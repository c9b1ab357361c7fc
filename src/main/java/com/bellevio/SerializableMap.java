/*
 * Wraps a String map in a Serializable object so it can be carried in an Intent extra.
 */
package com.bellevio;

import java.io.Serializable;
import java.util.Map;

/**
 * 用于 Intent 传递查询参数的 Map
 */
public class SerializableMap implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Serializing succeeds only if the stored map is itself serializable, as HashMap is.
     */
    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
