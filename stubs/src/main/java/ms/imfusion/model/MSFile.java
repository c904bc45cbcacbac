// Stand-in for ms.imfusion.model.MSFile (the maker's library): one entry of a device folder listing.
package ms.imfusion.model;

public class MSFile {
    private final String name;
    private final String path;
    private final String type;
    private final String length;
    private final long updatedAt;
    private boolean selected;

    public MSFile(String name, String path, String type, String length, long updatedAt) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.length = length;
        this.updatedAt = updatedAt;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /** "file", "folder" or "Parent Directory". */
    public String getType() {
        return type;
    }

    /** The size in bytes, as text. */
    public String getLength() {
        return length;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
