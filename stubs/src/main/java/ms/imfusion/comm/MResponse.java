// Stand-in for ms.imfusion.comm.MResponse (the maker's library): the answer to one transaction.
package ms.imfusion.comm;

import java.util.HashMap;

public class MResponse {
    /** The decoded answer; never null, since writers put into it before the answer arrives. */
    public HashMap<String, Object> response = new HashMap<>();
    public boolean isError;
    public String errorString;
    public String code;
    /** Set by a listener that has shown the answer, so that the next one leaves it. */
    public boolean isHandled;
}
