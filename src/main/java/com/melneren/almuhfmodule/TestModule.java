/*
 * Sample uni-app module with two bridge methods that add two ints, one passing the sum to a JS
 * callback and one returning it directly.
 */
package com.melneren.almuhfmodule;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * 模块类需要继承 UniModule 或者所有UniModule的子类。
 */
public class TestModule extends UniModule {
    @UniJSMethod(uiThread = false)
    public void addCallback(int a,int b,UniJSCallback callback){
        // The callback is optional; with null the sum is computed and dropped.
        int result = a + b;
        if(callback!=null){
            callback.invoke(result);
        }
    }
    //@UniJSMethod注解 uiThread 参数 设置为 false 表示不运行在主线程，此方法会在 JS 框架线程调用，无法访问 UI。
    @UniJSMethod(uiThread = false)
    public int add(int a,int b){
        return a+b;
    }
}
