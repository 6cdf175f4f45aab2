// Stand-in for the host ERP's CACHelper (the sales centre): saves an order's header (CabecalhoNota, TGFCAB)
// and items (ItemNota, TGFITE) and removes items; an item without a total gets quantity times unit price
// (QTDNEG * VLRUNIT), a new item without a sequence gets the next SEQUENCIA of its order, and after every
// change of items the header's VLRNOTA becomes the sum of the items' VLRTOT less VLRDESC. No prices,
// taxes, stock or approvals are worked out here.
package br.com.meldaria.modelcore.comercial.centrais;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.host.HostDatabase;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.PrePersistEntityState;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.auth.AuthenticationInfo;
import br.com.meldaria.modelcore.comercial.BarramentoRegra;
import br.com.meldaria.ws.ServiceContext;

import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

public class CACHelper {
    private static final String CABECALHO = "CabecalhoNota";
    private static final String ITEM = "ItemNota";

    /** Inserts the header (a new NUNOTA when it has none) or, when the state has stored values, updates it. */
    public BarramentoRegra incluirAlterarCabecalho(ServiceContext ctx, PrePersistEntityState state) throws Exception {
        DynamicVO vo = state.getNewVO();
        JapeSession.SessionHandle hnd = JapeSession.open();
        try {
            hnd.execWithTX(() -> {
                DynamicVO saved = state.getOldVO() == null ? EntityStore.insert(CABECALHO, vo) : EntityStore.update(CABECALHO, vo);
                state.setNewVO(saved);
            });
        } finally {
            JapeSession.close(hnd);
        }
        return new BarramentoRegra(state);
    }

    public void incluirAlterarItem(BigDecimal nuNota, ServiceContext ctx, Collection<PrePersistEntityState> itens, boolean confirmar) throws Exception {
        incluirAlterarItem(nuNota, ctx, null, itens, confirmar);
    }

    /**
     * Saves the items into order nuNota: an item already stored (same NUNOTA and SEQUENCIA) is updated,
     * any other is inserted; then the order's total is summed again. With {@code confirmar} the order is
     * also confirmed (STATUSNOTA L). The user is the one the call runs as.
     */
    public void incluirAlterarItem(BigDecimal nuNota, ServiceContext ctx, AuthenticationInfo auth, Collection<PrePersistEntityState> itens,
            boolean confirmar) throws Exception {
        if (EntityStore.findByPK(CABECALHO, nuNota) == null) {
            throw new MGEModelException("Nota não encontrada: " + nuNota);
        }
        JapeSession.SessionHandle hnd = JapeSession.open();
        try {
            hnd.execWithTX(() -> {
                for (PrePersistEntityState state : itens) {
                    DynamicVO item = state.getNewVO();
                    item.setProperty("NUNOTA", nuNota);
                    if (item.getProperty("VLRTOT") == null && item.getProperty("QTDNEG") != null && item.getProperty("VLRUNIT") != null) {
                        item.setProperty("VLRTOT", item.asBigDecimal("QTDNEG").multiply(item.asBigDecimal("VLRUNIT")));
                    }
                    BigDecimal sequencia = item.asBigDecimal("SEQUENCIA");
                    DynamicVO stored = sequencia == null ? null : EntityStore.findByPK(ITEM, nuNota, sequencia);
                    if (stored != null) {
                        state.setNewVO(EntityStore.update(ITEM, item));
                    } else {
                        if (sequencia == null) {
                            item.setProperty("SEQUENCIA", nextSequencia(nuNota));
                        }
                        state.setNewVO(EntityStore.insert(ITEM, item));
                    }
                }
                atualizarTotal(nuNota, confirmar);
            });
        } finally {
            JapeSession.close(hnd);
        }
    }

    /** Removes the stored item and sums the order's total again. */
    public void excluirItemNota(DynamicVO itemVO, EntityFacade facade, EntityDAO itemDAO, PersistentLocalEntity itemEntity, ServiceContext ctx)
            throws Exception {
        BigDecimal nuNota = itemVO.asBigDecimal("NUNOTA");
        JapeSession.SessionHandle hnd = JapeSession.open();
        try {
            hnd.execWithTX(() -> {
                if (itemEntity != null) {
                    itemEntity.remove();
                } else {
                    EntityStore.delete(ITEM, itemVO);
                }
                atualizarTotal(nuNota, false);
            });
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * The state of the record written in the element (one child per column, as ValueObjectManager writes
     * it), each text read as the type of the entity's column; the stored record with the same key, if
     * any, is its stored state.
     */
    public static PrePersistEntityState buildPrePersistState(Element element, String entity) throws Exception {
        Map<String, Integer> types = columnTypes(entity);
        DynamicVO vo = new DynamicVO(entity);
        for (Object child : element.getChildren()) {
            Element field = (Element) child;
            String name = field.getName().toUpperCase();
            vo.setProperty(name, value(field.getText(), types.get(name)));
        }
        DynamicVO stored = null;
        boolean hasKey = true;
        for (String key : EntityStore.keys(entity)) {
            hasKey &= vo.getProperty(key) != null;
        }
        if (hasKey && !EntityStore.keys(entity).isEmpty()) {
            stored = EntityStore.findReferenced(vo, entity);
        }
        return PrePersistEntityState.build(null, entity, vo, stored, null);
    }

    private static BigDecimal nextSequencia(BigDecimal nuNota) throws Exception {
        try (PreparedStatement ps = HostDatabase.connection().prepareStatement(
                "SELECT NVL(MAX(SEQUENCIA), 0) + 1 FROM " + EntityStore.table(ITEM) + " WHERE NUNOTA = ?")) {
            ps.setBigDecimal(1, nuNota);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getBigDecimal(1);
            }
        }
    }

    /** VLRNOTA = sum of the items' VLRTOT less VLRDESC; STATUSNOTA L when confirming. */
    private static void atualizarTotal(BigDecimal nuNota, boolean confirmar) throws Exception {
        BigDecimal total;
        try (PreparedStatement ps = HostDatabase.connection().prepareStatement(
                "SELECT NVL(SUM(NVL(VLRTOT, 0) - NVL(VLRDESC, 0)), 0) FROM " + EntityStore.table(ITEM) + " WHERE NUNOTA = ?")) {
            ps.setBigDecimal(1, nuNota);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                total = rs.getBigDecimal(1);
            }
        }
        DynamicVO cabecalho = EntityStore.findByPK(CABECALHO, nuNota);
        if (cabecalho == null) {
            return;
        }
        DynamicVO change = new DynamicVO(CABECALHO);
        change.setProperty("NUNOTA", nuNota);
        change.setProperty("VLRNOTA", total);
        if (confirmar) {
            change.setProperty("STATUSNOTA", "L");
        }
        EntityStore.update(CABECALHO, change);
    }

    private static Map<String, Integer> columnTypes(String entity) throws Exception {
        Map<String, Integer> types = new HashMap<>();
        DatabaseMetaData md = HostDatabase.connection().getMetaData();
        try (ResultSet rs = md.getColumns(null, null, EntityStore.table(entity), null)) {
            while (rs.next()) {
                types.put(rs.getString("COLUMN_NAME").toUpperCase(), rs.getInt("DATA_TYPE"));
            }
        }
        return types;
    }

    private static Object value(String text, Integer type) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        if (type == null) {
            return text;
        }
        switch (type) {
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.SMALLINT:
            case Types.TINYINT:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return new BigDecimal(text.trim());
            case Types.DATE:
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return Timestamp.valueOf(text.trim());
            case Types.BLOB:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return Base64.getDecoder().decode(text.trim());
            case Types.CLOB:
            case Types.NCLOB:
                return text.toCharArray();
            default:
                return text;
        }
    }
}
