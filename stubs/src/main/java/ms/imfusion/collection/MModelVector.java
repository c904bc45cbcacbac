// Stand-in for ms.imfusion.collection.MModelVector (the maker's library): a Vector of models that also looks them up by id.
package ms.imfusion.collection;

import java.util.Vector;

import ms.imfusion.model.MModel;

public class MModelVector<E> extends Vector<E> {

    /** The first element whose id is the given one, or null. */
    public synchronized E getElement(String id) {
        for (E element : this) {
            if (id != null && id.equals(((MModel) element).id))
                return element;
        }
        return null;
    }

    /** Removes the first element whose id is the given one; returns it, or null. */
    public synchronized E remove(String id) {
        E element = getElement(id);
        if (element != null)
            remove(element);
        return element;
    }
}
