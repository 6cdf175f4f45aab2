package br.com.meldaria.code.pec.adapter.skw.dashboard.helper;

import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.MGEModelException;

import io.codetec.pec.domain.entity.dashboard.Gadget;
import io.codetec.pec.domain.entity.dashboard.ResolvedGadget;

import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;

/**
 * Reads the host gadget a portal dashboard points to (NUGDG) and turns it, and the result of
 * resolving it, into the dashboard domain objects.
 *
 * The gadget's configuration is XML kept in the CONFIG column of the host's gadget entity. The
 * portal only shows gadgets with exactly one level (a "level" element, identified by its "id"
 * attribute) holding exactly one chart component (a "chart" element, its kind in the "type"
 * attribute); the prompt parameters are read by SkwDashboardParameterHelper.
 */
public class SkwDashboardGadgetHelper {

    private static final String GADGET_ENTITY = "Gadget";
    private static final String CONFIG_FIELD = "CONFIG";

    private static final String LEVEL_ELEMENT = "level";
    private static final String CHART_ELEMENT = "chart";
    private static final String ID_ATTRIBUTE = "id";
    private static final String TYPE_ATTRIBUTE = "type";

    /**
     * The root element of the gadget's configuration, detached from its document. Fails when the
     * gadget does not exist or has no configuration.
     */
    public static Element getConfigElement(BigDecimal nuGdg) throws Exception {
        if (nuGdg == null) {
            throw new MGEModelException("Gadget não informado!");
        }

        DynamicVO gadgetVO = JapeFactory.dao(GADGET_ENTITY).findByPK(nuGdg);
        if (gadgetVO == null) {
            throw new MGEModelException("Gadget " + nuGdg + " não encontrado!");
        }

        String config = readConfig(gadgetVO);
        if (StringUtils.isBlank(config)) {
            throw new MGEModelException("Gadget " + nuGdg + " sem configuração!");
        }

        // Any text before an XML declaration makes the parse fail, so CONFIG is trimmed first. A
        // malformed configuration throws from here.
        Document document = new SAXBuilder().build(new StringReader(config.trim()));
        // Once detached, the root stands alone. Every call parses CONFIG again, since nothing is
        // cached.
        return document.detachRootElement();
    }

    /**
     * True when the gadget has exactly one level and exactly one chart component. A missing gadget,
     * a configuration that cannot be read or a null NUGDG give false.
     */
    public static boolean validGadget(BigDecimal nuGdg) {
        try {
            Element config = getConfigElement(nuGdg);
            // Levels and charts are counted at any depth, so a chart outside the level still
            // counts toward the one allowed.
            return findElements(config, LEVEL_ELEMENT).size() == 1 && findElements(config, CHART_ELEMENT).size() == 1;
        } catch (Exception e) {
            // Every failure is turned into false here, and its cause goes only to standard error.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The level element whose id is levelId; with a null levelId, the first level. Null when the
     * gadget has no such level.
     */
    public static Element getLevelByLevelId(BigDecimal codDsb, BigDecimal nuGdg, String levelId) throws Exception {
        List<Element> levels = findElements(getConfigElement(nuGdg), LEVEL_ELEMENT);

        for (Element level : levels) {
            // Ids are compared as strings, so a level without an id attribute never matches a
            // non-null levelId.
            if (levelId == null || levelId.equals(level.getAttributeValue(ID_ATTRIBUTE))) {
                return level;
            }
        }

        return null;
    }

    /**
     * The gadget as the dashboard shows it before resolving: its level, its chart type and the
     * prompt parameters the user may fill (those mapped to the session context are left out).
     */
    public static Gadget getGadget(BigDecimal codDsb, BigDecimal nuGdg) throws Exception {
        Element config = getConfigElement(nuGdg);

        List<Element> levels = findElements(config, LEVEL_ELEMENT);
        // With several levels or charts, only the first of each is used. validGadget reports such
        // gadgets as invalid.
        Element level = levels.isEmpty() ? null : levels.get(0);

        // Without a level, the chart is looked for in the whole configuration.
        List<Element> charts = findElements(level == null ? config : level, CHART_ELEMENT);
        Element chart = charts.isEmpty() ? null : charts.get(0);

        return Gadget.builder(nuGdg)
                .levelId(level == null ? null : level.getAttributeValue(ID_ATTRIBUTE))
                .chartType(chart == null ? null : chart.getAttributeValue(TYPE_ATTRIBUTE))
                .parameters(SkwDashboardParameterHelper.getPromptParametersMetadata(codDsb, nuGdg))
                .build();
    }

    /**
     * The resolver's answer for one level, converted as it is into plain maps and lists (see
     * toMap), so its content reaches the client without depending on each element name.
     */
    public static ResolvedGadget getResolvedGadget(Element resolvedElement) throws Exception {
        if (resolvedElement == null) {
            throw new MGEModelException("Não foi possível resolver o dashboard!");
        }

        // The id attribute of the resolved element keys the result, and it is null when that
        // attribute is absent.
        return ResolvedGadget.builder(resolvedElement.getAttributeValue(ID_ATTRIBUTE))
                .content(toMap(resolvedElement))
                .build();
    }

    /**
     * One element as a map: "tag" (the element name), "attributes" (name to value, in document
     * order), "text" (the trimmed text, only when not empty) and "children" (the child elements,
     * each converted the same way, in document order). For example
     * &lt;serie label="Jan"&gt;10&lt;/serie&gt; gives {tag=serie, attributes={label=Jan}, text=10,
     * children=[]}.
     */
    private static Map<String, Object> toMap(Element element) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("tag", element.getName());

        Map<String, String> attributes = new LinkedHashMap<>();
        // This JDOM API returns raw lists, hence the casts. XML allows no repeated attribute name,
        // so no entry is overwritten.
        for (Object attribute : element.getAttributes()) {
            attributes.put(((Attribute) attribute).getName(), ((Attribute) attribute).getValue());
        }
        map.put("attributes", attributes);

        // Text made only of whitespace, as between child elements, gives no "text" entry.
        String text = element.getTextTrim();
        if (StringUtils.isNotEmpty(text)) {
            map.put("text", text);
        }

        List<Map<String, Object>> children = new ArrayList<>();
        for (Object child : element.getChildren()) {
            // Children are converted recursively, so the map is as deep as the XML.
            children.add(toMap((Element) child));
        }
        map.put("children", children);

        return map;
    }

    /**
     * Every element with this name below root, at any depth, in document order.
     */
    private static List<Element> findElements(Element root, String name) {
        List<Element> elements = new ArrayList<>();
        // The root itself is not among its descendants, even when it has this name. The iterator
        // is copied into a list so callers can count and index.
        Iterator<?> iterator = root.getDescendants(new ElementFilter(name));
        while (iterator.hasNext()) {
            elements.add((Element) iterator.next());
        }
        return elements;
    }

    /**
     * CONFIG may come as text, as a character CLOB or as bytes (read as UTF-8).
     */
    private static String readConfig(DynamicVO gadgetVO) {
        Object config = gadgetVO.getProperty(CONFIG_FIELD);
        if (config == null) {
            return null;
        }
        // Bytes are decoded as UTF-8; any other type is left to asString.
        if (config instanceof byte[]) {
            return new String((byte[]) config, StandardCharsets.UTF_8);
        }
        return gadgetVO.asString(CONFIG_FIELD);
    }
}
