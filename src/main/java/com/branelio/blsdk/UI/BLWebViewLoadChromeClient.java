/*
 * Empty WebChromeClient given to views from loadWebView, keeping default behavior.
 */
package com.branelio.blsdk.UI;

import android.webkit.WebChromeClient;

public final class BLWebViewLoadChromeClient extends WebChromeClient
{
}
