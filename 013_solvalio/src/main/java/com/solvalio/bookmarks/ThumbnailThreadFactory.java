/*
 * Creates named non-daemon threads at minimum priority; a static counter numbers each factory and
 * a per-factory counter numbers its threads, so a second factory's third thread is
 * "thumbnails-2-thread-3".
 */
package com.solvalio.bookmarks;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThumbnailThreadFactory implements ThreadFactory {
	static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
	final AtomicInteger threadNumber = new AtomicInteger(1);
	final String namePrefix;

	public ThumbnailThreadFactory() {
		namePrefix = "thumbnails-" + POOL_NUMBER.getAndIncrement() + "-thread-"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, namePrefix + threadNumber.getAndIncrement());
		if (t.isDaemon())
			t.setDaemon(false);
		if (t.getPriority() != Thread.MIN_PRIORITY)
			t.setPriority(Thread.MIN_PRIORITY);
		return t;
	}
}
