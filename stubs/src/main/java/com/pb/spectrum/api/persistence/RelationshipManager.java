// Stand-in for the host platform's graph relationships, in memory. A node is its label, a key
// property and that property's value; a stored entity's node is its @NodeEntity name, its @Id
// property and the id. Relationships are directed and named, without duplicates.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.graph.Direction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RelationshipManager {

    private final Map<List<Object>, Set<List<Object>>> relationships = new ConcurrentHashMap<>();

    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void relate(Object from, String relationName, Object to) {
        relateNodes(EntityManager.node(from), relationName, EntityManager.node(to));
    }

    /**
     * Relates two nodes given as label, key property and value, such as a labelled node that is
     * not a stored entity.
     */
    public synchronized void relateNodes(List<Object> fromNode, String relationName, List<Object> toNode) {
        relationships.computeIfAbsent(relation(fromNode, relationName), relation -> new LinkedHashSet<>()).add(toNode);
    }

    public synchronized void unrelate(Object from, String relationName, Object to) {
        relationships.getOrDefault(relation(EntityManager.node(from), relationName), new LinkedHashSet<>()).remove(EntityManager.node(to));
    }

    public <T> Query.Result<T> findRelated(Object from, String relationName, Class<T> relatedClass) {
        return findRelated(EntityManager.node(from), relationName, relatedClass);
    }

    public <T> Query.Result<T> findRelated(String label, String key, Object value, String relationName, Class<T> relatedClass, Direction direction) {
        return findRelated(Arrays.asList(label, key, value), relationName, relatedClass);
    }

    private synchronized <T> Query.Result<T> findRelated(List<Object> fromNode, String relationName, Class<T> relatedClass) {
        String label = relatedClass.getAnnotation(NodeEntity.class).name();
        List<T> related = new ArrayList<>();
        for (List<Object> toNode : relationships.getOrDefault(relation(fromNode, relationName), new LinkedHashSet<>())) {
            T entity = label.equals(toNode.get(0)) ? entityManager.find(relatedClass, toNode.get(2)) : null;
            if (entity != null) {
                related.add(entity);
            }
        }
        return new Query.Result<>(related);
    }

    private static List<Object> relation(List<Object> fromNode, String relationName) {
        List<Object> relation = new ArrayList<>(fromNode);
        relation.add(relationName);
        return relation;
    }
}
