package com.branomex.www.share;

/**
 * What shareToThirdPlatform shares: type 0 QQ, 1 WeChat session, 2 WeChat moments.
 */
public class ShareInfo {
    public int shareType;
    public String shareTitle;
    public String shareDesc;
    public String shareUrl;
    public String imageUrl;
    /**
     * The image as base64, shared in place of the page when set.
     */
    public String imageData;
    public int iconRes;

    public ShareInfo(int type, String title, String shareDesc, String shareUrl, int iconRes) {
        this.shareType = type;
        this.shareTitle = title;
        this.shareDesc = shareDesc;
        this.shareUrl = shareUrl;
        this.iconRes = iconRes;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }
}
