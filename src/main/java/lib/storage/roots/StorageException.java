/*
 * Unchecked, so storage failures propagate without throws clauses; carries only a message.
 */
package lib.storage.roots;

/**
 * A storage root or a file in it can't be reached or made.
 */
public class StorageException extends RuntimeException {
    public StorageException(String message) {
        super(message);
    }
}
