// Stand-in for ms.imfusion.model.MMember (the maker's library): a user's place in a conversation.
package ms.imfusion.model;

public class MMember extends MModel {
    public MUser user;

    public MMember(String id, MUser user, int role, int status, String title, byte presence, boolean isAdmin, byte state) {
        this.id = id;
        this.user = user;
    }

    @Override
    public String getName() {
        return user != null ? user.getName() : name;
    }
}
