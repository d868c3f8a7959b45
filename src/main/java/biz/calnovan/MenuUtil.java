/*
 * Shows or hides menu items by id; both entry points route to setItemsVisible, which skips ids the
 * menu does not contain.
 */
package biz.calnovan;

import android.view.Menu;
import android.view.MenuItem;

public class MenuUtil {

    public static void showItems(Menu menu, int... ids) {
        setItemsVisible(true, menu, ids);
    }

    private static void setItemsVisible(boolean visible, Menu menu, int... ids) {
        for (int id : ids) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setVisible(visible);
            }
        }
    }

    public static void hideItems(Menu menu, int... ids) {
        setItemsVisible(false, menu, ids);
    }
}
