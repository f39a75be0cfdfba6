/*
 * Builds a ParameterizedType at runtime in which every level holds at most one type argument, by
 * nesting any further arguments. For example, create(List.class, Map.class, String.class) turns
 * [Map, String] into [Map<String>], giving List<java.util.Map<java.lang.String>>. Four types A, B,
 * C, D give A<B<C<D>>>. The owner type is always null.
 */
package com.branoro.im.sdk.manager.impl;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class NestedParameterizedType implements ParameterizedType {

    private final Type rawType;
    private final Type[] typeArguments;

    public static NestedParameterizedType create(Type rawType, Type... typeArguments) {
        return new NestedParameterizedType(rawType, typeArguments);
    }

    private NestedParameterizedType(Type rawType, Type... typeArguments) {
        this.rawType = rawType;
        this.typeArguments = wrapExtraArguments(typeArguments.clone());
    }

    /**
     * An argument array of length 1 is returned unchanged. For longer arrays, the tail is shifted
     * left by one and wrapped under the first element, which recurses through the nested
     * constructor.
     */
    private Type[] wrapExtraArguments(Type[] originalArguments) {
        if (originalArguments == null || originalArguments.length <= 1) {
            return originalArguments;
        }

        Type[] extraArguments = new Type[originalArguments.length - 1];
        // 将参数向左移动一位
        for (int i = 0; i < originalArguments.length; i++) {
            if (i > 0) {
                extraArguments[i - 1] = originalArguments[i];
            }
        }
        originalArguments = new Type[]{new NestedParameterizedType(originalArguments[0], extraArguments)};
        return originalArguments;
    }

    @Override
    public Type[] getActualTypeArguments() {
        // Returns a copy, so callers cannot change the stored arguments.
        return typeArguments.clone();
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public Type getRawType() {
        return rawType;
    }

    public String typeName(Type type) {
        return type instanceof Class ? ((Class<?>) type).getName() : type.toString();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder((1 + typeArguments.length) * 30);
        stringBuilder.append(typeName(rawType));
        if (typeArguments.length == 0) {
            return stringBuilder.toString();
        }

        stringBuilder.append("<").append(typeName(typeArguments[0]));
        for (int i = 1; i < typeArguments.length; i++) {
            stringBuilder.append(", ").append(typeName(typeArguments[i]));
        }

        return stringBuilder.append(">").toString();
    }
}
