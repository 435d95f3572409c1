package com.jaldavio.alarm360pro;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.SerializedName;

/**
 * Keeps in the JSON only the fields marked with @SerializedName, so that Gson leaves out the
 * fields that Alarmas inherits from Service.
 */
public class Exclude implements ExclusionStrategy {

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes field) {
        return field.getAnnotation(SerializedName.class) == null;
    }
}
