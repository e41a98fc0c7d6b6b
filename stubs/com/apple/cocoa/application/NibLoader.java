// Stand-in for the host's nib loading: reads <name>.nib, a small XML file of objects and connections, from the program's resources.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A nib lists objects (an element each: class, id, frame "x y w h", and attributes applied through
 * their setters), whose child elements are a window's content view, a view's subviews, a tab view's
 * items and an item's view, a scroll view's document view, a matrix's cells (row by row, "columns"
 * a row), a table's columns, a menu's items and an item's submenu. Then outlet and action elements
 * connect them; "owner" is the file's owner. Last, every object that has awakeFromNib gets it.
 */
final class NibLoader {
    private static final Map<String, Object> objects = new HashMap<>();
    private static final String[] PACKAGES = { "com.apple.cocoa.application.", "com.apple.cocoa.foundation.", "" };

    static Object object(String id) { return objects.get(id); }

    static void load(String name, Object owner) {
        String path = NSBundle.mainBundle().pathForResource(name, "nib");
        if (path == null) throw new IllegalStateException("no nib named " + name);
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
            Map<String, Object> ids = new HashMap<>();
            ids.put("owner", owner);
            List<Object> created = new ArrayList<>();
            List<NSWindow> visible = new ArrayList<>();
            for (Element e : children(root)) {
                if (e.getTagName().equals("object")) create(e, ids, created, visible);
            }
            for (Element e : children(root)) {
                if (e.getTagName().equals("outlet")) connectOutlet(ids.get(e.getAttribute("from")), e.getAttribute("name"), ids.get(e.getAttribute("to")));
                if (e.getTagName().equals("action")) connectAction(ids.get(e.getAttribute("from")), e.getAttribute("selector"), ids.get(e.getAttribute("to")));
            }
            objects.putAll(ids);
            created.add(owner);
            NSSelector awake = new NSSelector("awakeFromNib", new Class[0]);
            for (Object o : created) if (awake.implementedByTarget(o)) awake.invoke(o, new Object[0]);
            for (NSWindow window : visible) window.makeKeyAndOrderFront(null);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load nib " + name, e);
        }
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) list.add((Element) n);
        return list;
    }

    private static Object create(Element e, Map<String, Object> ids, List<Object> created, List<NSWindow> visible) throws Exception {
        Class<?> c = classNamed(e.getAttribute("class"));
        NSRect frame = e.hasAttribute("frame") ? rect(e.getAttribute("frame")) : null;
        Object o = instantiate(c, frame);
        if (e.hasAttribute("id")) ids.put(e.getAttribute("id"), o);
        created.add(o);
        if (frame != null && o instanceof NSWindow) ((NSWindow) o).setFrame(frame, false);
        else if (frame != null && o instanceof NSView) ((NSView) o).setFrame(frame);
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            String attribute = attributes.item(i).getNodeName();
            if (attribute.equals("visible") && o instanceof NSWindow) visible.add((NSWindow) o);
            else if (!List.of("class", "id", "frame", "columns", "visible").contains(attribute)) apply(o, attribute, attributes.item(i).getNodeValue());
        }
        List<Object> kids = new ArrayList<>();
        for (Element child : children(e)) kids.add(create(child, ids, created, visible));
        if (o instanceof NSMatrix) {
            int columns = e.hasAttribute("columns") ? Integer.parseInt(e.getAttribute("columns")) : 1;
            for (int i = 0; i < kids.size(); i += columns) ((NSMatrix) o).addRowWithCells(new NSArray(kids.subList(i, Math.min(i + columns, kids.size())).toArray()));
        }
        for (Object kid : kids) {
            if (o instanceof NSWindow) ((NSWindow) o).setContentView((NSView) kid);
            else if (o instanceof NSTabView) ((NSTabView) o).addTabViewItem((NSTabViewItem) kid);
            else if (o instanceof NSTabViewItem) ((NSTabViewItem) o).setView((NSView) kid);
            else if (o instanceof NSScrollView) ((NSScrollView) o).setDocumentView((NSView) kid);
            else if (o instanceof NSTableView) ((NSTableView) o).addTableColumn((NSTableColumn) kid);
            else if (o instanceof NSMenu) ((NSMenu) o).addItem((NSMenuItem) kid);
            else if (o instanceof NSMenuItem) ((NSMenuItem) o).setSubmenu((NSMenu) kid);
            else if (o instanceof NSView && !(o instanceof NSMatrix)) ((NSView) o).addSubview((NSView) kid);
        }
        return o;
    }

    private static Class<?> classNamed(String name) throws ClassNotFoundException {
        for (String p : PACKAGES) {
            try {
                return Class.forName(p + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** Views whose class has an (NSRect) constructor are made with their frame. */
    private static Object instantiate(Class<?> c, NSRect frame) throws Exception {
        if (frame != null) {
            try {
                Constructor<?> withFrame = c.getDeclaredConstructor(NSRect.class);
                withFrame.setAccessible(true);
                return withFrame.newInstance(frame);
            } catch (NoSuchMethodException e) {
                // made without a frame below
            }
        }
        Constructor<?> plain = c.getDeclaredConstructor();
        plain.setAccessible(true);
        return plain.newInstance();
    }

    private static NSRect rect(String s) {
        String[] n = s.trim().split("\\s+");
        return new NSRect(Float.parseFloat(n[0]), Float.parseFloat(n[1]), Float.parseFloat(n[2]), Float.parseFloat(n[3]));
    }

    private static void apply(Object o, String attribute, String value) throws Exception {
        String setter = "set" + Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
        for (Method m : o.getClass().getMethods()) {
            if (!m.getName().equals(setter) || m.getParameterCount() != 1) continue;
            Class<?> t = m.getParameterTypes()[0];
            if (t == String.class || t == Object.class) m.invoke(o, value);
            else if (t == int.class) m.invoke(o, Integer.parseInt(value));
            else if (t == float.class) m.invoke(o, Float.parseFloat(value));
            else if (t == double.class) m.invoke(o, Double.parseDouble(value));
            else if (t == boolean.class) m.invoke(o, Boolean.parseBoolean(value));
            else continue;
            return;
        }
        throw new IllegalStateException(o.getClass().getName() + " takes no attribute " + attribute);
    }

    /** Sets the field of this name (private ones and superclasses' too); delegate and dataSource go through their setters. */
    private static void connectOutlet(Object from, String name, Object to) throws Exception {
        if (from == null || to == null) throw new IllegalStateException("outlet " + name + " joins an unknown object");
        if (!name.equals("delegate") && !name.equals("dataSource")) {
            for (Class<?> c = from.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(from, to);
                    return;
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
        }
        for (Method m : from.getClass().getMethods()) {
            if (m.getName().equals("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1)) && m.getParameterCount() == 1) {
                m.invoke(from, to);
                return;
            }
        }
        throw new IllegalStateException(from.getClass().getName() + " has no outlet " + name);
    }

    private static void connectAction(Object from, String selector, Object to) throws Exception {
        if (from == null || to == null) throw new IllegalStateException("action " + selector + " joins an unknown object");
        NSSelector action = new NSSelector(selector, new Class[] { null });
        if (!action.implementedByTarget(to)) throw new IllegalStateException(to.getClass().getName() + " has no action " + selector);
        from.getClass().getMethod("setTarget", Object.class).invoke(from, to);
        from.getClass().getMethod("setAction", NSSelector.class).invoke(from, action);
    }
}
