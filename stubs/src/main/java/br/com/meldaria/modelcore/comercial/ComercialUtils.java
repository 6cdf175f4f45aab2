// Stand-in for the host ERP's ComercialUtils: the plain commercial look-ups: operation type (TGFTOP) and
// negotiation type (TGFTPV) in their latest version, the price table in force (TGFTAB by CODTAB and
// DTVIGOR) chosen from the table code of the partner, salesman, region, negotiation type, place or company,
// the product's price in a table (TGFEXC), the alternative-unit price (TGFVOA) and the price decimals.
package br.com.meldaria.modelcore.comercial;

import br.com.meldaria.host.EntityStore;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.MGECoreParameter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.ResultSet;
import java.sql.Timestamp;

public class ComercialUtils {

    /** A product's price in the table in force. */
    public static class PrecoTabela {
        private final BigDecimal valorVenda;

        PrecoTabela(BigDecimal valorVenda) {
            this.valorVenda = valorVenda;
        }

        public BigDecimal getValorVenda() {
            return valorVenda;
        }
    }

    /** A price converted to an alternative unit of the product. */
    public static class VolumeAlternativo {
        private final BigDecimal vlrVolAlternativo;

        VolumeAlternativo(BigDecimal vlrVolAlternativo) {
            this.vlrVolAlternativo = vlrVolAlternativo;
        }

        public BigDecimal getVlrVolAlternativo() {
            return vlrVolAlternativo;
        }
    }

    /** The latest version (DHALTER) of the operation type; an unknown type is an error. */
    public static DynamicVO getTipoOperacao(BigDecimal codTipOper) throws Exception {
        DynamicVO vo = latest("TipoOperacao", "SELECT * FROM TGFTOP WHERE CODTIPOPER = :CODIGO ORDER BY DHALTER DESC", codTipOper);
        if (vo == null) {
            throw new MGEModelException("Tipo de operação não encontrado: " + codTipOper);
        }
        return vo;
    }

    /** The latest version (DHALTER) of the negotiation type; an unknown type is an error. */
    public static DynamicVO getTipoNegociacao(BigDecimal codTipVenda) throws Exception {
        DynamicVO vo = tipoNegociacao(codTipVenda);
        if (vo == null) {
            throw new MGEModelException("Tipo de negociação não encontrado: " + codTipVenda);
        }
        return vo;
    }

    /** A sale movement: order (P) or sale (V). */
    public static boolean ehVenda(String tipMov) {
        return "V".equals(tipMov) || "P".equals(tipMov);
    }

    /** Price decimals: the parameter com.decimais.preco, 2 when it is not set. */
    public static int getDecimaisPrecoGlobal() throws Exception {
        Object value = MGECoreParameter.getParameter("com.decimais.preco");
        return value instanceof BigDecimal ? ((BigDecimal) value).intValue() : 2;
    }

    /** The unique number (NUTAB) of table codTab in force at the date: latest DTVIGOR not after it. */
    public static BigDecimal getNumeroUnicoTabela(Timestamp date, BigDecimal codTab) throws Exception {
        if (codTab == null) {
            return null;
        }
        NativeSql sql = new NativeSql(new JdbcWrapper());
        try {
            sql.appendSql("SELECT NUTAB FROM TGFTAB WHERE CODTAB = :CODTAB AND DTVIGOR <= :DATA ORDER BY DTVIGOR DESC");
            sql.setNamedParameter("CODTAB", codTab);
            sql.setNamedParameter("DATA", date == null ? new Timestamp(System.currentTimeMillis()) : date);
            try (ResultSet rs = sql.executeQuery()) {
                return rs.next() ? rs.getBigDecimal(1) : null;
            }
        } finally {
            NativeSql.releaseResources(sql);
        }
    }

    /**
     * The unique number of the table in force, for the table code (CODTAB) of: 1 the salesman (TGFVEN);
     * 2, 3, 4 the partner (TGFPAR); 1000 the region passed in the partner's place (TSIREG); 5 the
     * negotiation type (TGFTPV); 6 the place (TGFLOC); 7 the salesman, else the negotiation type; 8 the
     * partner, else the salesman, else the negotiation type; 9 the company (TGFEMP), else the partner.
     * Null when no code or no table in force is found.
     */
    public static BigDecimal getNumeroUnicoTabela(BigDecimal codEmp, BigDecimal codParc, BigDecimal codVend, BigDecimal codTipVenda,
            BigDecimal codLocal, Timestamp date, int tipo) throws Exception {
        Lookup vendedor = () -> codTab("TGFVEN", "CODVEND", codVend);
        Lookup parceiro = () -> codTab("TGFPAR", "CODPARC", codParc);
        Lookup negociacao = () -> codTabTipoNegociacao(codTipVenda);
        BigDecimal codTab;
        switch (tipo) {
            case 1:
                codTab = vendedor.find();
                break;
            case 2:
            case 3:
            case 4:
                codTab = parceiro.find();
                break;
            case 1000:
                codTab = codTab("TSIREG", "CODREG", codParc);
                break;
            case 5:
                codTab = negociacao.find();
                break;
            case 6:
                codTab = codTab("TGFLOC", "CODLOCAL", codLocal);
                break;
            case 7:
                codTab = firstOf(vendedor, negociacao);
                break;
            case 8:
                codTab = firstOf(parceiro, vendedor, negociacao);
                break;
            case 9:
                codTab = firstOf(() -> codTab("TGFEMP", "CODEMP", codEmp), parceiro);
                break;
            default:
                codTab = null;
        }
        return getNumeroUnicoTabela(date, codTab);
    }

    /** The product's price in the table code 0 in force at the date. */
    public static PrecoTabela obtemPrecoTabelaZero(BigDecimal codProd, BigDecimal codLocal, Timestamp date, String controle) throws Exception {
        BigDecimal nuTab = getNumeroUnicoTabela(date, BigDecimal.ZERO);
        return new PrecoTabela(nuTab == null ? BigDecimal.ZERO : obtemPreco3(nuTab, codProd, codLocal, date, controle));
    }

    /**
     * The product's price (VLRVENDA) in table nuTab, for the place and control, else for any place (0)
     * or no control (blank); zero when the table has no price for it. The table already fixes the
     * version in force, so the date changes nothing.
     */
    public static BigDecimal obtemPreco3(BigDecimal nuTab, BigDecimal codProd, BigDecimal codLocal, Timestamp date, String controle) throws Exception {
        NativeSql sql = new NativeSql(new JdbcWrapper());
        try {
            sql.appendSql("SELECT VLRVENDA FROM TGFEXC WHERE NUTAB = :NUTAB AND CODPROD = :CODPROD");
            sql.appendSql(" AND (NVL(CODLOCAL, 0) = :CODLOCAL OR NVL(CODLOCAL, 0) = 0)");
            sql.appendSql(" AND (NVL(CONTROLE, ' ') = :CONTROLE OR NVL(CONTROLE, ' ') = ' ')");
            sql.appendSql(" ORDER BY NVL(CODLOCAL, 0) DESC, NVL(CONTROLE, ' ') DESC");
            sql.setNamedParameter("NUTAB", nuTab);
            sql.setNamedParameter("CODPROD", codProd);
            sql.setNamedParameter("CODLOCAL", codLocal == null ? BigDecimal.ZERO : codLocal);
            sql.setNamedParameter("CONTROLE", controle == null || controle.isEmpty() ? " " : controle);
            try (ResultSet rs = sql.executeQuery()) {
                BigDecimal price = rs.next() ? rs.getBigDecimal(1) : null;
                return price == null ? BigDecimal.ZERO : price;
            }
        } finally {
            NativeSql.releaseResources(sql);
        }
    }

    /**
     * The price of one alternative unit codVol of the product, from the price of one main unit: times
     * QUANTIDADE when the unit multiplies (DIVIDEMULTIPLICA M), divided by it when it divides (D); the
     * main unit and a unit the product lacks keep the price. The quantity does not change the price.
     */
    public static VolumeAlternativo calcularVolumeAlternativo(BigDecimal codProd, String codVol, String controle, BigDecimal quantidade,
            BigDecimal valor) throws Exception {
        if (valor == null) {
            return new VolumeAlternativo(null);
        }
        NativeSql sql = new NativeSql(new JdbcWrapper());
        try {
            sql.appendSql("SELECT QUANTIDADE, DIVIDEMULTIPLICA FROM TGFVOA WHERE CODPROD = :CODPROD AND CODVOL = :CODVOL");
            sql.appendSql(" AND (NVL(CONTROLE, ' ') = :CONTROLE OR NVL(CONTROLE, ' ') = ' ') ORDER BY NVL(CONTROLE, ' ') DESC");
            sql.setNamedParameter("CODPROD", codProd);
            sql.setNamedParameter("CODVOL", codVol);
            sql.setNamedParameter("CONTROLE", controle == null || controle.isEmpty() ? " " : controle);
            try (ResultSet rs = sql.executeQuery()) {
                if (!rs.next() || rs.getBigDecimal(1) == null || rs.getBigDecimal(1).signum() == 0) {
                    return new VolumeAlternativo(valor);
                }
                BigDecimal factor = rs.getBigDecimal(1);
                boolean divide = "D".equals(rs.getString(2));
                return new VolumeAlternativo(divide ? valor.divide(factor, MathContext.DECIMAL64) : valor.multiply(factor));
            }
        } finally {
            NativeSql.releaseResources(sql);
        }
    }

    private static DynamicVO tipoNegociacao(BigDecimal codTipVenda) throws Exception {
        return latest("TipoNegociacao", "SELECT * FROM TGFTPV WHERE CODTIPVENDA = :CODIGO ORDER BY DHALTER DESC", codTipVenda);
    }

    private static DynamicVO latest(String entity, String query, BigDecimal code) throws Exception {
        NativeSql sql = new NativeSql(new JdbcWrapper());
        try {
            sql.appendSql(query);
            sql.setNamedParameter("CODIGO", code);
            try (ResultSet rs = sql.executeQuery()) {
                return rs.next() ? EntityStore.read(entity, rs) : null;
            }
        } finally {
            NativeSql.releaseResources(sql);
        }
    }

    private static BigDecimal codTab(String table, String keyColumn, BigDecimal key) throws Exception {
        if (key == null) {
            return null;
        }
        NativeSql sql = new NativeSql(new JdbcWrapper());
        try {
            sql.appendSql("SELECT CODTAB FROM " + table + " WHERE " + keyColumn + " = :CHAVE");
            sql.setNamedParameter("CHAVE", key);
            try (ResultSet rs = sql.executeQuery()) {
                return rs.next() ? rs.getBigDecimal(1) : null;
            }
        } finally {
            NativeSql.releaseResources(sql);
        }
    }

    private static BigDecimal codTabTipoNegociacao(BigDecimal codTipVenda) throws Exception {
        DynamicVO tipoVenda = codTipVenda == null ? null : tipoNegociacao(codTipVenda);
        return tipoVenda == null ? null : tipoVenda.asBigDecimal("CODTAB");
    }

    private interface Lookup {
        BigDecimal find() throws Exception;
    }

    /** The first table code found, looking in order. */
    private static BigDecimal firstOf(Lookup... lookups) throws Exception {
        for (Lookup lookup : lookups) {
            BigDecimal value = lookup.find();
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
