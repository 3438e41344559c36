// Stand-in for the host platform's query: lists copies of the entities it selects when executed.
package com.pb.spectrum.api.persistence;

import java.util.List;
import java.util.function.Supplier;

public class Query<T> {

    private final Supplier<List<T>> source;

    Query(Supplier<List<T>> source) {
        this.source = source;
    }

    public Result<T> execute() {
        return new Result<>(source.get());
    }

    public static class Result<T> {
        private final List<T> list;

        Result(List<T> list) {
            this.list = list;
        }

        public List<T> asList() {
            return list;
        }
    }
}
