// Stand-in for ms.imfusion.comm.MTransaction (the maker's library): one queued request and its answer.
package ms.imfusion.comm;

import java.util.concurrent.atomic.AtomicInteger;

public class MTransaction {
    private static final AtomicInteger nextId = new AtomicInteger();

    public final int id = nextId.incrementAndGet();
    public int apiType;
    public int httpType;
    public int requestType;
    public String method;
    public String url;
    public String[] requestParam;
    public Object extraInfo;
    public final MResponse mResponse = new MResponse();
    public IHttpTransactionListener listener;
    public ICacheModifiedListener cacheModifiedListener;

    /** Names the request only: the cookie, the parameters and the body stay out of logs. */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", requestType=" + requestType + ", method=" + method
                + ", error=" + mResponse.isError + ", code=" + mResponse.code + "]";
    }
}
