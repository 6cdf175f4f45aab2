/*
 * Checks dynamic field rows before they are inserted, updated or deleted, and renumbers the
 * remaining rows after a delete. On insert, if the configuration has no key row yet for its
 * origin, one of two things happens: when the new row is not the origin's key field, inserePk
 * saves the key row first; when it is, the new row becomes the key row. The session property
 * "br.com.meldaria.code.pec.config.pk" is set to true only while inserePk saves, so the nested
 * insert skips every check in beforeInsert. The checks cover the field existing in the origin,
 * MOBILE being unique per ORIGEM and CODCFG, and the MOBILE type segment matching the field's
 * TIPCAMPO. They also stop calculated fields from taking a search filter, filter or sort.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.CamposDinamicosHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PecCamposDetalheProdutosListener extends PersistenceEventAdapter {

    private static final long serialVersionUID = 1L;

    @Override
    public void beforeInsert(PersistenceEvent event) throws Exception {
        // The flag defaults to false when absent, so only the key row saved inside inserePk
        // bypasses validation here.
        Boolean isCadastroPk = (Boolean) JapeSession.getProperty("br.com.meldaria.code.pec.config.pk", false);
        if (!isCadastroPk) {
            DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();

            OrigemConfigEnum origem = OrigemConfigEnum.getOrigemByChave(campoDinamicoVO.asString("ORIGEM"));
            // pkVo is the origin table's key field definition; it is used both to detect whether
            // this row is the key and to build the key row.
            DynamicVO pkVo = CamposDinamicosHelper.findCampo(origem.getNomeTabela(), origem.getNomePk());
            // Computed before any branch so every calculated-field check below reuses one lookup.
            boolean validaCampoCalculado = CamposDinamicosHelper.validaCampoCalculado(campoDinamicoVO.asBigDecimal("NUCAMPO"));

            if (!CamposDinamicosHelper.existPkByOrigem(origem, campoDinamicoVO.asBigDecimal("CODCFG"))) {
                // A non-key field triggers saving the key row at ORDEM 1, and this row takes ORDEM
                // 2. The key field itself gets ISPK "S" and a MOBILE of the form
                // sigla-TIPCAMPO-key name.
                if (campoDinamicoVO.asBigDecimal("NUCAMPO").compareTo(pkVo.asBigDecimal("NUCAMPO")) != 0) {
                    inserePk(pkVo, origem, campoDinamicoVO.asBigDecimal("CODCFG"));
                    campoDinamicoVO.setProperty("ORDEM", BigDecimal.valueOf(2));
                } else {
                    campoDinamicoVO.setProperty("ISPK", "S");
                    campoDinamicoVO.setProperty("MOBILE", origem.getSigla() + "-" + pkVo.asString("TIPCAMPO") + "-" + origem.getNomePk());
                }
            }

            // Read after the key branch, so a MOBILE just generated for a key row is also checked.
            // A null MOBILE is not equal to "" and reaches validarCampoMobile, which skips the
            // lookup for null.
            String mobile = campoDinamicoVO.asString("MOBILE");
            validarInclusao(campoDinamicoVO);
            if (!("".equalsIgnoreCase(mobile))) {
                // A missing CODCFG is looked up as 1.
                validarCampoMobile(mobile, campoDinamicoVO.asString("ORIGEM"), campoDinamicoVO.asBigDecimal("CODCFG") == null ? BigDecimal.ONE : campoDinamicoVO.asBigDecimal("CODCFG"));
            }
            validarTipoCampoMobile(campoDinamicoVO);

            // On insert, any of the three flags being on rejects a calculated field, whether or
            // not it was set explicitly.
            if (campoDinamicoVO.asBoolean("TEMFILTROPESQ") && validaCampoCalculado)
                throw new MGEModelException("O campo selecionado é um campo calculado e não pode ser filtro de pesquisa!");

            if (campoDinamicoVO.asBoolean("TEMFILTRO") && validaCampoCalculado)
                throw new MGEModelException("O campo selecionado é um campo calculado e não pode ter filtro!");

            if (campoDinamicoVO.asBoolean("TEMORDENACAO") && validaCampoCalculado)
                throw new MGEModelException("O campo selecionado é um campo calculado e não pode ter ordenação!");
        }
    }

    @Override
    public void beforeDelete(PersistenceEvent event) throws Exception {
        DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();

        // Key rows, whether created by inserePk or flagged in beforeInsert, are permanent; other
        // rows can be deleted and are then renumbered in afterDelete.
        if ("S".equals(campoDinamicoVO.asString("ISPK"))) {
            throw new MGEModelException("Não é possível remover o campo chave primária!");
        }
    }

    @Override
    public void beforeUpdate(PersistenceEvent event) throws Exception {
        DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();
        ModifingFields modifingFields = event.getModifingFields();

        String mobile = campoDinamicoVO.asString("MOBILE");
        boolean validaCampoCalculado = CamposDinamicosHelper.validaCampoCalculado(campoDinamicoVO.asBigDecimal("NUCAMPO"));

        // NUCAMPO is fixed once inserted; changing the field means deleting and inserting a row.
        if (modifingFields.isModifing("NUCAMPO"))
            throw new MGEModelException("Não é possível alterar o campo!");

        // Uniqueness is rechecked only when MOBILE changes, so an unchanged value is not looked up
        // again.
        if (!("".equalsIgnoreCase(mobile)) && modifingFields.isModifing("MOBILE")) {
            validarCampoMobile(mobile, campoDinamicoVO.asString("ORIGEM"), campoDinamicoVO.asBigDecimal("CODCFG"));
        }

        // Runs on every update, even when neither MOBILE nor NUCAMPO changed.
        validarTipoCampoMobile(campoDinamicoVO);

        // Unlike insert, a flag is checked only when this update changes it and turns it on.
        if (modifingFields.isModifing("TEMFILTROPESQ") && campoDinamicoVO.asBoolean("TEMFILTROPESQ") && validaCampoCalculado)
            throw new MGEModelException("O campo selecionado é um campo calculado e não pode ser filtro de pesquisa!");

        if (modifingFields.isModifing("TEMFILTRO") && campoDinamicoVO.asBoolean("TEMFILTRO") && validaCampoCalculado)
            throw new MGEModelException("O campo selecionado é um campo calculado e não pode ter filtro!");

        if (modifingFields.isModifing("TEMORDENACAO") && campoDinamicoVO.asBoolean("TEMORDENACAO") && validaCampoCalculado)
            throw new MGEModelException("O campo selecionado é um campo calculado e não pode ter ordenação!");
    }

    @Override
    public void afterDelete(PersistenceEvent event) throws Exception {
        DynamicVO campoDinamicoVO = (DynamicVO) event.getVo();
        OrigemConfigEnum origem = OrigemConfigEnum.getOrigemByChave(campoDinamicoVO.asString("ORIGEM"));

        // Closes the gap left in the ordering of the origin and configuration after a row is
        // removed.
        CamposDinamicosHelper.atualizarOrdemCampos(origem, campoDinamicoVO.asBigDecimal("CODCFG"));
    }

    private void validarInclusao(DynamicVO campoDinamico) throws Exception {
        OrigemConfigEnum origem = OrigemConfigEnum.getOrigemByChave(campoDinamico.asString("ORIGEM"));

        // Delegates to the helper, which checks NUCAMPO against the origin and configuration.
        CamposDinamicosHelper.verificarExistenciaCampoNaOrigem(origem, campoDinamico.asBigDecimal("NUCAMPO"), campoDinamico.asBigDecimal("CODCFG"));
    }

    private static void validarTipoCampoMobile(DynamicVO campoDinamicoVO) throws Exception {
        // The base field definition, read by NUCAMPO, supplies the TIPCAMPO that MOBILE must
        // match.
        DynamicVO campoVO = JapeFactory.dao("Campo").findByPK(new Object[] {campoDinamicoVO.asBigDecimal("NUCAMPO")});

        String mobileOpcao = campoDinamicoVO.asString("MOBILE");
        if (mobileOpcao != null && !("".equalsIgnoreCase(mobileOpcao))) {

            String[] opcoesMobileStrings;
            // MOBILE is split on "-" and its second segment is compared case-insensitively with
            // TIPCAMPO; for "X-I-COD" the segment is "I".
            opcoesMobileStrings = mobileOpcao.split("-");
            String tipoCampo = campoVO.asString("TIPCAMPO");
            if (!opcoesMobileStrings[1].equalsIgnoreCase(tipoCampo)) {
                // Each listed type code gets a message naming the expected type; an unlisted code
                // matches no case and passes without an exception.
                switch (tipoCampo) {
                    case "B":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: Imagem");
                    case "C":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: Texto longo");
                    case "I":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: Inteiro");
                    case "H":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: Data e Hora");
                    case "D":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: Data");
                    case "S":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: String");
                    case "T":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: Texto");
                    case "F":
                        throw new MGEModelException("Tipo do campo dinâmico diferente da tabela nativa! O campo deve ser do Tipo: Float");
                }
            }
        }
    }

    /**
     * Throws when another row already has the same MOBILE, ORIGEM and CODCFG.
     */
    private static void validarCampoMobile(String mobile, String origem, BigDecimal codConfigurcao) throws Exception {
        if (mobile != null) {
            DynamicVO campoVO = JapeFactory.dao("PecCampos").findOne("MOBILE = ? AND ORIGEM = ? AND CODCFG = ?", new Object[] {mobile, origem, codConfigurcao});
            if (campoVO != null) {
                throw new MGEModelException("Já existe esse campo Mobile no App!");
            }
        }
    }

    /**
     * Saves the key field as the configuration's first row with ORDEM 1 and filter and sort
     * enabled. The session flag is set around the save so beforeInsert skips the nested row. If
     * the save throws, the flag is reset to false.
     */
    private void inserePk(DynamicVO pkVo, OrigemConfigEnum origem, BigDecimal codConfiguracao) throws Exception {
        // Sinaliza na sessão que a PK está sendo cadastrada, para que beforeInsert não a valide
        JapeSession.putProperty("br.com.meldaria.code.pec.config.pk", true);

        // Keys are the column names BancoUtils.salvar writes for the key row.
        Map<String, Object> campos = new HashMap<>();

        // With no key field definition nothing is saved, and only the reset at the end runs.
        if (pkVo != null) {
            campos.put("NUCAMPO", pkVo.asBigDecimal("NUCAMPO"));
            campos.put("NOMECAMPO", pkVo.asString("NOMECAMPO"));
            campos.put("DESCRICAO", pkVo.asString("DESCRCAMPO"));
            campos.put("CODCFG", codConfiguracao);
            campos.put("ORIGEM", origem.getChave());
            // ORDEM 1 puts the key row before the row being inserted, which beforeInsert sets to
            // 2.
            campos.put("ORDEM", BigDecimal.valueOf(1));
            campos.put("TEMFILTRO", "S");
            campos.put("TEMORDENACAO", "S");
            // The ISPK mark makes this row undeletable through beforeDelete.
            campos.put("ISPK", "S");
            campos.put("MOBILE", origem.getSigla() + "-" + pkVo.asString("TIPCAMPO") + "-" + origem.getNomePk());

            try {
                BancoUtils.salvar("PecCampos", campos);
            } finally {
                // Reset in finally so a failed save does not leave later inserts in the session
                // skipping validation.
                JapeSession.putProperty("br.com.meldaria.code.pec.config.pk", false);
            }
        }

        // Covers the path where pkVo is null and the try block never ran.
        JapeSession.putProperty("br.com.meldaria.code.pec.config.pk", false);
    }
}
