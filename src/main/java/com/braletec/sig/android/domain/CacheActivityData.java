package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Key/value store for data kept between screens. Serializing this object requires every cached
 * value to be Serializable.
 */
public class CacheActivityData implements Serializable {
    private static final long serialVersionUID = 1L;
    HashMap<String, Object> cacheDataMap;

    public CacheActivityData() {
        super();
        // Created here so the other methods never see a null map unless setCacheDataMap is passed
        // null.
        this.setCacheDataMap(new HashMap<String, Object>());
    }

    public HashMap<String, Object> getCacheDataMap() {
        return this.cacheDataMap;
    }

    /**
     * Stores the given map by reference, so later changes made through either reference show up in
     * both.
     */
    public void setCacheDataMap(HashMap<String, Object> cacheInDataForActivityMap) {
        this.cacheDataMap = cacheInDataForActivityMap;
    }

    /**
     * This methods clear all the contents from the map used (cacheDataMap)
     */
    public void clearCacheDataFromMap() {
        this.cacheDataMap.clear();
    }

    /**
     * Caches the given object under the given key.
     * 
     * @param key
     *            - unique key to identify the data that you are caching
     * @param object
     *            - object that you are trying to cache
     * @see - CacheActivityData.getCacheData(String key)
     */
    public void putCacheData(String key, Object object) {
        // An existing key is overwritten. Null keys and values are accepted by HashMap.
        this.cacheDataMap.put(key, object);
    }

    /**
     * Retrieves data from the cache.
     * 
     * @param key
     *            - unique key to identify the cached data. This is the key you used to store the data
     * @return Object
     * @see - CacheActivityData.putCacheData(String key, Object object)
     */
    public Object getCacheData(String key) {
        // Returns null both for a missing key and for a stored null value.
        return this.cacheDataMap.get(key);
    }

    /**
     * verifies if the cache is empty
     * 
     * @return boolean value
     */
    public boolean isCacheActivityEmpty() {
        return this.cacheDataMap.isEmpty();
    }
}
