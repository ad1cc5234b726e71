/*
 * Stand-in for Sceneform's NodeParent (not rebuilt here, reached by reflection): keeps its child
 * nodes.
 */
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeParent {
    private final List<Node> children = new ArrayList<>();

    /**
     * Mutable here; Sceneform returns an immutable list.
     */
    public final List<Node> getChildren() {
        return children;
    }

    public final void addChild(Node child) {
        child.setParent(this);
    }

    public final void removeChild(Node child) {
        if (children.contains(child)) {
            child.setParent(null);
        }
    }

    final void attach(Node child) {
        children.add(child);
    }

    final void detach(Node child) {
        children.remove(child);
    }
}
