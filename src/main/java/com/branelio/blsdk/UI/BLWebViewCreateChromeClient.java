/*
 * Empty WebChromeClient given to views from createNewWebView, keeping default behavior.
 */
package com.branelio.blsdk.UI;

import android.webkit.WebChromeClient;

public final class BLWebViewCreateChromeClient extends WebChromeClient
{
}
