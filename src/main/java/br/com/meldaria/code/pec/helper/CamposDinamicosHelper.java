/*
 * Builds lists of dynamic field descriptors (CampoDinamico) for one origin. It joins PecCampos
 * configuration rows with the Campo dictionary and the PecOpcoesCampo option rows, and offers
 * static routines that query and maintain PECCAM ordering and option rows. Each instance fixes an
 * origin, a configuration code and a list of fixed field names; the per-row getCampo drops a name
 * from that list when the field is also configured, so fixed fields appended afterwards are not
 * duplicated. getCampos and getCamposiFiltrosAndOpcoes rebuild a static map entry for the origin
 * and return it, while getCamposPesquisa, getCamposMobile and getCamposWeb query directly inside
 * their own JapeSession. The NativeSql helpers obtain a JdbcWrapper per call and release it in
 * finally.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.model.CampoDinamico;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.core.JapeSession.SessionHandle;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.jape.wrapper.fluid.FluidCreateVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class CamposDinamicosHelper {

    /**
     * Origin key from getChave(); used as the mappedFields key and as the ORIGEM argument in
     * loadCamposFromDataBase and getCampo(String).
     */
    private final String origem;
    /**
     * Never null after construction: null becomes 1 and other values are truncated to their
     * integer part, so 2.7 is stored as 2.
     */
    private final BigDecimal codConfiguracao;
    private final String instancia;
    private final OrigemConfigEnum configuracao;
    /**
     * Mutable list of field names appended as key fields; getCampo(DynamicVO) removes any name it
     * finds configured, and that removal persists for later calls on the same instance and, with
     * the three-argument constructor, in the caller's own list.
     */
    private final ArrayList<String> fixedFields;
    /**
     * Shared by all instances and keyed only by origin key, so helpers for the same origin with
     * different configuration codes write the same entry; every access in this class locks the map
     * itself.
     */
    private static final Map<String, List<CampoDinamico>> mappedFields = new HashMap<>();

    /**
     * Defaults the configuration code to 1 and seeds fixed fields with the origin's PK name;
     * wrapping in a new ArrayList matters because Arrays.asList is fixed-size and getCampo later
     * removes from this list.
     */
    public CamposDinamicosHelper(OrigemConfigEnum origem) {
        this(origem, origem.getNomePk() != null ? new ArrayList<>(Arrays.asList(origem.getNomePk())) : new ArrayList<>(), BigDecimal.ONE);
    }

    public CamposDinamicosHelper(OrigemConfigEnum origem, ArrayList<String> fixedFields, BigDecimal codConfiguracao) {
        this.origem = origem.getChave();
        this.fixedFields = fixedFields;
        this.instancia = origem.getInstancia();
        this.configuracao = origem;
        this.codConfiguracao = codConfiguracao == null ? BigDecimal.ONE : BigDecimal.valueOf(codConfiguracao.intValue());
    }

    public CamposDinamicosHelper(OrigemConfigEnum origem, BigDecimal codConfiguracao) {
        this.origem = origem.getChave();
        this.fixedFields = origem.getNomePk() != null ? new ArrayList<>(Arrays.asList(origem.getNomePk())) : new ArrayList<>();
        this.instancia = origem.getInstancia();
        this.configuracao = origem;
        this.codConfiguracao = codConfiguracao == null ? BigDecimal.ONE : BigDecimal.valueOf(codConfiguracao.intValue());
    }

    public List<CampoDinamico> getCampos() throws Exception{
        List<CampoDinamico> camposColl = new ArrayList<>();
        // Load and read happen under one lock, and synchronized is reentrant so the inner lock in
        // loadCamposFromDataBase does not block; no other thread can replace the entry between the
        // two steps.
        synchronized (mappedFields) {
            loadCamposFromDataBase(false);
            camposColl = mappedFields.get(this.origem);
        }
        // The list returned is the instance held in mappedFields, not a copy, and stays shared
        // until the next load replaces the entry.
        camposColl = camposColl == null ? new ArrayList<>() : camposColl;
        return camposColl;
    }
    
    /**
     * Same as getCampos but keeps only configured fields that are filters or carry options; fixed
     * fields are still included. Both methods write the same map key, so the entry reflects
     * whichever ran last.
     */
    public List<CampoDinamico> getCamposiFiltrosAndOpcoes() throws Exception{
    	List<CampoDinamico> camposColl = new ArrayList<>();
        synchronized (mappedFields) {
            loadCamposFromDataBase(true);
            camposColl = mappedFields.get(this.origem);
        }
        camposColl = camposColl == null ? new ArrayList<>() : camposColl;
        return camposColl;
    }

    /**
     * Search fields are configuration rows with TEMFILTROPESQ = 'S' for the origin, regardless of
     * configuration code. With no such rows, the origin's PK field, resolved by name through
     * getCampo(String), is returned alone.
     */
    public List<CampoDinamico> getCamposPesquisa() throws Exception {
        List<CampoDinamico> camposColl = new ArrayList<>();
        SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();
            final EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

            FinderWrapper finderCampos = new FinderWrapper(
                    "PecCampos", "this.ORIGEM = (?) AND TEMFILTROPESQ = 'S'");

            finderCampos.setFinderArguments(new Object[]{configuracao.getChave()});
            Collection<DynamicVO> camposVos = dwfFacade.findByDynamicFinderAsVO(
                    finderCampos);

            for (DynamicVO campoVO : camposVos) {
                camposColl.add(getCampo(campoVO));
            }

            if (camposColl.isEmpty()) {
                camposColl.add(getCampo(configuracao.getNomePk()));
            }

        } finally {
            JapeSession.close(hnd);
        }


        return camposColl;
    }

    /**
     * Selects fields whose MOBILE value starts with the origin's sigla and a dash; sigla PED
     * matches PED-1-CODPROD but not PEDX-1-CODPROD. Fixed fields not already configured are
     * appended after them.
     */
    public List<CampoDinamico> getCamposMobile() throws Exception {
        List<CampoDinamico> camposColl = new ArrayList<>();
        SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();
            final EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

            FinderWrapper finderCampos = new FinderWrapper(
                    "PecCampos", "this.ORIGEM = (?) AND this.MOBILE LIKE (?)");

            finderCampos.setFinderArguments(new Object[]{configuracao.getChave(), (configuracao.getSigla() + "-%")});
            Collection<DynamicVO> camposVos = dwfFacade.findByDynamicFinderAsVO(
                    finderCampos);

            for (DynamicVO campoVO : camposVos) {
                camposColl.add(getCampo(campoVO));
            }

            // Runs after the configured rows, so getCampo(DynamicVO) has already removed
            // configured names from fixedFields.
            for (String fixedField : fixedFields) {
                camposColl.add(getCampo(fixedField));
            }

        } finally {
            JapeSession.close(hnd);
        }


        return camposColl;
    }


    /**
     * Fields configured for this origin and configuration code, followed by the remaining fixed
     * fields.
     */
    public List<CampoDinamico> getCamposWeb() throws Exception {
        List<CampoDinamico> camposColl = new ArrayList<>();
        SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();
            final EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

            FinderWrapper finderCampos = new FinderWrapper(
                    "PecCampos", "this.ORIGEM = (?) AND this.CODCFG = (?)");

            finderCampos.setFinderArguments(new Object[]{configuracao.getChave(), codConfiguracao});
            Collection<DynamicVO> camposVos = dwfFacade.findByDynamicFinderAsVO(
                    finderCampos);

            for (DynamicVO campoVO : camposVos) {
                camposColl.add(getCampo(campoVO));
            }

            for (String fixedField : fixedFields) {
                camposColl.add(getCampo(fixedField));
            }
        } finally {
            JapeSession.close(hnd);
        }

        return camposColl;
    }

    /**
     * Rebuilds the mappedFields entry for this origin, with fixed fields first and then configured
     * rows in finder order. With onlyFiltrosAndOpcoes true, a configured row is kept only if it is
     * a filter or has at least one option; a null argument fails on unboxing.
     */
    public void loadCamposFromDataBase(Boolean onlyFiltrosAndOpcoes) throws Exception {

        EntityFacade dwf = EntityFacadeFactory.getDWFFacade();

        FinderWrapper finderCampos = codConfiguracao != null
                ? new FinderWrapper("PecCampos", "this.ORIGEM = ? AND this.CODCFG = ?", new Object[]{origem, codConfiguracao}) 
                		: new FinderWrapper("PecCampos", "this.ORIGEM = ? ", new Object[]{origem});

        Collection<DynamicVO> camposPecCamColl = dwf.findByDynamicFinderAsVO(finderCampos);

        List<CampoDinamico> camposPecColl = new ArrayList<>();
        List<CampoDinamico> camposColl = new ArrayList<>();

	    for (DynamicVO pecCampoVO : camposPecCamColl) {
	    	CampoDinamico campoDinamico = getCampo(pecCampoVO);
	    	
	    	if(onlyFiltrosAndOpcoes){
	    		if(campoDinamico.isFiltro() || (campoDinamico.getOpcoes() != null && !campoDinamico.getOpcoes().isEmpty())){
	    			camposPecColl.add(campoDinamico);
	    		}
	    	}else{
	    		camposPecColl.add(campoDinamico);
	    	}
	    }

        // Evaluated after the configured rows were converted, so the names they contain have
        // already been removed from fixedFields.
        for (String fixedField : fixedFields) {
            camposColl.add(getCampo(fixedField));
        }

        camposColl.addAll(camposPecColl);
        synchronized (mappedFields) {
            mappedFields.put(origem, camposColl);
        }
    }

    /**
     * Builds a descriptor from one PecCampos row, its Campo dictionary row looked up by NUCAMPO,
     * and its PecOpcoesCampo options for the same field and origin.
     */
    private CampoDinamico getCampo(DynamicVO pecCampoVO) throws Exception {
        EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
        CampoDinamico campo = new CampoDinamico();

        DynamicVO campoVO = (DynamicVO) dwf.findEntityByPrimaryKeyAsVO("Campo", pecCampoVO.asBigDecimal("NUCAMPO"));

        // Removing the name here keeps callers that later append fixedFields from adding the same
        // field twice.
        if (this.fixedFields.contains(campoVO.asString("NOMECAMPO"))) {
            this.fixedFields.remove(campoVO.asString("NOMECAMPO"));
        }

        String descricaoCam = StringUtils.getEmptyAsNull(campoVO.asString("DESCRCAMPO"));
        String descricao = StringUtils.getEmptyAsNull(pecCampoVO.asString("DESCRICAO"));
        // The configuration description wins; the dictionary description is used only when
        // getEmptyAsNull returns null for DESCRICAO.
        descricao = descricao == null ? descricaoCam : descricao;

        campo.setOrigem(OrigemConfigEnum.getOrigemByChave(pecCampoVO.asString("ORIGEM")));
        campo.setNuCampo(campoVO.asBigDecimal("NUCAMPO"));
        campo.setOrdem(pecCampoVO.asBigDecimal("ORDEM"));
        campo.setNomeCampo(campoVO.asString("NOMECAMPO"));  	
        campo.setDescricaoCampo(descricao);
        campo.setMascara(CampoDinamico.mascarasMap.get(pecCampoVO.asString("MASCARA")));
        campo.setTipoCampo(campoVO.asString("TIPCAMPO"));
        // These flags are true only for the exact value S; null or any other value gives false.
        campo.setFiltro("S".equals(pecCampoVO.asString("TEMFILTRO")));
        campo.setOrdenacao("S".equals(pecCampoVO.asString("TEMORDENACAO")));
        // Marked as primary key either by the ISPK flag or by matching the origin's primary-key
        // name (trimmed, case-insensitive). This throws when ISPK is null.
        campo.setPK(pecCampoVO.asBoolean("ISPK") || (configuracao.getNomePk() != null && configuracao.getNomePk().trim().equalsIgnoreCase(campoVO.asString("NOMECAMPO"))));
        campo.setExibir("S".equals(pecCampoVO.asString("EXIBIR")));

        String mobile = pecCampoVO.asString("MOBILE");
        String layoutWeb = pecCampoVO.asString("LAYOUTWEB");

        // MOBILE holds dash-separated parts, and the third one is kept: PED-1-CODPROD sets both
        // mobile and layoutWeb to CODPROD. A value with fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        if (!StringUtils.isEmpty(mobile)) {
            String[] detalheMobile = mobile.split("-");
            campo.setMobile(detalheMobile[2]);
            campo.setLayoutWeb(detalheMobile[2]);
        }

        // A non-empty LAYOUTWEB overrides the layout taken from MOBILE, using the same third-part
        // rule.
        if (!StringUtils.isEmpty(layoutWeb)) {
            String[] detalheWeb = layoutWeb.split("-");
            campo.setLayoutWeb(detalheWeb[2]);
        }

        // Options are read per field and origin, so the same NUCAMPO can carry different option
        // lists under different origins.
        FinderWrapper finderOpcoes = new FinderWrapper(
                "PecOpcoesCampo", "this.NUCAMPO = (?) AND ORIGEM = (?)");
        finderOpcoes.setFinderArguments(new Object[]{campoVO.asBigDecimal("NUCAMPO"), pecCampoVO.asString("ORIGEM")});
        Collection<DynamicVO> opcColl = dwf.findByDynamicFinderAsVO(finderOpcoes);

        for (DynamicVO opcVO : opcColl) {
            campo.getOpcoes().add(new KeyValueObject(opcVO.asString("VALOR"), opcVO.asString("DESCRICAO"), null, opcVO.asString("COR")));
        }
        return campo;
    }

    /**
     * Builds a descriptor for a field known only by name: the origin's instance gives the table
     * name, and the dictionary row is the first Campo with that name on that table. If either
     * lookup finds nothing, an empty CampoDinamico is returned rather than null.
     */
    private CampoDinamico getCampo(String nomeCampo) throws Exception {
        EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
        CampoDinamico campo = new CampoDinamico();

        FinderWrapper finderInstancia = new FinderWrapper(
                "Instancia", "this.NOMEINSTANCIA = ? ");

        finderInstancia.setFinderArguments(new Object[]{instancia});
        Collection<DynamicVO> instanciaColl = dwf.findByDynamicFinderAsVO(
                finderInstancia);

        if (!instanciaColl.isEmpty()) {
            DynamicVO instanciaVO = instanciaColl.iterator().next();

            FinderWrapper finderCampo = new FinderWrapper(
                    "Campo", "this.NOMECAMPO = ? AND this.NOMETAB = ? ");

            finderCampo.setFinderArguments(new Object[]{nomeCampo, instanciaVO.asString("NOMETAB")});
            Collection<DynamicVO> camposColl = dwf.findByDynamicFinderAsVO(finderCampo);

            if (!camposColl.isEmpty()) {
                DynamicVO campoVO = camposColl.iterator().next();

                String descricao = StringUtils.getEmptyAsNull(campoVO.asString("DESCRCAMPO"));

                campo.setNomeCampo(campoVO.asString("NOMECAMPO"));
                campo.setDescricaoCampo(descricao);
                campo.setTipoCampo(campoVO.asString("TIPCAMPO"));
                // Fields resolved this way are treated as key fields: filter, ordering and PK are
                // forced on, and mobile is set to the origin's PK name whatever nomeCampo was.
                campo.setFiltro(true);
                campo.setOrdenacao(true);
                campo.setPK(true);
                campo.setMobile(configuracao.getNomePk());

                FinderWrapper finderOpcoes = new FinderWrapper(
                        "PecOpcoesCampo", "this.NUCAMPO = (?) AND ORIGEM = (?)");
                // Uses the instance's origin key, since there is no PecCampos row to read ORIGEM
                // from.
                finderOpcoes.setFinderArguments(new Object[]{campoVO.asBigDecimal("NUCAMPO"), this.origem});
                Collection<DynamicVO> opcColl = dwf.findByDynamicFinderAsVO(finderOpcoes);

                for (DynamicVO opcVO : opcColl) {
                    campo.getOpcoes().add(new KeyValueObject(opcVO.asString("VALOR"), opcVO.asString("DESCRICAO"), null, opcVO.asString("COR")));
                }
            }
        }
        return campo;
    }

    /**
     * Returns normally only when PECCAM has no row for this origin, field and configuration code;
     * otherwise it throws MGEModelException naming the origin. Unlike existPkByOrigem, a null code
     * is not replaced, and in SQL CODCFG = NULL matches no row.
     */
    public static void verificarExistenciaCampoNaOrigem(OrigemConfigEnum origem, BigDecimal nuCampo, BigDecimal codConfiguracao) throws Exception {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT 1 FROM PECCAM WHERE ORIGEM = :ORIGEM AND NUCAMPO = :NUCAMPO AND CODCFG = :CODCFG");
            sql.setNamedParameter("ORIGEM", origem.getChave());
            sql.setNamedParameter("NUCAMPO", nuCampo);
            sql.setNamedParameter("CODCFG", codConfiguracao);

            ResultSet rs = sql.executeQuery();

            if (rs.next()) {
                throw new MGEModelException("Esse campo j\u00E1 consta na " + origem.getDescricao());
            }
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * Reports whether any PECCAM row for the origin is flagged ISPK = 'S'; a null configuration
     * code is treated as 1, the same default the constructors apply.
     */
    public static Boolean existPkByOrigem(OrigemConfigEnum origem, BigDecimal codConfiguracao) throws Exception {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT 1 FROM PECCAM WHERE ORIGEM = :ORIGEM AND ISPK = 'S' AND CODCFG = :CODCFG");
            sql.setNamedParameter("ORIGEM", origem.getChave());
            sql.setNamedParameter("CODCFG", codConfiguracao == null ? BigDecimal.ONE : codConfiguracao);

            ResultSet rs = sql.executeQuery();

            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * Renumbers ORDEM to 1..n in current ORDEM order, closing gaps: rows at 2, 5 and 9 become 1, 2
     * and 3. Each row is updated through BancoUtils with NUCAMPO, origin key and code as its key
     * values.
     */
    public static void atualizarOrdemCampos(OrigemConfigEnum origem, BigDecimal codConfiguracao) throws Exception {

        Collection<CampoDinamico> camposDinamicosVO = buscarCamposOrdenados(origem.getChave(), codConfiguracao);
        if (camposDinamicosVO != null) {
            Integer seq = 1;
            for (CampoDinamico campoDinamico : camposDinamicosVO) {
                Map<String, Object> campos = new HashMap<>();
                campos.put("ORDEM", new BigDecimal(seq));
                BancoUtils.atualizar("PecCampos", new Object[]{campoDinamico.getNuCampo(), origem.getChave(), codConfiguracao}, campos);
                seq++;
            }
        }
    }

    /**
     * Loads all PECCAM columns for the origin and code ordered by ORDEM, building each element
     * through CampoDinamico's ResultSet constructor. No dictionary or option lookup is done, and
     * an empty list is returned when nothing matches.
     */
    public static List<CampoDinamico> buscarCamposOrdenados(String origem, BigDecimal codConfiguracao) throws Exception {
        List<CampoDinamico> camposDinamicos = new ArrayList<>();

        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT * FROM PECCAM WHERE ORIGEM = :ORIGEM  AND CODCFG = :CODCFG ORDER BY ORDEM");
            // The key passed in is mapped to the enum and back, so the bound value is the enum's
            // own key.
            sql.setNamedParameter("ORIGEM", OrigemConfigEnum.getOrigemByChave(origem).getChave());
            sql.setNamedParameter("CODCFG", codConfiguracao);

            ResultSet rs = sql.executeQuery();

            while (rs.next()) {
                camposDinamicos.add(new CampoDinamico(rs));
            }
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
        return camposDinamicos;
    }

    /**
     * Returns MAX(ORDEM) + 1. When no rows exist, MAX yields a single NULL row, and the fallback
     * of 1 below is returned.
     */
    public static BigDecimal buscaProximaOrdem(String origem, BigDecimal codConfiguracao) throws Exception {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT MAX(ORDEM) + 1 FROM PECCAM WHERE ORIGEM = :ORIGEM  AND CODCFG = :CODCFG ");
            sql.setNamedParameter("ORIGEM", OrigemConfigEnum.getOrigemByChave(origem).getChave());
            sql.setNamedParameter("CODCFG", codConfiguracao);

            ResultSet rs = sql.executeQuery();

            // With ORDEM values 1, 3 and 7 the query returns 8, not the row count plus one, so
            // existing gaps are kept.
            if (rs.next() && rs.getBigDecimal(1) != null) {
                return rs.getBigDecimal(1);
            }
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return BigDecimal.ONE;
    }

    /**
     * Looks up a dictionary Campo by field and table name inside its own JapeSession, returning
     * the first match or null when there is none.
     */
    public static DynamicVO findCampo(String nometabela, String nomeCampo) throws Exception {
        SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();
            final EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

            FinderWrapper finderCampo = new FinderWrapper(
                    "Campo", "this.NOMECAMPO = (?) AND this.NOMETAB = (?)");

            finderCampo.setFinderArguments(new Object[]{nomeCampo, nometabela});
            Collection camposVOs = dwfFacade.findByDynamicFinderAsVO(finderCampo);

            return camposVOs.isEmpty() ? null : (DynamicVO) camposVOs.iterator().next();

        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Synchronizes PecOpcoesCampo with the dictionary options (OpcaoCampo) of one field. Rows in
     * both lists are matched by VALOR.
     */
    public static void importarOpcoesCampo(BigDecimal nuCampo) throws Exception {
        // Both lists are read once, before any insert or delete, so rows created below are not
        // seen by the removal pass.
        Collection<DynamicVO> opcoesCampoVO = JapeFactory.dao("OpcaoCampo").find("NUCAMPO = (?)", nuCampo);
        Collection<DynamicVO> pecOpcoesCampoVO = JapeFactory.dao("PecOpcoesCampo").find("NUCAMPO = (?)", nuCampo);
        // A dictionary value counts as present if any PecOpcoesCampo row for the field has it,
        // whatever its origin. Only values missing everywhere are inserted, and then for every
        // origin.
        for (DynamicVO opcaoCampoVO : opcoesCampoVO) {
            boolean isExists = false;
            if (!pecOpcoesCampoVO.isEmpty()) {
                for (DynamicVO pecOpcaoCampoVO : pecOpcoesCampoVO) {
                    if (!isExists) {
                        if (Objects.equals(opcaoCampoVO.asString("VALOR"), pecOpcaoCampoVO.asString("VALOR"))) {
                            isExists = true;
                        }
                    }
                }
            }
            if (!isExists) {
                insertPecOpcaoCampo(opcaoCampoVO);
            }
        }
        // Example: dictionary values A and B, and PecOpcoesCampo values B and C under two origins;
        // A is inserted for each origin, and C is deleted for both.
        Set<String> valores = new HashSet<>();
        for (DynamicVO opcaoCampoVO : opcoesCampoVO) {
            valores.add(opcaoCampoVO.asString("VALOR"));
        }
        // A stale value is deleted once, since deletePecOpcaoCampo removes it from every origin.
        Set<String> valoresRemovidos = new HashSet<>();
        for (DynamicVO pecOpcaoCampoVO : pecOpcoesCampoVO) {
            String valor = pecOpcaoCampoVO.asString("VALOR");
            if (!valores.contains(valor) && valoresRemovidos.add(valor)) {
                deletePecOpcaoCampo(pecOpcaoCampoVO);
            }
        }
    }

    /**
     * Creates one PecOpcoesCampo row per distinct origin that configures this field in PecCampos,
     * copying VALOR and setting COR to an empty string; DESCRICAO is not set. A field with no
     * PecCampos row gets no option rows.
     */
    private static void insertPecOpcaoCampo(DynamicVO opcaoCampoVO) throws Exception {
        BigDecimal nuCampo = opcaoCampoVO.asBigDecimal("NUCAMPO");
        Collection<DynamicVO> pecCamposVO = JapeFactory.dao("PecCampos").find("NUCAMPO = (?)", nuCampo);
        Set<String> origens = new HashSet<>();
        for (DynamicVO pecCampoVO : pecCamposVO) {
            // PecCampos rows also carry CODCFG, so one origin can appear several times; Set.add
            // returns false for an origin already handled.
            if (!origens.add(pecCampoVO.asString("ORIGEM"))) {
                continue;
            }
            FluidCreateVO pecOpcaoCampoVO = JapeFactory.dao("PecOpcoesCampo").create()
                    .set("NUCAMPO", nuCampo).set("ORIGEM", pecCampoVO.asString("ORIGEM"))
                    .set("VALOR", opcaoCampoVO.asString("VALOR")).set("COR", "");
            pecOpcaoCampoVO.save();
        }
    }

    /**
     * Deletes the option VALOR for this field under every distinct origin found in PecCampos,
     * addressing each row by NUCAMPO, ORIGEM and VALOR.
     */
    private static void deletePecOpcaoCampo(DynamicVO opcaoCampoVO) throws Exception {
        BigDecimal nuCampo = opcaoCampoVO.asBigDecimal("NUCAMPO");
        Collection<DynamicVO> pecCamposVO = JapeFactory.dao("PecCampos").find("NUCAMPO = (?)", nuCampo);
        if (pecCamposVO != null) {
            Set<String> origens = new HashSet<>();
            for (DynamicVO pecCampoVO : pecCamposVO) {
                if (!origens.add(pecCampoVO.asString("ORIGEM"))) {
                    continue;
                }
                JapeFactory.dao("PecOpcoesCampo").delete(nuCampo, pecCampoVO.asString("ORIGEM"), opcaoCampoVO.asString("VALOR"));
            }
        }
    }

    /**
     * Returns the CALCULADO flag of the dictionary field found by primary key.
     */
    public static boolean validaCampoCalculado(BigDecimal nuCampo) throws Exception{

        JapeWrapper camposDAO = JapeFactory.dao("Campo");
        DynamicVO campoVO = (DynamicVO) camposDAO.findByPK(nuCampo);
        
        return campoVO.asBoolean("CALCULADO");

    }

}
