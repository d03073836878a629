package soltetec.viavi.com.eagleeye.legacy.Connect.socket;

/**
 * Circular buffer that tracks its fill count.
 */

public class RingBufferFillCount<T> {
  public T[] elements = null;
  /**
   * Next slot to write; it may equal capacity until the next single put wraps it to 0.
   */
  public int writePos = 0;
  /**
   * Number of stored, unread elements; stays between 0 and capacity.
   */
  public int available = 0;
  public int capacity;

  public RingBufferFillCount(int size) {
    capacity = size;
    // The backing array is really Object[], so elements must not be read as an array of a concrete
    // type.
    elements = (T[]) new Object[capacity];
  }

  public void reset() {
    writePos = 0;
    available = 0;
  }

  public int remainingCapacity() {
    return capacity - available;
  }

  public int getPosition() {
    return available;
  }

  /**
   * put one element into buffer
   *
   * @param t: element to be put into buffer
   *
   * @return  write success or not
   */
  public boolean put(T t) {
    int old_available = available;
    if (old_available < capacity) {

      // Wrapping happens lazily here, so writePos can sit at capacity between calls.
      if (writePos >= capacity)
        writePos = 0;
      elements[writePos] = t;
      writePos++;
      available = old_available + 1;

    } else {
      return false;
    }
    return true;
  }

  public int put(T[] t) {
    return put(t, t.length);
  }

  /**
   * put an array of elements into buffer with count
   *
   * @param t: element array to be put into buffer
   * @param count: element number to be write into buffer
   *
   * @return  return write count value
   */
  public int put(T[] t, int count) {
    int writeCnt = 0;
    // Stored data does not wrap, so free space is the tail after writePos plus the head before the
    // data.
    if (writePos > available) {//in case of buffer in-side
      int remain = capacity - writePos;
      if (count <= remain) {
        for (int i = 0; i < count; i++) {
          elements[writePos++] = t[i];
          writeCnt++;
        }
        available += writeCnt;
        return count;
      } else {
        int i = 0;
        while(writePos < capacity){
          elements[writePos++] = t[i++];
          writeCnt++;
        }
        writePos = 0;
        // Head space left is capacity minus stored minus what the tail took: capacity 8, writePos
        // 6, available 3, count 4 writes 2 at the tail, then min(2, 3) = 2 at the head.
        remain = Math.min(count -writeCnt, capacity-available-writeCnt);
        while(writePos < remain){
          elements[writePos++] = t[i++];
          writeCnt++;
        }
        available += writeCnt;
        return writeCnt;
      }
    } else {
      // Free space is one run ending where the stored data resumes; capacity 8, writePos 2,
      // available 5 leaves slots 2 to 4.
      int startIdx = capacity - available + writePos;
      while (writePos < startIdx && writeCnt < count) {
        elements[writePos++] = t[writeCnt++];
        if (writeCnt == count) {
          break;
        }
      }
      available += writeCnt;
      return writeCnt;
    }
  }

  /**
   *  get one element from buffer
   *
   *  @return  element value
   */
  public T take(){
    // Null means empty, so a stored null cannot be told apart from an empty buffer.
    if(available==0){
      return null;
    }else{
      // The oldest element sits available slots behind writePos; capacity 4, writePos 1, available
      // 3 gives slot 2.
      int readPos = writePos - available;
      if (readPos < 0)
        readPos += capacity;
      T t = elements[readPos];
      available--;
      return t;
    }
  }

  public int take(T[] t){
    return take(t, t.length);
  }

  /**
   *  get an array of elements from buffer
   *
   *  @param t : used to store element array values
   *  @param count : element count to be taken
   *
   *  @return element count many be taken really
   */
  public int take(T[] t,int count){
    // The array t must hold at least count elements; taken slots are not cleared, so their
    // references stay until overwritten.
    int readPos = 0;
    int readCount = 0;

    // Data is one run ending at writePos.
    if(available<=writePos){     //buffer in-side case
      readPos = writePos - available;
      int n = Math.min(available, count)+readPos;
      while(readPos<n) {//n is the min value between request read count and available array size
        t[readCount++] = elements[readPos++];
      }
      available -= readCount;
      return readCount;
    }else{                                 //buffer out-side case
      // Data wraps, starting near the end and continuing from slot 0 up to writePos; capacity 8,
      // writePos 2, available 5 reads 5, 6, 7, then 0, 1.
      readPos = capacity-available+writePos;
      if(count<=capacity-readPos){
        for(int i=0;i<count;i++){
          t[readCount++] = elements[readPos++];
        }
        available -= readCount;
        return readCount;
      }else{
        while(readPos<capacity){
          t[readCount++] = elements[readPos++];
        }
        readPos = 0;
        int n = Math.min(writePos, count-readCount);
        while(readPos<n){
          t[readCount++]=elements[readPos++];
        }
        available -=readCount;
        return readCount;
      }
    }
  }
}
