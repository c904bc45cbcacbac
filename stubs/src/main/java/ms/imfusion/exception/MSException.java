// Stand-in for ms.imfusion.exception.MSException (the maker's library).
package ms.imfusion.exception;

public class MSException extends Exception {
    public MSException(String message) {
        super(message);
    }
}
