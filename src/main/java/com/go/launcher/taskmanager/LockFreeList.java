package com.go.launcher.taskmanager;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A list in insertion order that can be walked while another thread adds to it or clears it.
 */
public class LockFreeList<T> extends ConcurrentLinkedQueue<T> {
}
