package com.ixnevex.android.framework.ui.ixnevexList;

import com.ixnevex.android.framework.utilities.list.EnumerationIterator;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This class is use to represent the data shown by a IxnevexList. It can be
 * compare to a MVC model. Each class that use a IxnevexListModel and use an
 * elements seen in it, can register himself to be warned about each changes
 * (ADD/REMOVE/UPDATE).
 * 
 * @param <T>
 *            The element store in the IxnevexListModel.
 */
public final class IxnevexListModel<T> implements Iterable<T> {

	/**
	 * The elements in the ListModel.
	 */
	private final ArrayList<T> elements;

	/**
	 * The current listeners.
	 */
	private final List<IxnevexListModelListener<T>> listeners;

	/**
	 * The default constructor.
	 */
	public IxnevexListModel() {
		listeners = new ArrayList<IxnevexListModelListener<T>>();
		elements = new ArrayList<T>();
	}

	/**
	 * Fire the event to all the listeners.
	 * 
	 * @param typeChange
	 *            The type of the change.
	 */
	private final void fireIxnevexListModelChanged(final int typeChange) {
		// Iterate in reverse order so that a listener can remove itself while
		// being notified
		int idx = listeners.size();
		while (--idx >= 0) {
			listeners.get(idx).ixnevexListModelChanged(this, typeChange);
		}
	}

	/**
	 * Add a IxnevexListModelListener.
	 * 
	 * @param listener
	 *            the listener to add.
	 */
	public final void addIxnevexListModelListener(
			final IxnevexListModelListener<T> listener) {
		// The same listener can be added twice and is then notified twice.
		listeners.add(listener);
	}

	/**
	 * Remove a listener from the current listeners.
	 * 
	 * @param listener
	 *            the listener to remove.
	 */
	public final void removeIxnevexListModelListener(
			final IxnevexListModelListener<T> listener) {
		// Removes one registration of the listener, matched by equals.
		listeners.remove(listener);
	}

	/**
	 * Add a new Object in the model. Fire the add value to all the listeners.
	 * 
	 * @param object
	 *            The object to add.
	 */
	public final void add(final T object) {
		// ArrayList.add always returns true, so every call fires ADD.
		if (elements.add(object)) {
			fireIxnevexListModelChanged(IxnevexListModelListener.ADD);
		}
	}

	/**
	 * Add a new Object in the model. Fire the add value to all the listeners.
	 * 
	 * @param object
	 *            The object to add.
	 */
	public final void add(final int index, final T object) {
		// index must be between 0 and getSize(). Otherwise IndexOutOfBoundsException is thrown and
		// no event is fired.
		elements.add(index, object);
		fireIxnevexListModelChanged(IxnevexListModelListener.ADD);
	}

	/**
	 * Add a new Object in the model. Fire the add value to all the listeners.
	 * 
	 * @param object
	 *            The object to add.
	 */
	public final void add(final T object, final boolean fireListener) {
		// ADD is fired only when fireListener is true. If it is false, listeners must be told
		// later, for example through updateAll().
		if (elements.add(object) && fireListener) {
			fireIxnevexListModelChanged(IxnevexListModelListener.ADD);
		}
	}

	/**
	 * Add a table of new Object in the model. Fire the change for all the added
	 * element.
	 * 
	 * @param newObjects
	 *            The objects to add.
	 */
	@SuppressWarnings("unchecked")
	public final void add(final T[] newObjects) {
		// Each add fires ADD, and one more ADD follows, so 3 objects give 4 events.
		for (final T newObject : newObjects) {
			add(newObject);
		}
		fireIxnevexListModelChanged(IxnevexListModelListener.ADD);
	}

	/**
	 * Replace the content of the model with the given objects. Fire an update
	 * once they are all added.
	 * 
	 * @param newObjects
	 *            The objects to set.
	 */
	@SuppressWarnings("unchecked")
	public final void set(final T[] newObjects) {
		// clear() fires REMOVE and each add fires ADD before the final UPDATE, so 2 objects give 4
		// events. An empty array still gives REMOVE then UPDATE.
		clear();
		for (final T newObject : newObjects) {
			add(newObject);
		}

		fireIxnevexListModelChanged(IxnevexListModelListener.UPDATE);
	}

	/**
	 * Set the element replace the current one at the parameter index.
	 * 
	 * @param index
	 *            the index on the elements to change.
	 * @param object
	 *            the new element.
	 */
	public final void set(final int index, final T object) {
		// index must be in range. Otherwise IndexOutOfBoundsException is thrown and no event is
		// fired.
		elements.set(index, object);
		fireIxnevexListModelChanged(IxnevexListModelListener.UPDATE);
	}

	/**
	 * Remove the elements at the parameter index. Fire the change for all the
	 * removed element.
	 * 
	 * @param index
	 *            the index on the elements to remove.
	 */
	final public void remove(final int index) {
		// No event is fired when the removed element was null. An out-of-range index throws.
		if (elements.remove(index) != null) {
			fireIxnevexListModelChanged(IxnevexListModelListener.REMOVE);
		}
	}

	/**
	 * Remove the elements at the parameter index. Fire the change for all the
	 * removed element.
	 * 
	 * @param index
	 *            the index on the elements to remove.
	 */
	final public void remove(final int index, final boolean fireListener) {
		if (elements.remove(index) != null && fireListener) {
			fireIxnevexListModelChanged(IxnevexListModelListener.REMOVE);
		}
	}

	/**
	 * Remove the object.
	 * 
	 * @param object
	 *            the object to remove.
	 */
	public final void remove(final T object) {
		// Only the first element equal to object is removed. Nothing is fired if none is found.
		if (elements.remove(object)) {
			fireIxnevexListModelChanged(IxnevexListModelListener.REMOVE);
		}
	}

	/**
	 * Move the element at fromObjectIndex to toObjectIndex.
	 * 
	 * @param fromObjectIndex
	 *            the index of the object to move.
	 * @param toObjectIndex
	 *            the index of the future object.
	 */
	final public void moveElement(final int fromObjectIndex,
			final int toObjectIndex) {
		// toObjectIndex counts after the removal: moving [A, B, C] from 0 to 2 gives [B, C, A].
		final T objectRemove = elements.remove(fromObjectIndex);
		elements.add(toObjectIndex, objectRemove);
		fireIxnevexListModelChanged(IxnevexListModelListener.UPDATE);
	}

	/**
	 * Replace the old element with the new one. If the old not exist, nothing
	 * is done.
	 * 
	 * @param oldElement
	 *            the element to be replace.
	 * @param newElement
	 *            the element (if the old one was found).
	 */
	public void replaceElement(final T oldElement, final T newElement) {
		// Only the first equal element is replaced, and set() fires UPDATE.
		final int index = elements.indexOf(oldElement);
		if (index >= 0) {
			set(index, newElement);
		}
	}

	/**
	 * Return the number of elements in the ListModel.
	 * 
	 * @return the number of elements in the model.
	 */
	public final int getSize() {
		return elements.size();
	}

	/**
	 * Check if the IxnevexListModel is empty or not.
	 * 
	 * @return True if the ListModel doesn't have elements. Else return false.
	 */
	public final boolean isEmpty() {
		return elements.isEmpty();
	}

	/**
	 * Get the element at the position.
	 * 
	 * @param index
	 *            the element at the current model.
	 * @return The element at the index.
	 */
	public final T getElement(final int index) {
		return elements.get(index);
	}

	/**
	 * Remove all the elements of the list.
	 */
	public final void clear() {
		// REMOVE is fired even when the model was already empty.
		elements.clear();
		fireIxnevexListModelChanged(IxnevexListModelListener.REMOVE);
	}

	/**
	 * Return the elements of the model as Enumeration.
	 * 
	 * @return The elements as Enumeraton.
	 */
	public final EnumerationIterator<T> obtainList() {
		// The enumeration walks the live list, not a copy.
		return new EnumerationIterator<T>(elements.iterator());
	}

	/**
	 * Force the model to sort their elements regarding a comparator.
	 * 
	 * @param comparator
	 *            how to sort.
	 */
	final public void sort(final Comparator<T> comparator) {
		Collections.sort(elements, comparator);
		fireIxnevexListModelChanged(IxnevexListModelListener.UPDATE);
	}

	/**
	 * Force the model to sort their elements regarding a Comparable class.
	 * Collections.sort throw ClassCastException if the elements are not support
	 * by the model.
	 */
	final public void sort() {
		// Elements must be mutually Comparable. Otherwise ClassCastException is thrown and no
		// event is fired.
		Collections.sort((List) elements);
		fireIxnevexListModelChanged(IxnevexListModelListener.UPDATE);
	}

	/**
	 * Force the model to sort their elements regarding a Comparable class.
	 * Collections.sort throw ClassCastException if the elements are not support
	 * by the model.
	 * 
	 * @param fireTrueOrMethod
	 *            the complete redisplay of the model is needed or not.
	 */
	public final void sort(final boolean fireTrueOrMethod) {
		Collections.sort((List) elements);
		// When false, listeners are not told, and a list keeps the old order until another event.
		if (fireTrueOrMethod) {
			fireIxnevexListModelChanged(IxnevexListModelListener.UPDATE);
		}
	}

	/**
	 * Get the table of element.
	 * 
	 * @return The table of the current elements.
	 */
	@SuppressWarnings("unchecked")
	public final T[] toArray() {
		// The array's runtime type is the class of the first non-null element, so every element
		// must be an instance of it or ArrayStoreException is thrown. An empty model gives an
		// Object[0].
		final int size = elements.size();
		Class clazz = Object.class;
		if (size == 0) {
			return (T[]) new Object[0];
		}
		// Take the class of the first non null element as the type of the
		// array
		for (int idx = 0; idx < size; idx++) {
			if (elements.get(idx) != null) {
				clazz = elements.get(idx).getClass();
				break;
			}
		}

		// Create a new array with the same size of what we have.
		return elements.toArray((T[]) Array.newInstance(clazz, size));
	}

	/**
	 * The elements of the current IxnevexListModel.
	 * 
	 * @return a COPY of the elements of the model.
	 */
	@SuppressWarnings("unchecked")
	public final ArrayList<T> getElements() {
		// This is a shallow copy: the list is new, but the elements are shared.
		return (ArrayList<T>) elements.clone();
	}

	/**
	 * Force an update of the IxnevexList that contains this model.
	 */
	public final void updateAll() {
		fireIxnevexListModelChanged(IxnevexListModelListener.UPDATE);
	}

	/**
	 * Get the current index of the elements.
	 * 
	 * @param object
	 *            the element to find.
	 * @return the index of the element.
	 */
	public final int indexOf(final T object) {
		return elements.indexOf(object);
	}

	/**
	 * Return whether a object is present in the model or not.
	 * 
	 * @param object
	 *            the object to test.
	 * @return true it the object is present in the model, false if not.
	 */
	public final boolean contains(final T object) {
		return elements.contains(object);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Iterable#iterator()
	 */
	public final Iterator<T> iterator() {
		// This is a live iterator. Its remove() changes the model without firing any event.
		return elements.iterator();
	}
}
