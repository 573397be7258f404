// Stand-in for the QQ SDK (not served by any registry here): the keys and kinds of a QQ share.
package com.tencent.connect.share;

public class QQShare {
    public static final String SHARE_TO_QQ_KEY_TYPE = "share_type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "target_url";
    public static final String SHARE_TO_QQ_IMAGE_URL = "image_url";
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "image_local_url";
    /** A page with title, summary and link. */
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    /** A local image alone. */
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 2;
}
