/*
 * Hands AliPayCallback objects from AliPayModuleWeb to H5PayActivity through a static map keyed by
 * increasing int ids. nextParam stores a callback and returns its id, and the activity reads the
 * entry and then removes it. The pre-increment in nextId makes the first id 1.
 */
package com.brilavan.pay.alipay;

import java.util.HashMap;

public class H5PayParam {
    private static int mCurrentId = 0;
    private static HashMap<Integer,AliPayCallback>  mAliPayCallbackHashMap = new HashMap<>();

    private static int  nextId(){
        return ++mCurrentId;
    }


    public static int nextParam(AliPayCallback callback){
        int id = nextId();
        putAliPayCallbackParam(id, callback);
        return id;
    }


    public static void putAliPayCallbackParam(int id, AliPayCallback callback){
        mAliPayCallbackHashMap.put(id, callback);
    }

    public static AliPayCallback getAliPayCallbackParam(int id){
        return mAliPayCallbackHashMap.get(id);
    }

    public static void removeParam(int id){
        mAliPayCallbackHashMap.remove(id);
    }
}
