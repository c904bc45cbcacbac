// Stand-in for ms.imfusion.model.MUser (the maker's library): a person and their presence.
package ms.imfusion.model;

public class MUser extends MModel {
    public byte presence;
    public String presenceStr;
    public long activeAt;

    public void setPresence(byte presence) {
        this.presence = presence;
    }

    public void setPresenceString(String presenceStr) {
        this.presenceStr = presenceStr;
    }

    public void setActiveAt(long activeAt) {
        this.activeAt = activeAt;
    }
}
