// Stand-in for the uni-app runtime's UniJSCallback: a JavaScript function handed to a module method.
// invoke calls it once; invokeAndKeepAlive calls it and keeps it for later calls. The host implements it.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
