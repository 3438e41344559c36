// Stand-in for the host platform's sign-in and security service, a plain one: it records the
// registered entity types and the created entities, and refuses a check on an entity never created
// or a permission its type was not registered with.
package com.pb.spectrum.api.security;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ProductSecurityManager {

    private final Map<String, List<ProductSecurityPermission>> entityTypes = new ConcurrentHashMap<>();
    private final Set<String> entities = ConcurrentHashMap.newKeySet();

    public void registerControlledEntityType(String entityType, ProductSecurityPermission[] permissions) {
        entityTypes.put(entityType, Arrays.asList(permissions));
    }

    public void createControlledEntity(String entityType, String entityName) {
        entities.add(entityType + "/" + entityName);
    }

    public void checkPermission(String entityName, String entityType, ProductSecurityPermission permission) {
        if (!entities.contains(entityType + "/" + entityName)) {
            throw new SecurityException(entityType + " " + entityName + " is not a controlled entity");
        }
        if (!entityTypes.getOrDefault(entityType, Arrays.asList()).contains(permission)) {
            throw new SecurityException(permission + " is not permitted on " + entityType);
        }
    }
}
