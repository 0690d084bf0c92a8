package com.braletec.mob.dmf.cax.handle;

import java.util.ArrayList;
import java.util.List;

/**
 * Key/value pairs added by the app that go into every crash report, in the order they were added.
 */
public class CustomData<K, V> {

    /**
     * One entry; Gson writes it as {"key": ..., "value": ...}.
     */
    public static class KeyValue<K, V> {
        private final K key;
        private final V value;

        public KeyValue(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }
    }

    private final List<KeyValue> entries = new ArrayList<KeyValue>();

    public synchronized void add(K key, V value) {
        entries.add(new KeyValue<K, V>(key, value));
    }

    public synchronized List<KeyValue> getAll() {
        return new ArrayList<KeyValue>(entries);
    }
}
