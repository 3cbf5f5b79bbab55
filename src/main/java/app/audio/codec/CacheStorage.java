package app.audio.codec;

/**
 * Storage that receives the items a background load task makes.
 *
 * @param <T> the type of the loaded items
 */
public interface CacheStorage<T> {

    /**
     * Called with an item the load task made.
     *
     * @param item loaded item
     */
    public void store(T item);

}
