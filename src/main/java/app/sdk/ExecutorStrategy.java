package app.sdk;

import android.net.Uri;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import core.ObjectFactory;

public final class ExecutorStrategy implements ObjectFactoryInitializationStrategy {
    /**
     * Nested holder, so the Uri is parsed only the first time it is used.
     */
    public static final class UpiUriHolder {
        public static final Uri upiUri = Uri.parse(String.format("%s://%s", "upi", "pay"));
    }

    /**
     * Threads beyond the core count start only once the 100-slot queue is full. With 4 processors
     * that means 4 threads, then 100 queued tasks, then up to 8 threads. After that, further
     * submits are rejected. Extra idle threads end after 100 seconds.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(
        Runtime.getRuntime().availableProcessors(),
        Runtime.getRuntime().availableProcessors() * 2,
        100L,
        TimeUnit.SECONDS,
        new ArrayBlockingQueue(100));

    @Override
    public final void init(ObjectFactory objectFactory, ObjectFactory.InitializationBundle initConfig) {
    }
    @Override
    public final boolean isCachingAllowed() {
        return true;
    }
}
