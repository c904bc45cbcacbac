// Stand-in for ms.imfusion.model.BaseGridModel (the maker's library): one entry of the app menu grid.
package ms.imfusion.model;

import android.os.Bundle;

import java.util.Vector;

public class BaseGridModel extends MModel {
    public String modelID;
    public String modelParentID;
    public String displayName;
    public int displayNameResID;
    public String menuIcon;
    public int updateIconResourceId;
    public boolean isOldFont;
    public int type;
    public int level;
    public int screenNumber;
    public int isShortcut;
    public Class actionClass;
    public Bundle intentData;
    public boolean hasChild;
    public Vector<BaseGridModel> childGridModels = new Vector<>();

    public BaseGridModel(String modelID) {
        this.modelID = modelID;
        this.id = modelID;
    }
}
