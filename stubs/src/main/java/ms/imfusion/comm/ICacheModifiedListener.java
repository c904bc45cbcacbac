// Stand-in for ms.imfusion.comm.ICacheModifiedListener (the maker's library): told once a transaction's answer is in the caches.
package ms.imfusion.comm;

public interface ICacheModifiedListener {
    MResponse cacheModified(MTransaction transaction);
}
