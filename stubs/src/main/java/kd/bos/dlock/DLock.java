// Stand-in for the host platform's distributed lock: named locks within this process.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Locks here are semaphores inside this JVM, so they only exclude threads of one process, unlike
 * the platform's DLock, which locks across servers.
 */
public class DLock implements AutoCloseable {
    private static final Map<String, Semaphore> LOCKS = new ConcurrentHashMap<>();
    private static final Map<String, DLock> OWNERS = new ConcurrentHashMap<>();

    private final String name;

    private DLock(String name) {
        this.name = name;
    }

    public static DLock create(String name) {
        return new DLock(name);
    }

    public static void forceUnlock(String... names) {
        for (String name : names) {
            if (OWNERS.remove(name) != null) {
                semaphore(name).release();
            }
        }
    }

    public boolean tryLock(long timeoutMillis) {
        try {
            if (semaphore(name).tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS)) {
                OWNERS.put(name, this);
                return true;
            }
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void lock() {
        semaphore(name).acquireUninterruptibly();
        OWNERS.put(name, this);
    }

    public void unlock() {
        if (OWNERS.remove(name, this)) {
            semaphore(name).release();
        }
    }

    @Override
    public void close() {
        unlock();
    }

    private static Semaphore semaphore(String name) {
        return LOCKS.computeIfAbsent(name, key -> new Semaphore(1));
    }
}
