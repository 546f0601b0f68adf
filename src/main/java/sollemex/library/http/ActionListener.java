/*
 * Callback interface with one no-argument action method for listeners to implement.
 */
package sollemex.library.http;

public interface ActionListener {
    void onAction();
}
