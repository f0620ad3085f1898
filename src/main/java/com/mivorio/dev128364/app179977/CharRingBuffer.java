/*
 * Fixed-capacity double-ended queue of chars held in a power-of-two array, so indexes wrap with a
 * bitwise AND against mask instead of a modulo. head marks the first element and size counts them,
 * so logical position i sits at (head + i) & mask. Adding at either end never fails: when the
 * queue is full, addLast drops the first element and addFirst overwrites the last. endsWith
 * compares the newest characters with a suffix, and toString copies the contents out in order.
 */
package com.mivorio.dev128364.app179977;

import java.util.NoSuchElementException;

public final class CharRingBuffer {
    final char[] buffer;
    int head;
    int mask;
    int size;

    public CharRingBuffer(int capacity) {
        // round the capacity up to the next power of two, at least 4
        int length = 4;
        if(capacity >= 4) {
            // For example, capacity 5 gives 4, or binary 100. The shifts smear the top bit down to
            // 111, so length becomes 8. Capacity 8 gives 7 and then 8, so exact powers of two are
            // kept.
            int value = capacity - 1;
            value |= value >>> 1;
            value |= value >>> 2;
            value |= value >>> 4;
            value |= value >>> 8;
            value |= value >>> 16;
            length = value + 1;
        }

        this.buffer = new char[length];
        this.mask = this.buffer.length - 1;
    }

    public final int available() {
        return this.buffer.length - this.size;
    }

    public final void addFirst(char c) {
        // Moving head back wraps from slot 0 to the last slot. When the queue is full, that slot
        // holds the last element, so it is replaced and size stays at capacity.
        this.head = this.head - 1 & this.mask;
        this.buffer[this.head] = c;
        if(this.size != this.buffer.length) {
            this.size = this.size + 1;
        }

    }

    public final boolean endsWith(CharSequence suffix) {
        if(this.size >= suffix.length()) {
            int length = suffix.length();
            // This is where the last suffix.length() elements start, before wrapping. For example,
            // with 8 slots, head 6 and size 4, the elements sit in slots 6, 7, 0 and 1. A 2-char
            // suffix starts at 8, which masks to 0.
            int start = this.size - suffix.length() + this.head;
            for(int i = 0; i < length; i++) {
                if(this.buffer[start + i & this.mask] != suffix.charAt(i)) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    public final boolean endsWith(char[] suffix) {
        if(this.size >= suffix.length) {
            int length = suffix.length;
            int start = this.size - suffix.length + this.head;
            for(int i = 0; i < length; i++) {
                if(this.buffer[start + i & this.mask] != suffix[i]) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    public final char removeFirst() {
        // The peek methods return char 0 when empty, but removal throws instead.
        if(this.size == 0) {
            throw new NoSuchElementException();
        } else {
            char first = this.buffer[this.head];
            this.head = this.head + 1 & this.mask;
            this.size = this.size - 1;
            return first;
        }
    }

    public final boolean addLast(char c) {
        int index = this.head + this.size & this.mask;
        this.buffer[index] = c;
        // When full, the new char has just overwritten the first element, so head moves past it.
        if(this.size == this.buffer.length) {
            this.head = this.head + 1 & this.mask;
        } else {
            this.size = this.size + 1;
        }

        return true;
    }

    public final char peekFirst() {
        return this.size == 0 ? 0 : this.buffer[this.head];
    }

    public final char peekLast() {
        char last;
        if(this.size == 0) {
            last = 0;
        } else {
            last = this.buffer[this.head + this.size - 1 & this.mask];
        }

        return last;
    }

    public final String toString() {
        char[] chars = new char[this.size];
        if(this.size > 0) {
            int end = this.head + this.size & this.mask;
            if(this.head < end) {
                System.arraycopy(this.buffer, this.head, chars, 0, this.size);
            } else if(this.head == 0) {
                System.arraycopy(this.buffer, 0, chars, 0, this.size);
            } else if(this.head >= end) {
                // Wrapped contents need two copies: from head to the array end, then end chars
                // from slot 0. For example, 8 slots, head 6 and size 4 copy 2 chars and then 2.
                int firstPart = this.buffer.length - this.head;
                System.arraycopy(this.buffer, this.head, chars, 0, firstPart);
                System.arraycopy(this.buffer, 0, chars, firstPart, end);
            }
        }

        return new String(chars);
    }
}
