/*
 * Double-ended queue in a circular array whose length is always a power of two, starting at 16 and
 * doubling, so indices wrap with a bit mask. Each add writes its element first and calls grow when
 * head meets tail. removeFirst returns null both on an empty buffer and when the slot at head
 * holds null.
 */
package com.sydalia.ui.openGl;

@SuppressWarnings("unchecked")
public final class RingBuffer<E> {
	// Elements of the ring buffer
	private E[] elements;
	// head == index of first element
	private int head = 0;
	// tail == the index after the last element
	private int tail = 0;

	public RingBuffer() {
		elements = (E[]) new Object[16];
	}

	// Number of elements in the ring buffer
	public final int size() {
		// Masking keeps the wrapped difference positive: with 16 slots, head 14 and tail 2, (2 -
		// 14) & 15 gives 4.
		return (tail - head) & (elements.length - 1);
	}

	public final void clear() {
		final E[] elements = this.elements;
		int h = head, t = tail;

		// Only the slots from head up to tail are nulled to drop their references; an empty buffer
		// keeps its indices.
		if (h != t) {

			int mask = elements.length - 1;

			do {
				elements[h] = null;
				h = (h + 1) & mask;
			} while (h != t);

			head = 0;
			tail = 0;
		}
	}

	public final void addFirst(E object) {
		final E[] elements = this.elements;
		int head = (this.head - 1) & (elements.length - 1);
		this.head = head;
		elements[head] = object;
		// head == tail right after an add means full rather than empty, so the array doubles
		// before the next add could overwrite an element.
		if (head == tail) {
			grow();
		}
	}

	public final void addLast(E object) {
		final E[] elements = this.elements;
		elements[tail] = object;
		tail = (tail + 1) & (elements.length - 1);
		if (head == tail) {
			grow();
		}
	}

	public final E removeFirst() {
		E result = null;
		final E[] elements = this.elements;
		final int head = this.head;
		final E e = elements[head];
		if (e != null) {
			elements[head] = null;
			this.head = (head + 1) & (elements.length - 1);
			result = e;
		}
		return result;
	}

	private void grow() {
		final E[] elements = this.elements;
		int h = head, len = elements.length;
		int r = len-h;
		int newCapacity = len << 1;
		Object[] newArray = new Object[newCapacity];
		// Copies the run from head to the end, then the wrapped part before head, putting the
		// elements in order from index 0; tail is the old length because the whole old array was
		// full.
		System.arraycopy(elements, h, newArray, 0, r);
		System.arraycopy(elements, 0, newArray, r, h);
		this.elements = (E[]) newArray;
		head = 0;
		tail = len;
	}
}
