// Part of the in-process replacement for Cloud Firestore (see FirebaseFirestore): one stored
// document. toObject builds the class back through its public no-argument constructor, setting
// each property by its setter setX, or else by the field of that name.
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public <T> T toObject(Class<T> valueType) {
        try {
            T object = valueType.getConstructor().newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                String name = entry.getKey();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                boolean set = false;
                for (Method method : valueType.getMethods()) {
                    if (!set && method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                        method.invoke(object, entry.getValue());
                        set = true;
                    }
                }
                for (Class<?> c = valueType; !set && c != null; c = c.getSuperclass()) {
                    try {
                        Field field = c.getDeclaredField(name);
                        field.setAccessible(true);
                        field.set(object, entry.getValue());
                        set = true;
                    } catch (NoSuchFieldException e) {
                        // not declared here: look in the superclass
                    }
                }
            }
            return object;
        } catch (Exception e) {
            throw new RuntimeException("Could not build " + valueType.getName() + " from the document", e);
        }
    }
}
