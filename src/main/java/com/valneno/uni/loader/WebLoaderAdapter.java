/*
 * Callbacks that WebLoaderSession forwards from the shared WebView to the screen currently using
 * it.
 */
package com.valneno.uni.loader;

public interface WebLoaderAdapter {
    void onPageFinished();

    void pageInvalidated();

    void onReceivedError(int errorCode);

    void requestFailedWithStatusCode(int statusCode);

    void visitCompleted();

    void visitProposedToLocationWithAction(String location, String action);
}
