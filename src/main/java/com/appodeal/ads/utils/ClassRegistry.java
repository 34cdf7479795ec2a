/*
 * Wrapped by synchronizedSet, so single add and contains calls from several threads are serialized
 * and duplicates collapse; iterating still needs a lock on the set.
 */
package com.appodeal.ads.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The class names of every registered adapter.
 */
public class ClassRegistry {
    public static final Set<String> classNames = Collections.synchronizedSet(new HashSet<String>());
}
