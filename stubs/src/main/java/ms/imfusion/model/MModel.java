// Stand-in for ms.imfusion.model.MModel (the maker's library): the base of every cached model.
package ms.imfusion.model;

import java.util.ArrayList;

public class MModel {
    public String id;
    public String name;
    public byte objectType;
    public byte modelDirty;
    /** Where a search matched the name, for underlining. */
    public ArrayList<Integer> indexList;

    public String getName() {
        return name;
    }

    /** The name: list filters match a model by its text. */
    @Override
    public String toString() {
        return name;
    }
}
