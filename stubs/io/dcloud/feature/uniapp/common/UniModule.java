// Stand-in for the uni-app runtime's UniModule, the base class of every native plugin module.
// The runtime sets both fields to the one instance of the page the module serves.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public class UniModule {
    public AbsSDKInstance mUniSDKInstance;
    public AbsSDKInstance mWXSDKInstance;
}
