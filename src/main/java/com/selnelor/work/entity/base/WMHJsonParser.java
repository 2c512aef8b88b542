package com.selnelor.work.entity.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selnelor.work.utils.MyLog;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class WMHJsonParser {

    /**
     * Passes jsonObj's text to Gson as clsType. Returns null for null input or when parsing
     * throws.
     */
    public static <T> T formJson(JSONObject jsonObj,Type clsType){
        T obj=null;
        if(jsonObj!=null){
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                obj = gson.fromJson(jsonObj.toString(), clsType);
            }catch (Exception e){
                // A parse failure is only logged and never rethrown.
                e.printStackTrace();
                MyLog.d("WMHJsonParser","json="+jsonObj);
            }

        }
        return obj;

    }
}
