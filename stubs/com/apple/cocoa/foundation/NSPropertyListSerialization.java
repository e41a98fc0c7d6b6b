// Stand-in for Cocoa-Java's NSPropertyListSerialization: reads and writes XML property lists with the JDK's parser.
package com.apple.cocoa.foundation;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NSPropertyListSerialization {

    /** dict gives NSDictionary, array NSArray, string String, integer Integer, real Double, true/false Boolean, data byte[]. */
    public static Object propertyListFromString(String string) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            return root.getTagName().equals("plist") ? read(children(root).get(0)) : read(root);
        } catch (Exception e) {
            return null;
        }
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) list.add((Element) n);
        return list;
    }

    private static Object read(Element e) {
        String text = e.getTextContent().trim();
        switch (e.getTagName()) {
            case "dict":
                Map<Object, Object> map = new LinkedHashMap<>();
                List<Element> entries = children(e);
                for (int i = 0; i + 1 < entries.size(); i += 2) map.put(entries.get(i).getTextContent(), read(entries.get(i + 1)));
                return new NSDictionary(map);
            case "array":
                return new NSArray(children(e).stream().map(NSPropertyListSerialization::read).toArray());
            // Only int's range is read; a larger value throws, and the catch in
            // propertyListFromString turns the whole read into null, while Cocoa reads 64-bit
            // integers.
            case "integer": return Integer.valueOf(text);
            case "real": return Double.valueOf(text);
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            case "data": return Base64.getMimeDecoder().decode(text);
            // A date element falls here and comes back as its text, where Cocoa gives an NSDate.
            default: return e.getTextContent();
        }
    }

    /** Writes NSDictionary or Map, NSArray or List, String, Integer, Number, Boolean and byte[] as an XML property list. */
    public static String stringFromPropertyList(Object plist) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n");
        write(plist, out, "");
        return out.append("</plist>\n").toString();
    }

    private static void write(Object o, StringBuilder out, String indent) {
        if (o instanceof NSDictionary) o = ((NSDictionary) o).map;
        if (o instanceof NSArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((NSArray) o).count(); i++) list.add(((NSArray) o).objectAtIndex(i));
            o = list;
        }
        if (o instanceof Map) {
            out.append(indent).append("<dict>\n");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                out.append(indent).append(" <key>").append(escape(entry.getKey().toString())).append("</key>\n");
                write(entry.getValue(), out, indent + " ");
            }
            out.append(indent).append("</dict>\n");
        } else if (o instanceof List) {
            out.append(indent).append("<array>\n");
            for (Object item : (List<?>) o) write(item, out, indent + " ");
            out.append(indent).append("</array>\n");
        } else if (o instanceof Boolean) {
            out.append(indent).append((Boolean) o ? "<true/>\n" : "<false/>\n");
        } else if (o instanceof Integer || o instanceof Long) {
            out.append(indent).append("<integer>").append(o).append("</integer>\n");
        } else if (o instanceof Number) {
            out.append(indent).append("<real>").append(o).append("</real>\n");
        } else if (o instanceof byte[]) {
            out.append(indent).append("<data>").append(Base64.getEncoder().encodeToString((byte[]) o)).append("</data>\n");
        } else {
            out.append(indent).append("<string>").append(escape(String.valueOf(o))).append("</string>\n");
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
