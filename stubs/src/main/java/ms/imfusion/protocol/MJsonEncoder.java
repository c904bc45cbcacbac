// Stand-in for ms.imfusion.protocol.MJsonEncoder (the maker's library): base of the app's JSON request encoder.
package ms.imfusion.protocol;

public abstract class MJsonEncoder {
    protected static MJsonEncoder _instance;

    /** The request body of the given request type, built from its parameters. */
    public abstract String encode(int requestType, String[] params, Object extra);
}
