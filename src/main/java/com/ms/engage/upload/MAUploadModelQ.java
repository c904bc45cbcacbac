/*
 * Queue of pending upload models backed by a Vector, which synchronises each single call. The head
 * is index 0: peek reads it and remove() takes it. Lookups scan in insertion order. contains,
 * containsModel and remove(Object) match on the id field, while getModelById matches on modelId. A
 * status field marks a model's stage: isSomethingInQueue returns the first model with status -1,
 * and getPickedModel the first with status 0.
 */
package com.ms.engage.upload;

import android.util.Log;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.Vector;

public class MAUploadModelQ implements Queue<MAUploadModel> {
    public final Object modelLock = new Object();
    /**
     * Public, so callers may change it directly and skip the null checks in add.
     */
    public Vector<MAUploadModel> queue = new Vector<>();

    @Override
    public boolean add(MAUploadModel object) {
        // Nulls are rejected with false, so every stored entry is non-null and the scans can read
        // fields without checks.
        if (object != null) {
            return queue.add(object);
        }
        return false;
    }

    @Override
    public boolean addAll(Collection<? extends MAUploadModel> collection) {
        // Returns true for any non-null collection, even an empty one.
        if (collection != null) {
            queue.addAll(collection);
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public boolean contains(Object object) {
        if (object != null) {
            // Any non-null argument that is not an MAUploadModel throws ClassCastException here.
            // Entries count as equal when their id fields compare equal with ==, regardless of
            // equals.
            MAUploadModel model = (MAUploadModel) object;
            int queSize = queue.size();
            for (int i = 0; i < queSize; i++) {
                if (model.id == queue.get(i).id) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return false;
    }

    @Override
    public MAUploadModel element() {
        return null;
    }

    public MAUploadModel getModelById(String id) {
        int queSize = queue.size();
        for (int i = 0; i < queSize; i++) {
            // Calls equals on the argument, so a null id throws NullPointerException, while null
            // modelId values in entries simply do not match.
            if (id.equals(queue.get(i).modelId)) {
                return queue.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the earliest model with status 0 and logs every model checked up to that point.
     */
    public MAUploadModel getPickedModel() {
        for (MAUploadModel model : queue) {
            Log.d("MAUploadModelQ", "queued data model: " + model.toString() + " , thread status: " + model.status);
            if (model.status == 0) {
                Log.d("MAUploadModelQ", "return model: " + model.toString());
                return model;
            }
        }
        return null;
    }

    /**
     * Same id comparison as contains, offered as a separate method.
     */
    public boolean containsModel(Object object) {
        if (object != null) {
            MAUploadModel model = (MAUploadModel) object;
            int queSize = queue.size();
            for (int i = 0; i < queSize; i++) {
                if (model.id == queue.get(i).id) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Returns the earliest model with status -1, logging each model checked. The manager uses this
     * to pick what to process next.
     */
    public MAUploadModel isSomethingInQueue() {
        for (MAUploadModel model : queue) {
            Log.d("MAUploadModelQ", "queued data model: " + model.toString() + " , thread status: " + model.status);
            if (model.status == -1) {
                Log.d("MAUploadModelQ", "return model: " + model.toString());
                return model;
            }
        }
        return null;
    }

    @Override
    public Iterator<MAUploadModel> iterator() {
        return queue.iterator();
    }

    @Override
    public boolean offer(MAUploadModel object) {
        return false;
    }

    @Override
    public MAUploadModel peek() {
        if (queue.size() > 0) {
            // FIFO head: the earliest added entry that is still present.
            return queue.elementAt(0);
        }
        return null;
    }

    @Override
    public MAUploadModel poll() {
        return null;
    }

    @Override
    public MAUploadModel remove() {
        if (queue.size() > 0) {
            return queue.remove(0);
        }
        return null;
    }

    @Override
    public boolean remove(Object object) {
        if (object != null) {
            MAUploadModel model = (MAUploadModel) object;
            int queSize = queue.size();
            for (int i = 0; i < queSize; i++) {
                if (model.id == queue.get(i).id) {
                    // Only the first entry with a matching id is removed.
                    queue.remove(i);
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public boolean removeAll(Collection<?> collection) {
        return false;
    }


    @Override
    public boolean retainAll(Collection<?> collection) {
        return false;
    }


    @Override
    public int size() {
        return queue.size();
    }


    @Override
    public Object[] toArray() {
        return queue.toArray();
    }


    @Override
    public <T> T[] toArray(T[] array) {
        return queue.toArray(array);
    }


    @Override
    public String toString() {
        return super.toString();
    }
}
