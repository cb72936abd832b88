// Stand-in for the WeChat SDK's BaseReq: a request to WeChat (never delivered here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
