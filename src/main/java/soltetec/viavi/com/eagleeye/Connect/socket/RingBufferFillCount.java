package soltetec.viavi.com.eagleeye.Connect.socket;

/**
 * A fixed-capacity FIFO. Stored data lies in the available slots ending just before writePos,
 * wrapping at capacity. The oldest element is at writePos - available, modulo capacity.
 */
public class RingBufferFillCount<T> {

    public T[] elements = null;
    public int capacity = 0;

    public int writePos = 0;
    public int available = 0;

    public RingBufferFillCount(final int capacity) {
        this.capacity = capacity;

        // The backing array is really Object[], so elements cannot be read back as a concrete
        // array type.
        elements = (T[])new Object[capacity];
    }

    /** Resets the ring buffer to be empty. */
    public void reset() {
        writePos = 0;
        available = 0;
    }

    /** Returns how many elements can be added until the ring buffer is full. */
    public int remainingCapacity() {
        return capacity-available;
    }

    /** Returns how many elements have been put into the ring buffer. */
    public int getPosition() {
        return available;
    }

    /** Puts the next element into the ring buffer. Returns false when the ring buffer is full.
     * @param element
     * @return True when the element was put into the ring buffer. */
    public boolean put (T element) {
        if (available < capacity) {
            // writePos may equal capacity after a write. It wraps to 0 only here, when the next
            // write happens.
            if (writePos>=capacity)
                writePos = 0;

            elements[writePos] = element;
            writePos++;
            available++;

            return true;
        } else
            return false;
    }

    /** Puts the next elements into the ring buffer. If there is not enough space in the ring buffer, only as many as possible are put
     * inside.
     * @return how many elements were put.
     * @see #put(Object[], int) */
    public int put (T[] element) {
        return put(element, element.length);
    }

    /** Puts the next srcLength elements into the ring buffer. If there is not enough space in the ring buffer, only as many as possible
     * are put inside.
     * @return how many elements were put.
     * @throws IndexOutOfBoundsException When srcLength > src.length. */
    public int put (T[] element, int srcLength) {
        // In this case the data does not wrap, and the free space is split into [writePos,
        // capacity) plus [0, writePos - available).
        if (writePos > available) {
            if (srcLength<=(capacity-writePos)) {
                int i = 0;
                while (i<srcLength)
                    elements[writePos++] = element[i++];

                available += i;

                return srcLength;
            } else {
                int i = 0;

                int remaining = writePos-available;

                while (writePos<capacity)
                    elements[writePos++] = element[i++];

                writePos = 0;
                // Limits the wrapped part to what is left of srcLength and of the free space after
                // i elements were already written.
                int maxWrite = Math.min(srcLength-i, capacity-available-i);
                while (writePos<maxWrite)
                    elements[writePos++] = element[i++];

                available += i;
                return i;
            }
        } else {
            // In this case the free space is one contiguous run starting at writePos. When the
            // buffer is full, maxWrite equals writePos and nothing is written.
            int maxWrite = capacity-available+writePos;
            int i = 0;
            while (writePos<maxWrite && i<srcLength) {
                elements[writePos++] = element[i++];
                if (i==srcLength) break;
            }

            available += i;

            return i;
        }
    }

    /** Gets the next element from the ring buffer. Returns null when there are no more elements. */
    public T take () {
        if (available==0) return null;
        // Example: capacity 8, writePos 2, available 5 gives -3 + 8 = 5. Slots that are taken are
        // not cleared.
        int i = writePos - available;
        if (i<0)
            i += capacity;

        T element = elements[i];

        available--;

        return element;
    }

    /** Gets the next elements from the ring buffer. If there are not enough elements in the ring buffer, only as many as possible
     * are gotten.
     * @see #take(Object[], int) */
    public int take (T[] dst) {
        return take(dst, dst.length);
    }

    /** Gets the next dstLength elements from the ring buffer. If there are not enough elements in the ring buffer, only as many as
     * possible are gotten.
     * @return how many elements were gotten.
     * @throws IndexOutOfBoundsException When dstLength > dst.length. */
    public int take (T[] dst, int dstLength) {
        // The data is contiguous from writePos - available, so reading is one copy of at most
        // dstLength elements.
        if (available<=writePos) {
            int i = 0;
            int maxRead = writePos-available+Math.min(available, dstLength);
            int p = writePos-available;
            while (p<maxRead)
                dst[i++] = elements[p++];
            available -= i;
            return i;
        } else {
            // remaining counts the elements stored in the tail [capacity - remaining, capacity),
            // before the wrap.
            int remaining = available-writePos;
            if (dstLength<=remaining) {
                int maxRead = capacity-remaining+dstLength;
                int i = 0;
                int p = capacity-remaining;
                while (p<maxRead)
                    dst[i++] = elements[p++];
                available -= i;
                return i;
            } else {
                int i = 0;
                int p = capacity-remaining;
                while (p<capacity)
                    dst[i++] = elements[p++];
                // After the tail, reading continues from index 0 up to writePos or the space left
                // in dst, whichever is smaller.
                int maxRead = Math.min(writePos, dstLength-i);
                p = 0;
                while (p<maxRead)
                    dst[i++] = elements[p++];
                available -= i;
                return i;
            }
        }
    }
}
