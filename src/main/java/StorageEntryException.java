/**
 * Signals a storage failure such as a missing key or unreadable file.
 */
public class StorageEntryException extends Exception {
    public StorageEntryException() {
        super();
    }
    
    public StorageEntryException(String theMessage) {
        super(theMessage);
    }
}
