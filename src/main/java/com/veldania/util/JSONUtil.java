/*
 * Fills an object's public String and int fields from the same-named keys of a JSON object by
 * reflection.
 */
package com.veldania.util;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class JSONUtil {

    /**
     * 反射，json生成java类型对象，目前只支持string int
     * */
    public static void newInstanceFromJson(JSONObject json, Object target) {
        try {
            String value;
            // getFields returns public fields only, inherited ones included; fields of other types
            // such as long or boolean are skipped.
            Field[] fs = target.getClass().getFields();
            for (Field f : fs) {
                if (f.getType() == String.class) {
                    try {
                        // A missing key or a wrong type throws, is logged and leaves the field at
                        // its current value; the loop then goes on to the next field.
                        value = json.getString(f.getName());
                        f.set(target, value);
                    } catch (Exception e) {
                        LogDebugUtil.e("JSON", "no " + f.getName());
                        continue;
                    }

                } else if (f.getType() == int.class) {
                    try {
                        int v = json.getInt(f.getName());
                        f.set(target, v);
                    } catch (Exception e) {
                        LogDebugUtil.e("JSON", "no " + f.getName());
                        continue;
                    }
                }

            }
        } catch (Exception e) {
            // Only failures outside the per-field catches end up here, such as a null target.
            LogDebugUtil.e("JSON", e.getLocalizedMessage());
        }

    }
}
