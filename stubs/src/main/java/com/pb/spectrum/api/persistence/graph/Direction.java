// Stand-in for the host platform's direction of a graph relationship.
package com.pb.spectrum.api.persistence.graph;

public enum Direction {
    OUTGOING
}
