/*
 * Checked exception with a message; only this package can construct it.
 */
package little.elephant.DakaShop.DakaUi.utils;

public class ToastException extends Exception {

    ToastException(String msg) {
        super(msg);
    }
}
