/*
 * Stand-in for the Tencent QQ open SDK (sign-in/share service, not served by the registries).
 * The app only declares a field of this type (WebViewForShopActivity), so the type is all there is.
 */
package com.tencent.tauth;

public class Tencent {
}
