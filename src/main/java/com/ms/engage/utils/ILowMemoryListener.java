package com.ms.engage.utils;

/** Told when the free heap runs low (see MemoryObserver). */
public interface ILowMemoryListener {
    void onLowMemory();
}
