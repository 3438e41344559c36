// Stand-in for the host platform's entity store: in memory, keyed by each entity's @Id field.
// Stored and returned objects are deep copies, so a found object changes nothing stored until it
// is persisted again.
package com.pb.spectrum.api.persistence;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.SerializationUtils;

public class EntityManager {

    private final Map<Class<?>, Map<Object, Serializable>> store = new ConcurrentHashMap<>();

    public void registerEntity(Class<?> entityClass) {
        store.putIfAbsent(entityClass, new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T persist(T entity) {
        Serializable copy = SerializationUtils.clone((Serializable) entity);
        entities(entity.getClass()).put(id(entity), copy);
        return (T) SerializationUtils.clone(copy);
    }

    public synchronized <T> T find(Class<T> entityClass, Object id) {
        Serializable stored = entities(entityClass).get(id);
        return stored == null ? null : entityClass.cast(SerializationUtils.clone(stored));
    }

    public synchronized void remove(Class<?> entityClass, Object id) {
        entities(entityClass).remove(id);
    }

    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder();
    }

    public <T> Query<T> createQuery(StatementBuilder.Statement<T> statement) {
        return new Query<>(() -> findAll(statement.getEntityClass()));
    }

    synchronized <T> List<T> findAll(Class<T> entityClass) {
        List<T> copies = new ArrayList<>();
        entities(entityClass).values().forEach(stored -> copies.add(entityClass.cast(SerializationUtils.clone(stored))));
        return copies;
    }

    /**
     * The graph node of a stored entity: its node label, the property name of its @Id field and
     * the id.
     */
    static List<Object> node(Object entity) {
        Field idField = idField(entity.getClass());
        Property property = idField.getAnnotation(Property.class);
        String key = property == null || property.name().isEmpty() ? idField.getName() : property.name();
        return Arrays.asList(entity.getClass().getAnnotation(NodeEntity.class).name(), key, id(entity));
    }

    private Map<Object, Serializable> entities(Class<?> entityClass) {
        Map<Object, Serializable> entities = store.get(entityClass);
        if (entities == null) {
            throw new IllegalStateException("Entity type not registered: " + entityClass.getName());
        }
        return entities;
    }

    private static Object id(Object entity) {
        try {
            Field idField = idField(entity.getClass());
            idField.setAccessible(true);
            return idField.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field idField(Class<?> entityClass) {
        for (Class<?> type = entityClass; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Id.class)) {
                    return field;
                }
            }
        }
        throw new IllegalStateException("No @Id field in " + entityClass.getName());
    }
}
