package com.teltarix;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A serializable SDK object whose fields are kept in a map under their names.
 */
public class KGObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A LinkedHashMap keeps fields in insertion order, so toString lists them in the order they
     * were put; every value must be Serializable for the object to serialize.
     */
    private final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

    protected void put(String key, Object value) {
        fields.put(key, value);
    }

    protected Object get(String key) {
        return fields.get(key);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + fields;
    }
}
