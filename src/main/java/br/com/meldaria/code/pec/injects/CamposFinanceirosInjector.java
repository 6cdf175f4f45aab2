/*
 * Builds, once when the class loads, a static list of dynamic fields for the financial list, each
 * paired with an injector that computes that field's value for one financial record. Callers run
 * injectValue per record, passing the key, the record's DynamicVO and an auxiliar map. The Boleto,
 * NotaPDF and NotaXML injectors share one flow. They read CODMODULO, CLASSNAME and CODPARC from
 * auxiliar, ask a customization action whether generation is allowed, and run built-in checks only
 * when the context reports a default response. Exceptions inside those blocks turn the flag to
 * false.
 */
package br.com.meldaria.code.pec.injects;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecRequest;
import br.com.meldaria.code.pec.extensions.PecResponse;
import br.com.meldaria.code.pec.extensions.financeiro.PecFinanceiroAction;
import br.com.meldaria.code.pec.extensions.financeiro.PecPermiteGerar;
import br.com.meldaria.code.pec.helper.FinanceiroHelper;
import br.com.meldaria.code.pec.helper.RelatorioHelper;
import br.com.meldaria.code.pec.helper.StatusFinanceiroHelper;
import br.com.meldaria.code.pec.model.CampoDinamico;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.CampoDinamicoInjector;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.comercial.ImpressaoNotaHelpper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Holds no instance state; its whole behaviour lives in the static initializer that fills the list
 * below.
 */
public class CamposFinanceirosInjector {
    /**
     * Public and mutable, filled in insertion order: Relatórios (-1), Boleto (-2), NotaPDF (-3),
     * NotaXML (-4), then Status (-5) only if status setup succeeds, so it holds four or five
     * entries.
     */
    public static final List<CampoDinamicoInject> LISTA_CAMPOS_FINANCEIRO = new ArrayList<>();

    static {
        // Whether the Relatórios column is shown comes from FinanceiroHelper.exibeRelatorios(),
        // evaluated a single time at class load, not per record.
        LISTA_CAMPOS_FINANCEIRO.add(new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(-1), OrigemConfigEnum.LISTA_FINANCEIRO, "RELATORIO", "Relatórios", TipoCampoEnum.TEXTO.getSigla(), null, FinanceiroHelper.exibeRelatorios()),
                new CampoDinamicoInjector() {
                    // Uses only NUFIN from the record; pk and auxiliar are ignored.
                    @Override
                    public CampoDinamicoValor injectValue(Object pk, DynamicVO dynamicVO, Map<String, Object> auxiliar) {
                        // The field value is whatever RelatorioHelper.listRelatorios returns for
                        // this record's NUFIN, keyed to field id -1 and name RELATORIO.
                        return new CampoDinamicoValor(BigDecimal.valueOf(-1), OrigemConfigEnum.LISTA_FINANCEIRO, RelatorioHelper.listRelatorios(OrigemConfigEnum.LISTA_FINANCEIRO,BigDecimal.ONE, dynamicVO.asBigDecimal("NUFIN")), "RELATORIO");
                    }
                }));
        // Boleto field, id -2, created with the display flag set to false.
        LISTA_CAMPOS_FINANCEIRO.add(new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(-2), OrigemConfigEnum.LISTA_FINANCEIRO, "BOLETO", "Boleto", TipoCampoEnum.TEXTO.getSigla(), null, Boolean.FALSE),
                new CampoDinamicoInjector() {
                    @Override
                    public CampoDinamicoValor injectValue(Object pk, DynamicVO dynamicVO, Map<String, Object> auxiliar) {
                        // Starts true, but when the default path runs it is overwritten by the
                        // default rules, so this initial value is returned only when the
                        // customization answered.
                        boolean imprimeBoleto = true;
                        boolean defaultResponse = true;
                        //verifica se possui personalização ativa para Boleto
                        try {
                            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
                            // A missing auxiliar map or a value of the wrong type throws here; the
                            // catch below handles it, and the default rules then still decide
                            // because defaultResponse is still true.
                            BigDecimal codModulo = (BigDecimal) auxiliar.get("CODMODULO");
                            String className = (String) auxiliar.get("CLASSNAME");
                            BigDecimal codParc = (BigDecimal) auxiliar.get("CODPARC");

                            // The customization is consulted only when both a module code and a
                            // non-empty class name are supplied; otherwise the default rules
                            // decide.
                            if (codModulo != null && StringUtils.isNotEmpty(className)) {
                                Map<String, Object> paramsPersonalizacao = new HashMap<>();
                                paramsPersonalizacao.put("NUFIN", dynamicVO.asBigDecimal("NUFIN"));
                                paramsPersonalizacao.put("NUNOTA", dynamicVO.asBigDecimal("NUNOTA"));

                                // The request carries NUFIN and NUNOTA so the customization can
                                // judge this specific title and its note.
                                PecRequest pecRequest = new PecRequest(paramsPersonalizacao, Boolean.FALSE);
                                PecContexto<PecPermiteGerar> pecCtx = new PecContexto<>(pecRequest, null, codParc, null);
                                PecFinanceiroAction action = new PecFinanceiroAction(className, codModulo, dwfFacade);
                                PecResponse<PecPermiteGerar> resp = action.permiteGerarBoleto(pecCtx);
                                // The action marks the context; a default response means the
                                // customization gave no answer of its own, and its returned value
                                // is then ignored.
                                defaultResponse = pecCtx.isDefaultResponse();
                                if (!defaultResponse) {
                                    imprimeBoleto = resp.getValue().getPermite();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // This false survives only if defaultResponse was already set to false
                            // before the failure. For example, if getValue() returns null after
                            // the customization answered, the method returns false. A failure
                            // earlier leaves defaultResponse true, and the default rules then
                            // recompute the flag.
                            imprimeBoleto = false;
                        }

                        //se não tem personalização valida a validação padrão
                        if (defaultResponse) {
                            //verifica se existe natureza financeira
                            Boolean existeNatureza = dynamicVO.asDymamicVO("Natureza") != null;
                            //verifica se existe o tipo de título
                            Boolean existeTipoTitulo = dynamicVO.asBigDecimal("CODTIPTIT") != null;
                            //verifica se existe a conta bancária
                            Boolean existeContaBancaria = dynamicVO.asDymamicVO("ContaBancaria") != null;
                            //verifica se existe o modelo da conta bancária
                            Boolean existeModeloNotaFiscal = existeContaBancaria ? dynamicVO.asDymamicVO("ContaBancaria").asDymamicVO("ModeloNotaFiscal") != null : false;

                            // Verifica as ligações válidas
                            Boolean ligacoesValidas = (existeNatureza && existeTipoTitulo && existeContaBancaria && existeModeloNotaFiscal);

                            //as regras de inserção das abas Boleto
                            //verifica se o título for recdesp for 1 (Receita)
                            //se o título for provisão for N (Não)
                            //não possuir baixa
                            //possuir número de boleto
                            imprimeBoleto = ligacoesValidas && BigDecimal.ONE.compareTo(dynamicVO.asBigDecimal("RECDESP")) == 0 &&
                                    "N".equalsIgnoreCase(dynamicVO.asString("PROVISAO")) &&
                                    dynamicVO.asTimestamp("DHBAIXA") == null &&
                                    !StringUtils.isEmpty(dynamicVO.asString("NOSSONUM")) && !" ".equals(dynamicVO.asString("NOSSONUM"));
                        }
                        // In the default case the flag is true only for a receivable (RECDESP
                        // equal to 1). It must also not be provisional (PROVISAO "N"), have no
                        // settlement timestamp, and have a NOSSONUM that is neither empty nor a
                        // single space. It must also have a nature, title type, bank account and
                        // the account's note model. For example, a settled title returns false
                        // even if every link exists.
                        return new CampoDinamicoValor(BigDecimal.valueOf(-2), OrigemConfigEnum.LISTA_FINANCEIRO, imprimeBoleto, "BOLETO");
                    }
                }));
        // NotaPDF field, id -3, created with the display flag set to false.
        LISTA_CAMPOS_FINANCEIRO.add(new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(-3), OrigemConfigEnum.LISTA_FINANCEIRO, "NOTAPDF", "NotaPDF", TipoCampoEnum.TEXTO.getSigla(), null, Boolean.FALSE),
                new CampoDinamicoInjector() {
                    @Override
                    public CampoDinamicoValor injectValue(Object pk, DynamicVO financeiroVO, Map<String, Object> auxiliar) {
                        // Remains true only if the customization allows it, or if the default path
                        // produces at least one print without throwing.
                        Boolean imprimeNotaPDF = true;
                        boolean defaultResponse = true;
                        //verifica se possui personalização ativa para notaPDF
                        try {
                            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
                            BigDecimal codModulo = (BigDecimal) auxiliar.get("CODMODULO");
                            String className = (String) auxiliar.get("CLASSNAME");
                            BigDecimal codParc = (BigDecimal) auxiliar.get("CODPARC");

                            // Same gate as the Boleto injector: without module code and class name
                            // the customization is skipped.
                            if (codModulo != null && StringUtils.isNotEmpty(className)) {
                                Map<String, Object> paramsPersonalizacao = new HashMap<>();
                                paramsPersonalizacao.put("NUFIN", financeiroVO.asBigDecimal("NUFIN"));
                                paramsPersonalizacao.put("NUNOTA", financeiroVO.asBigDecimal("NUNOTA"));

                                PecRequest pecRequest = new PecRequest(paramsPersonalizacao, Boolean.FALSE);
                                PecContexto<PecPermiteGerar> pecCtx = new PecContexto<>(pecRequest, null, codParc, null);
                                PecFinanceiroAction action = new PecFinanceiroAction(className, codModulo, dwfFacade);
                                // Uses the note-specific permission method; the context and
                                // request are built the same way as for the boleto.
                                PecResponse<PecPermiteGerar> resp = action.permiteGerarNota(pecCtx);
                                defaultResponse = pecCtx.isDefaultResponse();
                                if (!defaultResponse) {
                                    imprimeNotaPDF = resp.getValue().getPermite();
                                }
                            }
                            // Runs when the customization did not decide, including when none is
                            // configured.
                            if (defaultResponse) {
                                ImpressaoNotaHelpper impressaoNotaHelpper = new ImpressaoNotaHelpper();
                                ArrayList<JasperPrint> notasColl = new ArrayList<>();

                                BigDecimal nuNota = financeiroVO.asBigDecimal("NUNOTA");
                                // The helper is bound to the record's NUNOTA before validation; if
                                // validation throws, the catch turns the flag off.
                                impressaoNotaHelpper.inicializaNota(nuNota);
                                impressaoNotaHelpper.validacoesImpressaoNota();

                                // The attachment prints come back as DynamicVOs that each carry a
                                // JASPERPRINT property.
                                Collection<DynamicVO> notasJP = impressaoNotaHelpper.gerarJasperPrintAnexo(0);

                                for (DynamicVO notaJP : notasJP) {
                                    // Each entry is counted even if its JASPERPRINT property is
                                    // null, so one entry with no print still leaves the flag true.
                                    JasperPrint jPrint = (JasperPrint) notaJP.getProperty("JASPERPRINT");
                                    notasColl.add(jPrint);
                                }

                                // An empty result means nothing could be printed, so the PDF
                                // option is turned off.
                                if (notasColl == null || notasColl.isEmpty()) {
                                    imprimeNotaPDF = false;
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while checking or generating, including note validation,
                            // hides the PDF option for this record.
                            imprimeNotaPDF = false;
                            e.printStackTrace();
                        }
                        return new CampoDinamicoValor(BigDecimal.valueOf(-3), OrigemConfigEnum.LISTA_FINANCEIRO,
                                imprimeNotaPDF, "NOTAPDF");
                    }
                }));

        // NotaXML field, id -4, created with the display flag set to false.
        LISTA_CAMPOS_FINANCEIRO.add(new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(-4), OrigemConfigEnum.LISTA_FINANCEIRO, "NOTAXML", "NotaXML", TipoCampoEnum.TEXTO.getSigla(), null, Boolean.FALSE),
                new CampoDinamicoInjector() {
                    @Override
                    public CampoDinamicoValor injectValue(Object pk, DynamicVO dynamicVO, Map<String, Object> auxiliar) {
                        // Unlike the other two injectors this starts false, so the flag becomes
                        // true only through the customization or by finding stored XML.
                        boolean imprimeNotaXml = false;
                        boolean defaultResponse = true;
                        //verifica se possui personalização ativa para notaXML
                        try {
                            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
                            BigDecimal codModulo = (BigDecimal) auxiliar.get("CODMODULO");
                            String className = (String) auxiliar.get("CLASSNAME");
                            BigDecimal codParc = (BigDecimal) auxiliar.get("CODPARC");

                            if (codModulo != null && StringUtils.isNotEmpty(className)) {
                                Map<String, Object> paramsPersonalizacao = new HashMap<>();
                                paramsPersonalizacao.put("NUFIN", dynamicVO.asBigDecimal("NUFIN"));
                                paramsPersonalizacao.put("NUNOTA", dynamicVO.asBigDecimal("NUNOTA"));

                                PecRequest pecRequest = new PecRequest(paramsPersonalizacao, Boolean.FALSE);
                                PecContexto<PecPermiteGerar> pecCtx = new PecContexto<>(pecRequest, null, codParc, null);
                                PecFinanceiroAction action = new PecFinanceiroAction(className, codModulo, dwfFacade);
                                PecResponse<PecPermiteGerar> resp = action.permiteGerarNotaXML(pecCtx);
                                defaultResponse = pecCtx.isDefaultResponse();
                                if (!defaultResponse) {
                                    imprimeNotaXml = resp.getValue().getPermite();
                                }
                            }
                            if (defaultResponse) {
                                // Records without a linked note skip the lookup and keep false.
                                if (dynamicVO.asBigDecimal("NUNOTA") != null) {
                                    // Loads the electronic-invoice file row for this note; no row
                                    // leaves the flag false.
                                    DynamicVO nfeVO = JapeFactory.dao("ArquivoNFe").findOne("this.NUNOTA = ?", dynamicVO.asBigDecimal("NUNOTA"));
                                    if (nfeVO != null) {
                                        // The XML is read as a char array; a value of another type
                                        // throws ClassCastException and the catch returns false.
                                        char[] xmlChar = (char[]) nfeVO.getProperty("XML");
                                        // An empty array counts as having no XML, so a row with
                                        // zero-length content does not enable the option.
                                        if (xmlChar != null && xmlChar.length > 0) {
                                            imprimeNotaXml = true;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure, including the DAO lookup, leaves the XML option off.
                            imprimeNotaXml = false;
                            e.printStackTrace();
                        }
                        return new CampoDinamicoValor(BigDecimal.valueOf(-4), OrigemConfigEnum.LISTA_FINANCEIRO,
                                imprimeNotaXml, "NOTAXML");
                    }
                }));
        // Wrapped on its own so that a failure here drops only the Status field and keeps the four
        // fields already added.
        try {
            // Runs before LISTA_STATUS is passed to the new field; if it throws, the status field
            // is not added.
            StatusFinanceiroHelper.listStatusKeyValue();
            // Status field, id -5, with LISTA_STATUS as its options and visibility from
            // StatusFinanceiroHelper.exibir(), read once at class load.
            LISTA_CAMPOS_FINANCEIRO.add(new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(-5), OrigemConfigEnum.LISTA_FINANCEIRO, "STATUS", "Status", TipoCampoEnum.TEXTO.getSigla(), StatusFinanceiroHelper.LISTA_STATUS ,StatusFinanceiroHelper.exibir()),
                    new CampoDinamicoInjector() {
                        @Override
                        public CampoDinamicoValor injectValue(Object pk, DynamicVO pedidoVO, Map<String, Object> auxiliar) {
                            try {
                                // The key must be a BigDecimal; the value is the ordem of the
                                // status found for that key.
                                return new CampoDinamicoValor(BigDecimal.valueOf(-5), OrigemConfigEnum.LISTA_FINANCEIRO, StatusFinanceiroHelper.findStatusFinanceiro((BigDecimal) pk).getOrdem(), "STATUS");
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If the key is not a BigDecimal, or the lookup throws, the field
                                // gets a null value instead of failing the whole row.
                                return new CampoDinamicoValor(BigDecimal.valueOf(-5), OrigemConfigEnum.LISTA_FINANCEIRO, null, "STATUS");
                            }
                        }
                    }));
        } catch (Exception e) {
            // The failure is only printed; class loading continues with the fields added so far.
            e.printStackTrace();
        }
    }
}
