/*
 * Guards rows of the PecCampos dynamic-field configuration during persistence events. Before an
 * insert it may first insert the origin's primary-key field, then checks duplicates, type
 * matching, calculated-field flags, presentation links and masks. Before an update it repeats
 * these checks only for changed columns and forbids changing NUCAMPO; before a delete it protects
 * key rows; after a delete it has the helper update field order. The session property
 * CONFIG_PK_PROP is state shared by inserePk and beforeInsert, and lets the nested insert of the
 * key row skip every check. Type checks compare the middle token of the MOBILE and LAYOUTWEB
 * codes, shaped sigla-type-name, against the Campo dictionary row.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.adapter.shared.search.PecPresentationField;
import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.CamposDinamicosHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PECCamposDinamicosListener extends PersistenceEventAdapter {

    private static final long serialVersionUID = 1L;
    /**
     * Session flag key, set to true only while inserePk is saving the key row, so the nested
     * beforeInsert for that row skips all validation.
     */
    private static final String CONFIG_PK_PROP = "br.com.meldaria.code.pec.config.pk";

    @Override
    public void beforeInsert(PersistenceEvent event) throws Exception {
        // Defaults to false when the property was never set, so ordinary inserts are always
        // validated.
        Boolean isCadastroPk = (Boolean) JapeSession.getProperty(CONFIG_PK_PROP, false);
        if(!isCadastroPk) {
            DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();
            OrigemConfigEnum origem = OrigemConfigEnum.getOrigemByChave(campoDinamicoVO.asString("ORIGEM"));
            DynamicVO pkVo = null;
            // CONSTRUTO_TELAS origins get no automatic key field: pkVo stays null, so the whole
            // key block below is skipped.
            if (!OrigemConfigEnum.CONSTRUTO_TELAS.equals(origem)) {
                pkVo = CamposDinamicosHelper.findCampo(origem.getNomeTabela(), origem.getNomePk());
            }
            // Computed once up front because the three flag checks below reuse it.
            boolean validaCampoCalculado = CamposDinamicosHelper.validaCampoCalculado(campoDinamicoVO.asBigDecimal("NUCAMPO"));
            // Key handling runs only while the configuration has no key row yet, so in practice
            // only the first field added triggers it.
            if (pkVo != null && !CamposDinamicosHelper.existPkByOrigem(origem, campoDinamicoVO.asBigDecimal("CODCFG"))) {
                if (campoDinamicoVO.asBigDecimal("NUCAMPO").compareTo(pkVo.asBigDecimal("NUCAMPO")) != 0) {
                    inserePk(pkVo, origem, campoDinamicoVO.asBigDecimal("CODCFG"));
                    campoDinamicoVO.setProperty("ORDEM", BigDecimal.valueOf(2));
                } else {
                    campoDinamicoVO.setProperty("ISPK", "S");
                    campoDinamicoVO.setProperty("MOBILE", origem.getSigla() + "-" + pkVo.asString("TIPCAMPO") + "-" + origem.getNomePk());
                    campoDinamicoVO.setProperty("LAYOUTWEB", origem.getSigla() + "-" + pkVo.asString("TIPCAMPO") + "-" + origem.getNomePk());
                }
            }
            // Read after the key block so codes filled in there also go through the duplicate and
            // type checks.
            String mobile = campoDinamicoVO.asString("MOBILE");
            String layoutWeb = campoDinamicoVO.asString("LAYOUTWEB");
            validarInclusao(campoDinamicoVO);
            // Duplicate lookups run only for non-empty codes; the type checks below skip empty
            // codes on their own.
            if (!StringUtils.isEmpty(mobile)) {
                validarCampoMobile(mobile, campoDinamicoVO.asString("ORIGEM"), campoDinamicoVO.asBigDecimal("CODCFG"));
            }
            if (!StringUtils.isEmpty(layoutWeb)) {
                validarCampoLayoutWeb(layoutWeb, campoDinamicoVO.asString("ORIGEM"), campoDinamicoVO.asBigDecimal("CODCFG"));
            }
            validarTipoCampoMobileWeb(campoDinamicoVO, "MOBILE");
            validarTipoCampoMobileWeb(campoDinamicoVO, "LAYOUTWEB");
            // A calculated field may not be a search filter, a filter or a sort column; the first
            // flag found set raises the exception.
            if (campoDinamicoVO.asBoolean("TEMFILTROPESQ") && validaCampoCalculado) {
                throw new MGEModelException("O campo selecionado é um campo calculado e não pode ser filtro de pesquisa!");
            }
            if (campoDinamicoVO.asBoolean("TEMFILTRO") && validaCampoCalculado) {
                throw new MGEModelException("O campo selecionado é um campo calculado e não pode ter filtro!");
            }
            if(campoDinamicoVO.asBoolean("TEMORDENACAO") && validaCampoCalculado) {
                throw new MGEModelException("O campo selecionado é um campo calculado e não pode ter ordenação!");
            }
            // APRESENTACAO is allowed only when PecPresentationField reports a link or
            // presentation for this field in the origin's instance.
            PecPresentationField pecPresentationField = new PecPresentationField(origem.getInstancia(), campoDinamicoVO.asBigDecimal("NUCAMPO"));
            if ((campoDinamicoVO.asBoolean("APRESENTACAO") && !pecPresentationField.exists())) {
                throw new MGEModelException("O campo selecionado não pode ser de apresentação pois não possui nenhuma ligação e nem apresentação!");
            }
            validarMascaraCampo(campoDinamicoVO);
        }
    }

    @Override
    public void beforeDelete(PersistenceEvent event) throws Exception {
        DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();
        // Key rows (ISPK S) can be deleted only while the session property for configuration
        // removal is true; other rows are never blocked here.
        if ("S".equals(campoDinamicoVO.asString("ISPK")) && !JapeSession.getPropertyAsBoolean("br.com.meldaria.code.pec.remocao.config", false)) {
            throw new MGEModelException("Não é possível remover o campo chave primária!");
        }
    }

    @Override
    public void beforeUpdate(PersistenceEvent event) throws Exception {
        DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();
        ModifingFields modifingFields = event.getModifingFields();
        String mobile = campoDinamicoVO.asString("MOBILE");
        boolean validaCampoCalculado = CamposDinamicosHelper.validaCampoCalculado(campoDinamicoVO.asBigDecimal("NUCAMPO"));
        // NUCAMPO ties the row to its dictionary field, so any change to it is rejected outright.
        if (modifingFields.isModifing("NUCAMPO")) {
            throw new MGEModelException("Não é possível alterar o campo!");
        }
        // Unlike insert, the duplicate MOBILE lookup runs only when MOBILE itself changes; an
        // unchanged code would otherwise match the row's own stored value.
        if (!StringUtils.isEmpty(mobile) && modifingFields.isModifing("MOBILE")) {
            validarCampoMobile(mobile, campoDinamicoVO.asString("ORIGEM"), campoDinamicoVO.asBigDecimal("CODCFG"));
        }
        // Type checks run on every update, whatever columns changed.
        validarTipoCampoMobileWeb(campoDinamicoVO, "MOBILE");
        validarTipoCampoMobileWeb(campoDinamicoVO, "LAYOUTWEB");
        // Each flag is rejected only when this update both changes it and sets it, so for
        // calculated fields rows whose flags are untouched still pass.
        if (modifingFields.isModifing("TEMFILTROPESQ") && campoDinamicoVO.asBoolean("TEMFILTROPESQ") && validaCampoCalculado) {
            throw new MGEModelException("O campo selecionado é um campo calculado e não pode ser filtro de pesquisa!");
        }
        if (modifingFields.isModifing("TEMFILTRO") && campoDinamicoVO.asBoolean("TEMFILTRO") && validaCampoCalculado) {
            throw new MGEModelException("O campo selecionado é um campo calculado e não pode ter filtro!");
        }
        if(modifingFields.isModifing("TEMORDENACAO") && campoDinamicoVO.asBoolean("TEMORDENACAO") && validaCampoCalculado) {
            throw new MGEModelException("O campo selecionado é um campo calculado e não pode ter ordenação!");
        }
        if (modifingFields.isModifing("MASCARA")) {
            validarMascaraCampo(campoDinamicoVO);
        }
        OrigemConfigEnum origem = OrigemConfigEnum.getOrigemByChave(campoDinamicoVO.asString("ORIGEM"));
        PecPresentationField pecPresentationField = new PecPresentationField(origem.getInstancia(), campoDinamicoVO.asBigDecimal("NUCAMPO"));
        if ((modifingFields.isModifing("APRESENTACAO") && campoDinamicoVO.asBoolean("APRESENTACAO") && !pecPresentationField.exists())) {
            throw new MGEModelException("O campo selecionado não pode ser de apresentação pois não possui nenhuma ligação e nem apresentação!");
        }
    }

    @Override
    public void afterDelete(PersistenceEvent event) throws Exception {
        DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();
        OrigemConfigEnum origem = OrigemConfigEnum.getOrigemByChave(campoDinamicoVO.asString("ORIGEM"));
        // Lets the helper update field order for the deleted row's origin and configuration.
        CamposDinamicosHelper.atualizarOrdemCampos(origem, campoDinamicoVO.asBigDecimal("CODCFG"));
    }

    private void validarInclusao(DynamicVO campoDinamico) throws Exception {
        OrigemConfigEnum origem = OrigemConfigEnum.getOrigemByChave(campoDinamico.asString("ORIGEM"));
        // Delegates the duplicate check for this NUCAMPO within the origin and configuration to
        // the helper.
        CamposDinamicosHelper.verificarExistenciaCampoNaOrigem(origem, campoDinamico.asBigDecimal("NUCAMPO"),
                campoDinamico.asBigDecimal("CODCFG"));
    }

    /**
     * Looks up the dictionary row by NUCAMPO and compares the second dash-separated token of the
     * code with its TIPCAMPO, ignoring case; for code X-S-Y the token is S. A mismatch throws a
     * message naming the required type, an unlisted TIPCAMPO falls to default and passes, and null
     * or empty codes skip the check.
     */
    private static void validarTipoCampoMobileWeb(DynamicVO campoDinamicoVO, String nomeCampo) throws Exception {
        DynamicVO campoVO = JapeFactory.dao("Campo").findByPK(campoDinamicoVO.asBigDecimal("NUCAMPO"));
        String campoOpcao = campoDinamicoVO.asString(nomeCampo);
        if (campoOpcao != null && !"".equalsIgnoreCase(campoOpcao)) {
            String[] opcoesMobileStrings = campoOpcao.split("-");
            String tipoCampo = campoVO.asString("TIPCAMPO");
            if (!opcoesMobileStrings[1].equalsIgnoreCase(tipoCampo)) {
                switch (tipoCampo) {
                    case "S":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: String");
                    case "H":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: Data e Hora");
                    case "I":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: Inteiro");
                    case "D":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: Data");
                    case "C":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: Texto longo");
                    case "B":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: Imagem");
                    case "T":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: Texto");
                    case "F":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: Float");
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Rejects a MOBILE code already present for the same origin and configuration; a null CODCFG
     * is looked up as configuration 1.
     */
    private static void validarCampoMobile(String mobile, String origem, BigDecimal codConfigurcao) throws Exception {
        if (mobile != null) {
            DynamicVO campoVO = JapeFactory.dao("PecCampos").findOne("MOBILE = ? AND ORIGEM = ? AND CODCFG = ?",
                    mobile, origem, codConfigurcao == null ? BigDecimal.ONE : codConfigurcao);
            if (campoVO != null) {
                throw new MGEModelException("Já existe esse campo Mobile no App!");
            }
        }
    }

    /**
     * Same duplicate lookup for LAYOUTWEB, with CODCFG passed as given.
     */
    private void validarCampoLayoutWeb(String layoutWeb, String origem, BigDecimal codConfigurcao) throws Exception {
        if (layoutWeb != null) {
            DynamicVO campoVO = JapeFactory.dao("PecCampos").findOne("LAYOUTWEB = ? AND ORIGEM = ? AND CODCFG = ?",
                    layoutWeb, origem, codConfigurcao);
            if (campoVO != null) {
                throw new MGEModelException("Já existe esse campo no Sistema Web!");
            }
        }
    }

    /**
     * The flag stops the nested beforeInsert from validating this row. If the save throws, the
     * flag is reset to false.
     */
    private void inserePk(DynamicVO pkVo, OrigemConfigEnum origem, BigDecimal codConfiguracao) throws Exception {
        JapeSession.putProperty(CONFIG_PK_PROP, true);
        Map<String, Object> campos = new HashMap<>();
        if (pkVo != null) {
            campos.put("NUCAMPO", pkVo.asBigDecimal("NUCAMPO"));
            campos.put("NOMECAMPO", pkVo.asString("NOMECAMPO"));
            campos.put("CODCFG", codConfiguracao);
            campos.put("DESCRICAO", pkVo.asString("DESCRCAMPO"));
            campos.put("ORIGEM", origem.getChave());
            // The key row is fixed at ORDEM 1 with filter and sorting enabled, which is why the
            // caller gives the triggering row ORDEM 2.
            campos.put("ORDEM", BigDecimal.valueOf(1));
            campos.put("TEMFILTRO", "S");
            campos.put("TEMORDENACAO", "S");
            campos.put("ISPK", "S");
            // Both codes use the sigla-TIPCAMPO-key name shape that validarTipoCampoMobileWeb
            // splits on dashes.
            campos.put("MOBILE", origem.getSigla() + "-" + pkVo.asString("TIPCAMPO") + "-" + origem.getNomePk());
            campos.put("LAYOUTWEB", origem.getSigla() + "-" + pkVo.asString("TIPCAMPO") + "-" + origem.getNomePk());

            try {
                BancoUtils.salvar("PecCampos", campos);
            } finally {
                JapeSession.putProperty(CONFIG_PK_PROP, false);
            }
        }
        // Also clears the flag on the path where pkVo is null and nothing was saved.
        JapeSession.putProperty(CONFIG_PK_PROP, false);
    }

    private void validarMascaraCampo(DynamicVO campoDinamicoVO) throws Exception {
        // Valida se os campos na configuração dinamica estão com a mascara compativel com o tipo de dado
        if (campoDinamicoVO.asBigDecimal("NUCAMPO") == null || campoDinamicoVO.asString("MASCARA") == null) {
            // Rows without a field or a mask have nothing to compare.
            return;
        }

        BigDecimal nuCampo = campoDinamicoVO.asBigDecimal("NUCAMPO");
        JapeWrapper camposDAO = JapeFactory.dao("Campo");
        DynamicVO campoVO = camposDAO.findByPK(nuCampo);

        // Masks D and H require the field's TIPCAMPO to be D or H, matched as a substring of D-H;
        // any other mask value is not checked.
        if (("D".equals(campoDinamicoVO.asString("MASCARA"))) && !"D-H".contains(campoVO.asString("TIPCAMPO"))) {
            throw new MGEModelException("A máscara selecionada não é compatível com o tipo do campo.");
        }
        if (("H".equals(campoDinamicoVO.asString("MASCARA"))) && !"D-H".contains(campoVO.asString("TIPCAMPO"))) {
            throw new MGEModelException("A máscara selecionada não é compatível com o tipo do campo.");
        }
    }
}
