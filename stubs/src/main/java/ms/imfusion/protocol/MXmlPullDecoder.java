// Stand-in for ms.imfusion.protocol.MXmlPullDecoder (the maker's library): base of the app's XML answer decoder.
package ms.imfusion.protocol;

import java.io.InputStream;
import java.util.HashMap;

public abstract class MXmlPullDecoder {
    public abstract HashMap decode(InputStream inputStream, int channelId);
}
