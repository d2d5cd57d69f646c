/*
 * Callback fired when a video item is chosen, receiving its URL.
 */
package little.elephant.DakaShop.DakaUi.utils;

public interface OnVideoItemClickListener {

    /**
     * 视频item选中的回调接口
     *
     * @param url
     */
    void onVideoClick(String url);

}
