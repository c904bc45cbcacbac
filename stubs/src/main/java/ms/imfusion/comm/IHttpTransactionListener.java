// Stand-in for ms.imfusion.comm.IHttpTransactionListener (the maker's library): gets a finished transaction.
package ms.imfusion.comm;

public interface IHttpTransactionListener {
    void gotResponse(MTransaction transaction);
}
