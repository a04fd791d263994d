package org.talend.transform.runtime.common;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Map locations by instance id, shared between threads.
 */
public class MapLocations extends ConcurrentHashMap<String, MapLocation> {

    /**
     * Safe to share between threads; a null id or location is rejected by put.
     */
    private static final long serialVersionUID = 1L;
}
