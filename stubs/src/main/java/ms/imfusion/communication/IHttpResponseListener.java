// Stand-in for ms.imfusion.communication.IHttpResponseListener (the maker's library): gets a plain key/value answer.
package ms.imfusion.communication;

import java.util.Hashtable;

public interface IHttpResponseListener {
    void gotResponse(Hashtable<String, String> response, String requestType);
}
