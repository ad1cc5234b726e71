/*
 * Stand-in for Sceneform's Node (not rebuilt here, reached by reflection): keeps its parent,
 * renderable, position, scale and rotation. Nodes hang straight under the scene, whose transform
 * is the identity, so a node's local and world values are the same.
 */
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;

public class Node extends NodeParent {
    private NodeParent parent;
    private Renderable renderable;
    private Vector3 position = new Vector3();
    private Vector3 scale = Vector3.one();
    private Quaternion rotation = new Quaternion();

    public final NodeParent getParent() {
        return parent;
    }

    public void setParent(NodeParent parent) {
        if (this.parent != null) {
            this.parent.detach(this);
        }
        this.parent = parent;
        if (parent != null) {
            parent.attach(this);
        }
    }

    public final Renderable getRenderable() {
        return renderable;
    }

    public final void setRenderable(Renderable renderable) {
        this.renderable = renderable;
    }

    public final Vector3 getWorldPosition() {
        return new Vector3(position);
    }

    public final void setWorldPosition(Vector3 position) {
        this.position = new Vector3(position);
    }

    public final Vector3 getWorldScale() {
        return new Vector3(scale);
    }

    public final void setWorldScale(Vector3 scale) {
        this.scale = new Vector3(scale);
    }

    /**
     * Equal to the world value here; Sceneform gives it relative to the parent node.
     */
    public final Vector3 getLocalScale() {
        return getWorldScale();
    }

    public final Quaternion getWorldRotation() {
        return new Quaternion(rotation);
    }

    public final void setWorldRotation(Quaternion rotation) {
        this.rotation = new Quaternion(rotation);
    }

    public final Quaternion getLocalRotation() {
        return getWorldRotation();
    }

    public final void setLocalRotation(Quaternion rotation) {
        setWorldRotation(rotation);
    }
}
