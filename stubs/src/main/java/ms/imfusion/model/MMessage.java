// Stand-in for ms.imfusion.model.MMessage (the maker's library): one chat message.
package ms.imfusion.model;

public class MMessage extends MModel {
    public MConversation conv;
    /** The sender's user id and name. */
    public String sender;
    public String fromUserName;
    /** The text. */
    public byte[] data;
    public byte type;
    public byte subType;
    public long dateTime;
    public int ackStatus;
    public int messageAckType;
    public boolean haveIAcked;
    /** The attached file's name, if any. */
    public String fileName;

    /** One message, whichever copy: a fetched page's message matches the cached one by its id. */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MMessage && id != null && id.equals(((MMessage) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    /** The text. */
    @Override
    public String toString() {
        return data != null ? new String(data) : "";
    }
}
