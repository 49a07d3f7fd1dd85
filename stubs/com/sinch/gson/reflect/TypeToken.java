// Stand-in for the Sinch SDK's repackaged Gson TypeToken: captures the type argument of an anonymous subclass.
package com.sinch.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public final Type getType() {
        return type;
    }
}
