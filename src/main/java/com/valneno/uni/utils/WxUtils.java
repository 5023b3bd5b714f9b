/*
 * WeChat sharing helper. regToWx must run first to create and register the SDK handle; canShare
 * reports false until then or when WeChat is absent; share sends a web-page card with a scaled
 * thumbnail.
 */
package com.valneno.uni.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxUtils {
    // 微信开放平台为本App分配的AppID: 占位值, 发布前换成真实的AppID
    public static final String APP_ID = "wx0000000000000000";
    private static final int THUMB_SIZE = 150; // 缩略图最长边
    private static IWXAPI api;

    public static void regToWx(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    public static boolean canShare() {
        return api != null && api.isWXAppInstalled();
    }

    // 分享网页: 朋友圈渠道分享到朋友圈, 其余分享给好友
    public static void share(String channel, String link, String title, String description, Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        // Shrinks the image so its longer side is at most THUMB_SIZE and never enlarges it:
        // 600x300 gives scale 0.25 and a 150x75 thumbnail, while 100x50 stays as it is. Math.max
        // keeps each side at least 1, so 1000x2 becomes 150x1.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond suffix makes each request's transaction distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Either timeline channel name posts to Moments; any other value, including null, goes to
        // a chat session.
        req.scene = "wechat_moments".equals(channel) || "wx_timeline".equals(channel)
                ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
