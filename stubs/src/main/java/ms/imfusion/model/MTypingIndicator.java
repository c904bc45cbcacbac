// Stand-in for ms.imfusion.model.MTypingIndicator (the maker's library): who is typing in a conversation.
package ms.imfusion.model;

public class MTypingIndicator {
    public int state;
    public String imageUrl;

    public MTypingIndicator(int state, String imageUrl) {
        this.state = state;
        this.imageUrl = imageUrl;
    }

    public void updateState(int state) {
        this.state = state;
    }
}
