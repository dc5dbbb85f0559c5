// Stand-in for the maker's server framework (not served by any registry): a read/write lock.
package art.servers.controller;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Mutex {

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public void lockRead() {
        lock.readLock().lock();
    }

    public void releaseRead() {
        lock.readLock().unlock();
    }

    public void lockWrite() {
        lock.writeLock().lock();
    }

    public void releaseWrite() {
        lock.writeLock().unlock();
    }
}
