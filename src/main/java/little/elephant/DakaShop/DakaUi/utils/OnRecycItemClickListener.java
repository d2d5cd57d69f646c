/*
 * Callback for a list item selection, receiving the item's position.
 */
package little.elephant.DakaShop.DakaUi.utils;

public interface OnRecycItemClickListener {

    /**
     * item选中的回调接口
     *
     * @param position
     */
    void onItemClick(final int position);

}
