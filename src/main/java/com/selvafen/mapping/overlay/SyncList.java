/*
 * Wraps a LinkedList in a ReentrantReadWriteLock so that each method here runs while it holds a
 * lock. Reads take the shared read lock, so several can run at once. Changes, and also subList and
 * both toArray methods, take the exclusive write lock. addLast or addFirst together with getNext
 * let the list act as a queue that several threads share. The iterator, listIterator and subList
 * methods release the lock as soon as they return, so the objects they return then read items with
 * no lock held.
 */
package com.selvafen.mapping.overlay;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * <p>Title: SyncList.java</p>
 * <p>Description: SyncList类主要是利用JAVA自带的读锁和写锁来实现多线程安全访问 </p>
 */
public class SyncList<T> implements List<T> {

    /**
     * One lock guards items; the read and write views below come from it.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
	private final Lock readLock = rwLock.readLock();
	private final Lock writeLock = rwLock.writeLock();

	/**
	 * This is the backing list that every method reads or changes. setItems can swap it for
	 * another list.
	 */
	protected LinkedList<T> items = new LinkedList<T>();
	
	/**
	 * This takes the write lock and then calls add, which takes it again. This works only because
	 * the lock is reentrant for the thread that holds it.
	 */
	public void addLast(T item){
        try {

            writeLock.lock();

            this.add(item);

        }
        finally {

            writeLock.unlock();

        }		
	}
	
	public void addFirst(T item){
        try {

            writeLock.lock();

            items.addFirst(item);

        }
        finally {

            writeLock.unlock();

        }		
	}
	
	/**
	 * Removes and returns the head of the list under the write lock, so two callers never get the
	 * same element. An empty list gives null, and so does a stored null element.
	 */
	public T getNext(){
		T item = null;
        try {

            writeLock.lock();
    	
            if(items.size() != 0){
            	item = items.removeFirst();
            }
            
        }
        finally {

            writeLock.unlock();

        }
        
        return item;
	}
	
	/**
	 * The caller's list itself becomes the backing list, and it is not copied. Changes made
	 * through that reference later do not take this lock.
	 */
	public void setItems(LinkedList<T> newitems){
        try {

            writeLock.lock();

            items = newitems;
        
        }
        finally {

            writeLock.unlock();

        }	
	}
	

	public void add(int location, T object) {
        try {

            writeLock.lock();

            items.add(location, object);
        }
        finally {

            writeLock.unlock();

        }		
		
	}

	public boolean add(T object) {
        try {

            writeLock.lock();

            return items.add(object);
        }
        finally {

            writeLock.unlock();

        }
	}

	public boolean addAll(Collection<? extends T> collection) {
        try {

            writeLock.lock();

            return items.addAll(collection);
        }
        finally {

            writeLock.unlock();

        }		
	}

	public boolean addAll(int location, Collection<? extends T> collection) {
        try {

            writeLock.lock();

            return items.addAll(location, collection);
        }
        finally {

            writeLock.unlock();

        }				
	}

	public void clear() {
        try {

            writeLock.lock();

            items.clear();
        }
        finally {

            writeLock.unlock();

        }		
	}

	public boolean contains(Object object) {
		try {

            readLock.lock();

            return items.contains(object);
        }
        finally {

            readLock.unlock();

        }		
	}

	public boolean containsAll(Collection<?> collection) {        try {

	        readLock.lock();
	
	        return items.containsAll(collection);
	    }
	    finally {
	
	        readLock.unlock();
	
	    }				
	}

	/**
	 * An index out of range is caught, printed and turned into null instead of being thrown. For
	 * example, get(3) on a list of 3 elements returns null.
	 */
	public T get(int location) {
		T tObj = null;
        try {

	        readLock.lock();
	
	        tObj = items.get(location);
	    }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
	    }
	    finally {
	
	        readLock.unlock();
	    
	    }		
	    
	    return tObj;
	}

	public int indexOf(Object object) {
        try {

            readLock.lock();

            return items.indexOf(object);
        }
        finally {

            readLock.unlock();

        }		
	}

	public boolean isEmpty() {
        try {

            readLock.lock();

            return items.isEmpty();
        }
        finally {

            readLock.unlock();

        }		
	}

	/**
	 * The lock covers only the creation of the iterator. The walk over the list happens after the
	 * read lock has been released.
	 */
	public Iterator<T> iterator() {
       try {

            readLock.lock();

            return items.listIterator();
        }
        finally {

            readLock.unlock();

        }		
	}

	public int lastIndexOf(Object object) {
        try {

            readLock.lock();

            return items.lastIndexOf(object);
        }
        finally {

            readLock.unlock();

        }
	}

	public ListIterator<T> listIterator() {
        try {

            readLock.lock();

            return items.listIterator();
        }
        finally {

            readLock.unlock();

        }
	}

	/**
	 * The lock is held only while the iterator is created at the given position. An index outside
	 * 0..size throws after the lock is released.
	 */
	public ListIterator<T> listIterator(int location) {
        try {

            readLock.lock();

            return items.listIterator(location);
        }
        finally {

            readLock.unlock();

        }
	}

	/**
	 * An out-of-range index throws from LinkedList here, unlike get. The finally block still
	 * releases the write lock.
	 */
	public T remove(int location) {
        try {

            writeLock.lock();

            return items.remove(location);
        }
        finally {

            writeLock.unlock();

        }	
	}

	public boolean remove(Object object) {
        try {

            writeLock.lock();

            return items.remove(object);
        }
        finally {

            writeLock.unlock();

        }
	}

	public boolean removeAll(Collection<?> collection) {
        try {

            writeLock.lock();

            return items.removeAll(collection);
        }
        finally {

            writeLock.unlock();

        }
	}

	public boolean retainAll(Collection<?> collection) {
        try {

            writeLock.lock();

            return items.retainAll(collection);
        }
        finally {

            writeLock.unlock();

        }		
	}

	public T set(int location, T object) {
        try {

            writeLock.lock();

            return items.set(location, object);
        }
        finally {

            writeLock.unlock();

        }		
	}

	public int size() {
        try {

            readLock.lock();

            return items.size();
        }
        finally {

            readLock.unlock();

        }		
	}

	/**
	 * The returned view is backed by items but is used with no lock held. Changes to items after
	 * this call invalidate it.
	 */
	public List<T> subList(int start, int end) {
        try {

            writeLock.lock();

            return items.subList(start, end);
        }
        finally {

            writeLock.unlock();

        }		
	}

	/**
	 * The array is a snapshot copy taken while writers are shut out, so it stays valid after later
	 * changes to the list.
	 */
	public Object[] toArray() {
        try {

            writeLock.lock();

            return items.toArray();
        }
        finally {

            writeLock.unlock();

        }		
	}

	/**
	 * If the given array is big enough it is filled and returned; if not, a new array of the same
	 * type is returned.
	 */
	public <V> V[] toArray(V[] array) {
        try {

            writeLock.lock();

            return items.toArray(array);
        }
        finally {

            writeLock.unlock();

        }		
	}

}
