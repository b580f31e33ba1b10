package unnamed;

import javax.annotation.Nullable;

/**
 * A pool of unused segments, kept in static state and guarded by the class lock.
 */
public final class SegmentPool {
    /** The maximum number of bytes to pool. */
    static final long MAX_SIZE = 64 * 1024; // 64 KiB.

    /** Singly-linked list of segments. */
    @Nullable
    public static Segment next;

    /** Total bytes in this pool. */
    public static long byteCount;

    /**
     * Each pooled segment counts as 8192 bytes, so with MAX_SIZE at 64 KiB at most 8 segments are
     * held.
     */
    public static Segment take() {
        synchronized (SegmentPool.class) {
            if (next != null) {
                Segment result = next;
                next = result.next;
                result.next = null;
                byteCount -= 8192L;
                return result;
            }
        }
        // A new segment is allocated outside the lock.
        return new Segment(); // Pool is empty.
    }

    public static void recycle(Segment segment) {
        // The segment must already be detached from any list.
        if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
        // Shared segments are never pooled.
        if (segment.shared) return; // This segment cannot be recycled.
        synchronized (SegmentPool.class) {
            if (byteCount + 8192L > MAX_SIZE) return; // Pool is full.
            byteCount += 8192L;
            segment.next = next;
            // Reset so that take() hands out an empty segment.
            segment.pos = segment.limit = 0;
            next = segment;
        }
    }
}
