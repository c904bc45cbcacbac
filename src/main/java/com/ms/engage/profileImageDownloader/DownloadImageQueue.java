package com.ms.engage.profileImageDownloader;

import java.util.LinkedList;

/** The images waiting for download, first in first out. peek and remove see the head; an empty queue gives null. */
class DownloadImageQueue {
    private final LinkedList<Downloadable> queue = new LinkedList<>();

    synchronized void add(Downloadable download) {
        queue.add(download);
    }

    synchronized Downloadable peek() {
        return queue.peek();
    }

    synchronized Downloadable remove() {
        return queue.poll();
    }

    synchronized void clear() {
        queue.clear();
    }
}
