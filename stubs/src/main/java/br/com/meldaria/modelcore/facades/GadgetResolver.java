// Stand-in for the host ERP's GadgetResolver, the plain dashboard engine: resolves one level of a gadget's
// configuration (the <level id="..."> element, the first level when no id is given) by running each of
// its SQL expressions (<expression type="sql">, :NAME standing for the prompt parameter NAME of the
// request's <prompt-parameters><parameter id="NAME">value</parameter>) on the one database, and returns a
// copy of the level in which each expression holds, after its text, <data> with one <row> per result row
// and one <field name="COLUMN">value</field> per column (dates as timestamps, numbers plain, empty for null).
package br.com.meldaria.modelcore.facades;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.ws.ServiceContext;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class GadgetResolver {
    private final Element gadget;
    private final JdbcWrapper jdbc;
    private final String title;

    /** The gadget's configuration, read on the connection given; the data source and the flag change nothing here. */
    public GadgetResolver(Element gadget, JdbcWrapper jdbc, String title, String datasource, boolean portal) {
        this.gadget = gadget;
        this.jdbc = jdbc == null ? new JdbcWrapper() : jdbc;
        this.title = title;
    }

    public Element resolve(Element request, String levelId, String datasource, ServiceContext ctx) throws Exception {
        Element level = findLevel(gadget, levelId);
        if (level == null) {
            throw new MGEModelException("Nível não encontrado no gadget: " + levelId);
        }
        Map<String, String> params = promptParameters(request);
        Element resolved = (Element) level.clone();
        if (title != null && resolved.getAttribute("title") == null) {
            resolved.setAttribute("title", title);
        }
        List<Element> expressions = new ArrayList<>();
        Iterator<?> it = resolved.getDescendants(new org.jdom.filter.ElementFilter("expression"));
        while (it.hasNext()) {
            expressions.add((Element) it.next());
        }
        for (Element expression : expressions) {
            String type = expression.getAttributeValue("type");
            if (type == null || "sql".equalsIgnoreCase(type)) {
                expression.addContent(run(expression.getText(), params));
            }
        }
        return resolved;
    }

    private static Element findLevel(Element gadget, String levelId) {
        if (gadget == null) {
            return null;
        }
        Iterator<?> it = gadget.getDescendants(new org.jdom.filter.ElementFilter("level"));
        while (it.hasNext()) {
            Element level = (Element) it.next();
            if (levelId == null || levelId.isEmpty() || levelId.equals(level.getAttributeValue("id"))) {
                return level;
            }
        }
        return null;
    }

    private static Map<String, String> promptParameters(Element request) {
        Map<String, String> params = new HashMap<>();
        Element prompt = request == null ? null : request.getChild("prompt-parameters");
        if (prompt != null) {
            for (Object child : prompt.getChildren("parameter")) {
                Element parameter = (Element) child;
                String id = parameter.getAttributeValue("id");
                String value = parameter.getText();
                if (id != null) {
                    params.put(id, value == null || value.isEmpty() ? null : value);
                }
            }
        }
        return params;
    }

    private Element run(String query, Map<String, String> params) throws Exception {
        NativeSql sql = new NativeSql(jdbc);
        Element data = new Element("data");
        try {
            sql.appendSql(query);
            for (Map.Entry<String, String> e : params.entrySet()) {
                sql.setNamedParameter(e.getKey(), e.getValue());
            }
            try (ResultSet rs = sql.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Element row = new Element("row");
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        Object value = EntityStore.value(rs.getObject(i));
                        Element field = new Element("field");
                        field.setAttribute("name", md.getColumnLabel(i));
                        field.setText(value == null ? "" : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString());
                        row.addContent(field);
                    }
                    data.addContent(row);
                }
            }
        } finally {
            NativeSql.releaseResources(sql);
        }
        return data;
    }
}
