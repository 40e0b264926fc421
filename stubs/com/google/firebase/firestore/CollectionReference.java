// Part of the in-process replacement for Cloud Firestore (see FirebaseFirestore): add keeps an
// object's properties (public getters getX/isX and public fields) as a new document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores an added object's public fields and getters as a new in-process document; unlike
 * Firestore, a Map argument is read by its getters, not its entries.
 */
public class CollectionReference extends Query {

    CollectionReference(List<Map<String, Object>> documents) {
        super(documents, new HashMap<String, Object>());
    }

    public Task<DocumentReference> add(Object data) {
        Map<String, Object> document = new HashMap<>();
        try {
            for (Field field : data.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    document.put(field.getName(), field.get(data));
                }
            }
            for (Method method : data.getClass().getMethods()) {
                String name = method.getName();
                int start = name.startsWith("get") ? 3 : name.startsWith("is") && method.getReturnType() == boolean.class ? 2 : 0;
                if (start > 0 && name.length() > start && method.getParameterTypes().length == 0
                        && !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != Object.class) {
                    document.put(Character.toLowerCase(name.charAt(start)) + name.substring(start + 1), method.invoke(data));
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (documents) {
            documents.add(document);
        }
        return Tasks.forResult(new DocumentReference());
    }
}
