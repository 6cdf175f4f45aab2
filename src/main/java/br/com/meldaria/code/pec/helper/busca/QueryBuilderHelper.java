package br.com.meldaria.code.pec.helper.busca;

import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.helper.CamposDinamicosHelper;
import br.com.meldaria.code.pec.model.CampoDinamico;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.model.FiltroAvancado;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class QueryBuilderHelper {
    private Filtro filtro;
    private FiltroAvancado filtroAvancado;
    private List<CampoDinamico> camposDinamicos;
    private List<CampoDinamico> camposDinamicosPesquisa;
    private List<CampoDinamicoInject> camposDinamicosInjectors;

    public QueryBuilderHelper(Filtro filtro, CamposDinamicosHelper camposDinamicosHelper, List<CampoDinamicoInject> camposDinamicosInjectors) throws Exception {
        this.filtro = filtro;
        this.filtroAvancado = filtro != null ? filtro.getFiltroAvancado() : null;
        this.camposDinamicos = camposDinamicosHelper.getCampos();
        this.camposDinamicosPesquisa = camposDinamicosHelper.getCamposPesquisa();
        this.camposDinamicosInjectors = camposDinamicosInjectors;
    }

    public String buildWhere() throws MGEModelException {
        // Starting with "1 = 1" lets every later condition be appended as " AND ..." without
        // tracking which one is first. With no filter at all, the clause matches every row.
        StringBuilder where = new StringBuilder(" 1 = 1 ");

        if (filtro != null && !StringUtils.isEmpty(filtro.getPesquisa())) {
            where.append(buildQueryPesquisa(filtro.getPesquisa()));
        }

        /** Monta a Query com uso de filtros*/
        if (filtro != null && filtro.getCampos() != null) {

            // Validation runs before any field is read, and an exception here aborts the whole
            // clause.
            filtro.validaFiltro(camposDinamicos, camposDinamicosInjectors);

            for (Filtro.Campo campo : filtro.getCampos()) {

                // An untyped Double is treated as INTEIRO, so it takes the numeric path and must
                // have no fraction. 3.0 gives "= 3", while 3.5 throws ArithmeticException from
                // toBigIntegerExact.
                if (campo.getTipo() == null && campo.getValor() instanceof Double) {
                    campo.setTipo(TipoCampoEnum.INTEIRO);
                }

                // A custom search is appended verbatim and replaces the value-based condition,
                // even when the value is empty.
                if (!StringUtils.isEmpty(campo.getBuscaPersonalizada())) {
                    where.append(" AND ").append(campo.getBuscaPersonalizada());
                    continue;
                }
                // Skips null, empty text and empty lists; an empty ArrayList prints as "[]".
                if (campo.getValor() == null || StringUtils.isEmpty(String.valueOf(campo.getValor())) || "[]".equals(String.valueOf(campo.getValor()))) {
                    continue;
                }

                /** Condição montada conforme o tipo do campo */
                where.append(" AND ");
                // HORA is compared as a number, like INTEIRO and DECIMAL.
                if (TipoCampoEnum.DATA.equals(campo.getTipo()) || TipoCampoEnum.DATA_HORA.equals(campo.getTipo())) {
                    where.append(buildQueryDate(campo));
                } else if (TipoCampoEnum.INTEIRO.equals(campo.getTipo()) || TipoCampoEnum.DECIMAL.equals(campo.getTipo()) || TipoCampoEnum.HORA.equals(campo.getTipo())) {
                    where.append(buildQueryNumber(campo));
                } else {
                    where.append(buildQueryText(campo));
                }
            }
        }

        /** Monta a Query com o filtro obrigatório*/
        if (filtro != null && filtro.getFiltroObrigatorio() != null) {
            // Mandatory filters are always equality checks or custom searches. A TEXTO value must
            // be a String; other values are appended through their toString.
            for (Filtro.Campo campo : filtro.getFiltroObrigatorio()) {

                if (!StringUtils.isEmpty(campo.getBuscaPersonalizada())) {
                    where.append(" AND ").append(campo.getBuscaPersonalizada());
                } else {
                    where.append(" AND ").append(campo.getNomeCampo()).append(" = ");
                    if (TipoCampoEnum.TEXTO.equals(campo.getTipo())) {
                        where.append("'").append(((String) campo.getValor()).replace("'", "''")).append("'");
                    } else {
                        where.append(campo.getValor());
                    }
                }
            }
        }
        /** Monta a Query com uso de filtros avançados*/
        if (filtroAvancado != null) {
            where.append(" AND ").append(buildQueryFiltroAvancado());
        }

        return where.toString();
    }

    /**
     * @param pesquisa pesquisa textual realizada no AutoComplete
     * @return Query de acordo com os campoes DinamicosPesquisa
     */
    private String buildQueryPesquisa(String pesquisa) throws MGEModelException {
        StringBuilder where = new StringBuilder();
        try {
            // Spaces become % wildcards so the words match in order with anything between them:
            // "blue car" becomes "BLUE%CAR".
            String pesquisaAux = pesquisa.toUpperCase().trim().replaceAll(" ", "%");
            if (camposDinamicosPesquisa == null || camposDinamicosPesquisa.isEmpty()) {
                return "";
            }
            String aux = "";
            /** Busca genérica em todos os campos de pesquisa */
            where.append("AND (");

            // Each search field is OR-joined inside one parenthesised group. The group starts with
            // "AND" itself, which is why buildWhere appends it without a separator.
            for (CampoDinamico campoDinamico : camposDinamicosPesquisa) {
                where.append(aux).append(" ").append("uppertext(").append(campoDinamico.getNomeCampo()).append(")").append(" LIKE ").append("('%").append(pesquisaAux.toUpperCase().trim().replace("'", "''")).append("%')").append(" ");
                aux = "OR";
            }
            where.append(") ");
        } catch (Exception e) {
            // Any failure drops the text search instead of failing the whole query.
            e.printStackTrace();
            return "";
        }
        return where.toString();
    }

    /**
     * @param campo Condição SQL para um campo de data, seleciona um período, ou data única
     * @return Condição SQL equivalente
     */
    private String buildQueryDate(Filtro.Campo campo) throws MGEModelException {
        if (campo.getValor() instanceof ArrayList) {
            return buildQueryDateInRange(campo);
        }

        StringBuilder where = new StringBuilder();
        Timestamp data = com.meldaria.util.TimeUtils.buildTimestamp(campo.getValor().toString());
        // The column is turned into YYYYMMDD text (TO_CHAR on Oracle, CONVERT style 112
        // otherwise). The time of day is ignored, so a single date matches the whole day.
        if (InspetorUtils.isOracleDb()) {
            where.append("TO_CHAR(").append(campo.getNomeCampo()).append(",'YYYYmmdd')").append(" = ");
        } else {
            where.append("CONVERT(NVARCHAR(10),").append(campo.getNomeCampo()).append(", 112) = ");
        }
        where.append("'").append(com.meldaria.util.TimeUtils.formataYYYYMMDD(data)).append("'");

        return where.toString();
    }

    /**
     * @param campo Condição SQL para um campo de data, seleciona um período
     *              Constroe a query equivalente ao uso de Between
     * @return Condição SQL equivalente
     */
    private String buildQueryDateInRange(Filtro.Campo campo) throws MGEModelException {
        StringBuilder where = new StringBuilder();

        ArrayList<String> datas = (ArrayList<String>) campo.getValor();
        // Two dates give an inclusive BETWEEN; one date, or three or more, gives only ">=" on the
        // first. Fixed-width YYYYMMDD text sorts in date order, so string comparison works.
        Boolean has2Valores = datas.size() == 2;
        Timestamp dataInicial = com.meldaria.util.TimeUtils.buildTimestamp(datas.get(0).toString());
        Timestamp dataFinal = has2Valores ? com.meldaria.util.TimeUtils.buildTimestamp(datas.get(1).toString()) : null;

        if (InspetorUtils.isOracleDb()) {
            where.append("TO_CHAR(").append(campo.getNomeCampo()).append(",'YYYYmmdd')").append(has2Valores ? " BETWEEN " : " >= ");
        } else {
            where.append("CONVERT(NVARCHAR(10),").append(campo.getNomeCampo()).append(", 112)  ").append(has2Valores ? " BETWEEN " : " >= ");
        }
        where.append("'").append(com.meldaria.util.TimeUtils.formataYYYYMMDD(dataInicial)).append("'");

        if (has2Valores) {
            where.append(" AND '").append(com.meldaria.util.TimeUtils.formataYYYYMMDD(dataFinal)).append("'");
        }
        return where.toString();
    }

    /**
     * Retorna a condição em SQL para um campo de texto, podendo ser um valor único ou uma lista, equivalente ao IN
     * Condição onde ele é subdivido baseado no tipo do valor em um Array, pois a estrutura do SQL modifica baseado nisto
     *
     * @param campo Valor e Atributo com quais a condição SQL será construida
     * @return Condição SQL equivalente
     */
    private String buildQueryText(Filtro.Campo campo) {
        if (campo.getValor() instanceof ArrayList) {
            return buildQueryTextIn(campo);
        }
        return buildQueryLike(campo);
    }

    /**
     * Retorna a condição em SQL para um campo de texto que utiliza o IN
     *
     * @param campo Valor e Atributo com quais a condição SQL será construida
     * @return Condição SQL equivalente
     */
    private String buildQueryTextIn(Filtro.Campo campo) {
        StringBuilder where = new StringBuilder(campo.getNomeCampo()).append(" IN ( ");
        ArrayList<String> valores = (ArrayList<String>) campo.getValor();
        String delim = "";
        for (Object valor : valores) {
            where.append(delim).append("'").append(String.valueOf(valor).replace("'", "''")).append("'");
            delim = ",";
        }
        where.append(") ");
        return where.toString();
    }

    /**
     * Monta a condição em SQL para campo numéricos, suas variações (equals, IN e between)
     *
     * @param campo Valor e Atributo com quais a condição SQL será construida
     * @return Condição SQL equivalente
     */
    private String buildQueryNumber(Filtro.Campo campo) {

        // Text typed into a numeric field falls back to a LIKE search.
        if (campo.getValor() instanceof String) { // Se for text no campo de número, gera like
            return buildQueryLike(campo);
        } else if (campo.getValor() instanceof ArrayList) {
            // A list is a range only when isRange is true; otherwise it becomes an IN list.
            if (campo.getIsRange() != null && campo.getIsRange()) {
                return buildQueryNumberInRange(campo);
            } else {
                return buildQueryNumberIn(campo);
            }
        }
        StringBuilder where = new StringBuilder();
        where.append(campo.getNomeCampo()).append(" = ").append(TipoCampoEnum.INTEIRO.equals(campo.getTipo()) ? new BigDecimal(campo.getValor().toString()).toBigIntegerExact() : campo.getValor());
        return where.toString();
    }

    /**
     * Retorna a condição em SQL equivalente ao uso de LIKE
     *
     * @param campo Valor e Atributo com quais a condição SQL será construida
     * @return Condição SQL equivalente
     */
    private String buildQueryLike(Filtro.Campo campo) {
        StringBuilder where = new StringBuilder();
        where.append("UPPER(").append(campo.getNomeCampo()).append(") ").append(" LIKE ").append("('%").append(((String) campo.getValor()).toUpperCase().replace("'", "''")).append("%')");
        return where.toString();
    }


    /**
     * @param campo Valor e Atributo com quais a condição SQL será construida
     * @return Query utilizando IN com os valores numéricos
     */
    private String buildQueryNumberIn(Filtro.Campo campo) {
        StringBuilder where = new StringBuilder(campo.getNomeCampo()).append(" IN ( ");
        ArrayList<Double> valores = (ArrayList<Double>) campo.getValor();
        String delim = "";
        for (Double valor : valores) {
            where.append(delim).append(TipoCampoEnum.INTEIRO.equals(campo.getTipo()) ? BigDecimal.valueOf(valor).toBigIntegerExact() : valor);
            delim = ",";
        }
        where.append(") ");
        return where.toString();
    }

    /**
     * @param campo Valor e Atributo com quais a condição SQL será construida
     * @return Query onde seleciona baseado em um intervalo de valor (between)
     */
    private String buildQueryNumberInRange(Filtro.Campo campo) {
        StringBuilder where = new StringBuilder();

        ArrayList<Double> datas = (ArrayList<Double>) campo.getValor();
        Boolean has2Valores = datas.size() == 2;
        Double valorMin = datas.get(0);
        Double valorMax = has2Valores ? datas.get(1) : null;
        where.append(campo.getNomeCampo()).append(has2Valores ? " BETWEEN " : " >= ");
        where.append(TipoCampoEnum.INTEIRO.equals(campo.getTipo()) ? valorMin.intValue() : valorMin.doubleValue());
        if (has2Valores) {
            where.append(" AND ").append(TipoCampoEnum.INTEIRO.equals(campo.getTipo()) ? valorMax.intValue() : valorMax.doubleValue());
        }
        return where.toString();
    }

    /**
     * Monta o WHERE do SQL equivalente aos filtros avançados escolhidos
     */
    private String buildQueryFiltroAvancado() {
        // The result comes back wrapped in parentheses and is joined to the clause with AND.
        return FiltroAvancadoHelper.buildQuery(filtroAvancado);
    }
}
