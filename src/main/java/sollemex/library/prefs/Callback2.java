/*
 * Single-method callback carrying one result of type T back.
 */
package sollemex.library.prefs;

public interface Callback2<T> {
    void onResult(T value);
}
