// Part of the in-process replacement for Cloud Firestore (see FirebaseFirestore): a query over
// one collection that keeps the documents whose fields equal the given values.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Matches each filter by Objects.equals, so unlike Firestore, which compares numbers by value,
 * Integer 1 never matches Long 1; get's Task comes back finished.
 */
public class Query {
    final List<Map<String, Object>> documents;
    private final Map<String, Object> filters;

    Query(List<Map<String, Object>> documents, Map<String, Object> filters) {
        this.documents = documents;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new HashMap<>(filters);
        more.put(field, value);
        return new Query(documents, more);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        synchronized (documents) {
            for (Map<String, Object> document : documents) {
                boolean matches = true;
                for (Map.Entry<String, Object> filter : filters.entrySet()) {
                    matches &= document.containsKey(filter.getKey())
                            && Objects.equals(document.get(filter.getKey()), filter.getValue());
                }
                if (matches) {
                    found.add(new DocumentSnapshot(new HashMap<>(document)));
                }
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
