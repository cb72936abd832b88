// Stand-in for the WeChat SDK's WXMediaMessage: the message shown in WeChat for a shared page.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;

	/** The page is not kept: nothing is sent to WeChat here. */
	public WXMediaMessage(WXWebpageObject mediaObject) {
	}
}
