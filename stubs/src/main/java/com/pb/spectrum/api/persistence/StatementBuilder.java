// Stand-in for the host platform's query statement builder: selects all entities of one type.
package com.pb.spectrum.api.persistence;

public class StatementBuilder {

    public <T> Statement<T> select(Class<T> entityClass) {
        return new Statement<>(entityClass);
    }

    public static class Statement<T> {
        private final Class<T> entityClass;

        Statement(Class<T> entityClass) {
            this.entityClass = entityClass;
        }

        Class<T> getEntityClass() {
            return entityClass;
        }
    }
}
