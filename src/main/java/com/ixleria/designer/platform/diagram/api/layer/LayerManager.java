package com.ixleria.designer.platform.diagram.api.layer;

import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * The layers of one editor. Layers paint in list order, those marked always-on-top last. The
 * active layer, where new figs go, is the last LayerDiagram of the list.
 */
public class LayerManager {

    protected Editor _editor;

    protected List _layers = new ArrayList();

    protected Layer _activeLayer;

    public LayerManager(Editor editor) {
        _editor = editor;
    }

    /**
     * The list itself, which the diagram element stores and saves.
     */
    public List getLayers() {
        return _layers;
    }

    /**
     * Adopts the given list (not a copy) and registers the editor with each layer.
     */
    public void setLayers(List layers) {
        for (int i = 0; i < _layers.size(); i++)
            ((Layer) _layers.get(i)).removeEditor(_editor);
        _layers = layers == null ? new ArrayList() : layers;
        _activeLayer = null;
        for (int i = 0; i < _layers.size(); i++) {
            Layer l = (Layer) _layers.get(i);
            if (l.getEditors() == null || !l.getEditors().contains(_editor))
                l.addEditor(_editor);
            if (l instanceof LayerDiagram || _activeLayer == null)
                _activeLayer = l;
        }
        _editor.damageAll();
    }

    /**
     * Appends a layer and makes it active.
     */
    public void addLayer(Layer layer) {
        _layers.add(layer);
        layer.addEditor(_editor);
        _activeLayer = layer;
        _editor.damageAll();
    }

    public Layer getActiveLayer() {
        return _activeLayer;
    }

    public Layer findLayerNamed(String name) {
        for (int i = 0; i < _layers.size(); i++) {
            Layer l = (Layer) _layers.get(i);
            if (name != null && name.equals(l.getName()))
                return l;
        }
        return null;
    }

    /**
     * The first fig of any layer that presents the owner, or null.
     */
    public Fig findPresentationFor(Object owner) {
        for (int i = 0; i < _layers.size(); i++) {
            Fig f = ((Layer) _layers.get(i)).findPresentationFor(owner);
            if (f != null)
                return f;
        }
        return null;
    }

    /**
     * A new list of the figs of all layers, in paint order.
     */
    public List getContents() {
        List res = new ArrayList();
        List layers = paintOrder();
        for (int i = 0; i < layers.size(); i++)
            res.addAll(((Layer) layers.get(i)).getContents());
        return res;
    }

    /**
     * The front-most fig hit in a visible, unlocked layer.
     */
    public Fig hit(Rectangle r) {
        List layers = paintOrder();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer l = (Layer) layers.get(i);
            if (l.getHidden() || l.getLocked())
                continue;
            Fig f = l.hit(r);
            if (f != null)
                return f;
        }
        return null;
    }

    /**
     * The layers in paint order: always-on-top layers after the others.
     */
    protected List paintOrder() {
        List res = new ArrayList();
        List top = new ArrayList();
        for (int i = 0; i < _layers.size(); i++) {
            Layer l = (Layer) _layers.get(i);
            if (l.isAlwaysOnTop())
                top.add(l);
            else
                res.add(l);
        }
        res.addAll(top);
        return res;
    }

    public void paint(Graphics g) {
        List layers = paintOrder();
        for (int i = 0; i < layers.size(); i++)
            ((Layer) layers.get(i)).paint(g);
    }

    public void print(Graphics g) {
        List layers = paintOrder();
        for (int i = 0; i < layers.size(); i++) {
            Layer l = (Layer) layers.get(i);
            if (!l.getHidden())
                l.print(g);
        }
    }

    /**
     * Registers the listener with every layer.
     */
    public void addLayerListener(ILayerListener l) {
        for (int i = 0; i < _layers.size(); i++)
            ((Layer) _layers.get(i)).addLayerListener(l);
    }

    public void removeLayerListener(ILayerListener l) {
        for (int i = 0; i < _layers.size(); i++)
            ((Layer) _layers.get(i)).removeLayerListener(l);
    }
}
