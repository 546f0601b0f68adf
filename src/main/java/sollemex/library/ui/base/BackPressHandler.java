/*
 * Lets a hosted screen take over a back press; returning true means it handled the press.
 */
package sollemex.library.ui.base;

public interface BackPressHandler {
    boolean handleBackPress();
}
