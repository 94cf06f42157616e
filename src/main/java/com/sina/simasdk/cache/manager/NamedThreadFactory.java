package com.sina.simasdk.cache.manager;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of a pool "name-1", "name-2", ... so they can be told apart.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String mName;
    private final AtomicInteger mNumber = new AtomicInteger(1);

    public NamedThreadFactory(String name) {
        mName = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, mName + "-" + mNumber.getAndIncrement());
    }
}
