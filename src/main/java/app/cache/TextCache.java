/*
 * Keeps two bounded maps of text entries and one pending text value for a single key, loads them
 * through a TextWriter in create, and writes changes back on a BackgroundWorker. Each piece of
 * state sits in an AtomicMarkableReference whose mark means "changed since last write": a mutator
 * sets the mark under a lock and submits a flush, and the flush clears it under the same lock,
 * then calls the writer outside it. Build instances with create, because the constructor loads
 * nothing and leaves the pending value null.
 */
package app.cache;

import app.storage.StorageContext;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import app.common.BackgroundWorker;
import app.common.Strings;

public class TextCache {

    private final Store plainStore = new Store(false);
    private final Store strictStore = new Store(true);
    private final TextWriter writer;
    private final String key;
    private final BackgroundWorker scheduler;
    /**
     * Current text value. The mark is set by update and cleared by flush when the value is handed
     * to the writer.
     */
    private final AtomicMarkableReference<String> pending = new AtomicMarkableReference<>(null, false);

    public TextCache(String key, StorageContext context, BackgroundWorker scheduler)
    {
        this.key = key;
        this.writer = new TextWriter(context);
        this.scheduler = scheduler;
    }

    public static TextCache create(String key, StorageContext context, BackgroundWorker scheduler)
    {
        TextWriter writer = new TextWriter(context);
        TextCache cache = new TextCache(key, context, scheduler);
        // create reads through its own TextWriter. The instance keeps the writer made in its
        // constructor for the later writes.
        cache.plainStore.cache.getReference().loadAll(writer.read(key, false));
        cache.strictStore.cache.getReference().loadAll(writer.read(key, true));
        // The loaded value starts unmarked, so nothing is written back until update changes it.
        cache.pending.set(writer.build(key), false);
        return cache;
    }

    public static String buildValue(String key, StorageContext context) {
        TextWriter writer = new TextWriter(context);
        return writer.build(key);
    }

    private class Store
    {
        private final boolean strict;
        private final AtomicReference<Callable<Void>> pendingTask = new AtomicReference<>(null);
        final AtomicMarkableReference<BoundedCache> cache;

        public Store(boolean strict)
        {
            this.strict = strict;
            // Both stores are bounded at 64. The strict store gets 8*1024 as its second limit and
            // the plain store gets 1024.
            BoundedCache cache = new BoundedCache(64, strict ? 8*1024 : 1024);
            // Starts unmarked, so a store is not written until a put succeeds.
            this.cache = new AtomicMarkableReference<>(cache, false);
        }

        // Only one flush task is queued at a time.
        private void schedule()
        {
            Callable<Void> task = () -> clearAndFlush();
            // A put that arrives while a task is already queued relies on that task, which checks
            // the mark only when it runs.
            if (pendingTask.compareAndSet(null, task)) {
                scheduler.submit(task);
            }
        }

        private Void clearAndFlush()
                throws Exception
        {
            // Cleared before flushing, so a put that lands during the write queues a fresh task
            // rather than waiting behind this one.
            pendingTask.set(null);
            flush();
            return null;
        }

        private void flush()
        {
            Map<String, String> entries = null;
            synchronized (this)
            {
                // The mark is read, the entries taken and the mark reset all under the lock. A
                // concurrent put therefore either happens before the read or marks the cache again
                // for the next flush.
                if (cache.isMarked()) {
                    entries = cache.getReference().entries();
                    cache.set(cache.getReference(), false);
                }
            }

            if (entries != null) {
                // key here is the TextCache's key, not an entry key. The write runs outside the
                // lock so puts are not held up by storage.
                writer.write(key, entries, strict);
            }
        }

        public Map<String, String> snapshot()
        {
            return cache.getReference().entries();
        }

        public boolean put(String key, String value)
        {
            synchronized (this)
            {
                // A rejected add leaves the mark as it was and schedules nothing.
                if (cache.getReference().tryAdd(key, value)) {
                    cache.set(cache.getReference(), true);
                }
                else {
                    return false;
                }
            }
            schedule();
            return true;
        }
    }

    private Object runFlush()
            throws Exception
    {
        flush();
        return null;
    }

    private void flush()
    {
        boolean doFlush = false;
        String pendingValue = null;
        // Same pattern as Store.flush: the mark is tested and reset under the pending lock, and
        // the value is written after the lock is released.
        synchronized (this.pending)
        {
            if (this.pending.isMarked()) {
                doFlush = true;
                pendingValue = getPending();
                this.pending.set(pendingValue, false);
            }
        }
        if (doFlush) {
            this.writer.writeValue(this.key, pendingValue);
        }
    }

    public Map<String, String> getPlainEntries()
    {
        return this.plainStore.snapshot();
    }

    public Map<String, String> getStrictEntries()
    {
        return this.strictStore.snapshot();
    }

    public String getPending()
    {
        return pending.getReference();
    }

    /**
     * Entries added here go to the strict store only.
     */
    public boolean addEntry(String key, String value)
    {
        return this.strictStore.put(key, value);
    }

    public void update(String text)
    {
        // The text is truncated before it is compared, so the comparison and the stored value both
        // use the truncated form.
        text = BoundedCache.truncate(text, 1024);
        synchronized (this.pending)
        {
            if (Strings.equal(text, this.pending.getReference()))
                return;

            this.pending.set(text, true);
        }
        // Unlike Store.schedule, every change submits its own task. A later task that finds the
        // mark already cleared writes nothing.
        this.scheduler.submit(() -> runFlush());
    }

}
