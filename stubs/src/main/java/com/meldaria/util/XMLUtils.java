// Stand-in for the host ERP's XMLUtils: attributes, text and child text of JDOM elements, and element selection by a simple path.
package com.meldaria.util;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class XMLUtils {

    /**
     * Element selection by a path of element names: steps split by "/" (children) or "//" (descendants at any
     * depth), "*" for any name, "." and ".."; a path starting with "/" or "//" starts at the document's root.
     */
    public static class SimpleXPath {

        /** The elements the path selects from the element, in document order. */
        public static List<Element> selectNodes(Element context, String path) {
            String text = path.trim();
            // A null entry stands for the document above the root element.
            List<Element> current = new ArrayList<>();
            if (text.startsWith("/")) {
                current.add(null);
            } else {
                current.add(context);
            }
            boolean descendants = false;
            int position = 0;
            if (text.startsWith("//")) {
                descendants = true;
                position = 2;
            } else if (text.startsWith("/")) {
                position = 1;
            }
            while (position < text.length()) {
                int slash = text.indexOf('/', position);
                String step = (slash < 0 ? text.substring(position) : text.substring(position, slash)).trim();
                current = applyStep(context, current, step, descendants);
                if (slash < 0) {
                    break;
                }
                descendants = slash + 1 < text.length() && text.charAt(slash + 1) == '/';
                position = slash + (descendants ? 2 : 1);
            }
            List<Element> result = new ArrayList<>();
            for (Element element : current) {
                if (element != null) {
                    result.add(element);
                }
            }
            return result;
        }

        /** The first element the path selects, or null. */
        public static Element selectSingleNode(Element context, String path) {
            List<Element> nodes = selectNodes(context, path);
            return nodes.isEmpty() ? null : nodes.get(0);
        }

        private static List<Element> applyStep(Element context, List<Element> nodes, String step, boolean descendants) {
            Set<Element> selected = new LinkedHashSet<>();
            Set<Element> documentSelected = new LinkedHashSet<>();
            for (Element node : nodes) {
                List<Element> bases = new ArrayList<>();
                bases.add(node);
                if (descendants) {
                    collectDescendants(node, context, bases);
                }
                for (Element base : bases) {
                    if (".".equals(step)) {
                        selected.add(base);
                    } else if ("..".equals(step)) {
                        if (base != null) {
                            Element parent = base.getParentElement();
                            if (parent != null) {
                                selected.add(parent);
                            } else {
                                documentSelected.add(null);
                            }
                        }
                    } else {
                        for (Element child : children(base, context)) {
                            if ("*".equals(step) || step.equals(child.getName())) {
                                selected.add(child);
                            }
                        }
                    }
                }
            }
            List<Element> result = new ArrayList<>();
            if (!documentSelected.isEmpty()) {
                result.add(null);
            }
            result.addAll(selected);
            return result;
        }

        /** The child elements; the document's only child is the root element. */
        @SuppressWarnings("unchecked")
        private static List<Element> children(Element node, Element context) {
            if (node == null) {
                Element root = context;
                while (root.getParentElement() != null) {
                    root = root.getParentElement();
                }
                return Collections.singletonList(root);
            }
            return (List<Element>) node.getChildren();
        }

        private static void collectDescendants(Element node, Element context, List<Element> into) {
            for (Element child : children(node, context)) {
                into.add(child);
                collectDescendants(child, context, into);
            }
        }
    }

    /** The attribute's value, or null when the element has no such attribute. */
    public static String getAttributeAsString(Element element, String name) {
        return element.getAttributeValue(name);
    }

    /** True when the attribute is "true" or "S" (any case); false when absent or anything else. */
    public static boolean getAttributeAsBoolean(Element element, String name) {
        String value = element.getAttributeValue(name);
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "S".equalsIgnoreCase(value.trim()));
    }

    /** The attribute as a number; absent or blank gives zero, other text fails. */
    public static BigDecimal getAttributeAsBigDecimalOrZero(Element element, String name) {
        String value = element.getAttributeValue(name);
        return StringUtils.isEmpty(value) ? BigDecimal.ZERO : new BigDecimal(value.trim());
    }

    /** The attribute as a date and time (the forms TimeUtils.buildTimestamp reads); absent or blank gives null. */
    public static Timestamp getAttributeAsTimestamp(Element element, String name) {
        String value = element.getAttributeValue(name);
        return StringUtils.isEmpty(value) ? null : TimeUtils.buildTimestamp(value);
    }

    /** The element's text. */
    public static String getContentAsString(Element element) {
        return element.getText();
    }

    /** The text of the first child of that name, or null when there is none. */
    public static String getContentChildAsString(Element element, String childName) {
        Element child = element.getChild(childName);
        return child == null ? null : child.getText();
    }

    /** The text of the first child of that name as a date and time; no child or blank text gives null. */
    public static Timestamp getContentChildAsTimeStamp(Element element, String childName) {
        String value = getContentChildAsString(element, childName);
        return StringUtils.isEmpty(value) ? null : TimeUtils.buildTimestamp(value);
    }

    /** Sets the attribute to the value's text; a null value removes it. */
    public static void setAttibuteValue(Element element, String name, Object value) {
        if (value == null) {
            element.removeAttribute(name);
        } else {
            element.setAttribute(name, value.toString());
        }
    }

    /** Sets the element's text; null clears it. */
    public static void setText(Element element, String text) {
        element.setText(text);
    }
}
