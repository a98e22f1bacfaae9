/*
 * Stand-in for the WeChat open SDK (share service, not served by the registries).
 * The app only declares a field of this type (WebViewForShopActivity), so the type is all there is.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
