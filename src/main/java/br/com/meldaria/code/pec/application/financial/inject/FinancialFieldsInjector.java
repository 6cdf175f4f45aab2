/*
 * Provides the six dynamic fields of a financial record: the report list, plus permission to emit
 * the bill, the invoice PDF and the invoice XML, the status, and the digitable line. Each field
 * pairs a definition with a fixed name and a negative id from -1 to -6 with an injector that
 * computes the value for one record. Definitions and injectors are static and shared by every
 * caller. init rebuilds the report and status definitions, then publishes all six in id order. The
 * bill, PDF and XML injectors first ask a configured customization module whether the action is
 * allowed; with no module they apply built-in rules, and any other error gives false.
 */
package br.com.meldaria.code.pec.application.financial.inject;

import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.financial.facades.PecCustomNewFinancialAction;
import br.com.meldaria.code.pec.adapter.custom.financial.model.PecAllowedGeneration;
import br.com.meldaria.code.pec.adapter.custom.helper.CustomHelper;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomRequest;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomResponse;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;
import br.com.meldaria.code.pec.adapter.skw.financial.helper.SkwFinancialReportHelper;
import br.com.meldaria.code.pec.adapter.skw.financial.helper.SkwFinancialStatusHelper;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.comercial.ImpressaoNotaHelpper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.search.DynamicField;
import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.search.DynamicFieldInjectTemplate;
import io.codetec.pec.domain.entity.search.DynamicFieldInjector;
import io.codetec.pec.domain.entity.search.DynamicFieldValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * The injectors list is static and stays empty until init runs. allDynamicField reads the static
 * fields directly, without it.
 */
public class FinancialFieldsInjector implements DynamicFieldInjectTemplate {

    /**
     * Lista com todos os injetores dos campos dinâmicos.
     */
    public static List<DynamicFieldInject> injectors = new ArrayList<>();

    /**
     * Injetor padrão do relatório.
     */
    public static DynamicFieldInjector reportInjector = new DynamicFieldInjector() {

        @Override
        public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
            // The record arrives as Object and is cast. This injector has no catch, so a wrong
            // type or a failing report lookup propagates to the caller.
            DynamicVO dynamicVO = (DynamicVO) dynamicObject;
            // Id -1 and the FINANCIAL origin tie this value to fieldReportInject. The list here is
            // narrowed to the reports for this record's NUFIN, while the field definition holds
            // the list built without a record.
            return DynamicFieldValue//
                    .builder(BigDecimal.ONE.negate(),//
                            OriginEnum.FINANCIAL,//
                            SkwFinancialReportHelper.listReports(SkwOriginEnum.FINANCIAL, BigDecimal.ONE, dynamicVO.asBigDecimal("NUFIN")))//
                    .setFixedName("RELATORIO")//
                    .build();
        }
    };

    /**
     * Injetor padrão do boleto.
     */
    public static DynamicFieldInjector billInjector = new DynamicFieldInjector() {

        @Override
        public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
            DynamicVO dynamicVO = (DynamicVO) dynamicObject;
            boolean allowBill = true;
            try {
                // Resolves the customization module from the financial configuration. The checks
                // below decide whether a module is configured at all.
                CustomHelper customHelper = new CustomHelper("PecConfiguracaoFinanceiro", "CODMODULOLIST", "CLASSNAMELIST");
                ModuloJava javaModule = customHelper.getModuloJava();
                // A missing module, module code or class name counts as not configured. The
                // CustomDefaultResponseException sends control to the built-in rules in the first
                // catch instead of the generic failure path.
                if (javaModule == null || javaModule.getCodModulo() == null || StringUtils.isEmpty(javaModule.getClassName())) {
                    throw new CustomDefaultResponseException();
                }
                // The partner id comes from the current authenticated session and goes into the
                // customization context. A failure here lands in the generic catch and yields
                // false.
                BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
                if (javaModule.getCodModulo() != null && StringUtils.isNotEmpty(javaModule.getClassName())) {
                    // The bill, PDF and XML injectors pass the same two keys, NUFIN and NUNOTA, so
                    // one module can answer all three questions.
                    Map<String, Object> customizationParams = new HashMap<String, Object>();
                    customizationParams.put("NUFIN", dynamicVO.asBigDecimal("NUFIN"));
                    customizationParams.put("NUNOTA", dynamicVO.asBigDecimal("NUNOTA"));
                    PecCustomRequest pecRequest = new PecCustomRequest(customizationParams);
                    PecCustomContext<PecAllowedGeneration> pecCtx = new PecCustomContext<PecAllowedGeneration>(pecRequest, null, partnerId, null);
                    // The module is built from its configured class name and module code. Here it
                    // is asked allowBill; the PDF and XML injectors ask allowInvoice and
                    // allowXmlInvoice of the same action type.
                    PecCustomNewFinancialAction action = new PecCustomNewFinancialAction(javaModule.getClassName(), javaModule.getCodModulo(),
                            EntityFacadeFactory.getDWFFacade());
                    PecCustomResponse<PecAllowedGeneration> resp = action.allowBill(pecCtx);
                    // A module answer replaces the default outright. An exception while reading
                    // it, such as a null value in the response, goes to the generic catch and
                    // gives false.
                    allowBill = resp.getValue().getAllowed();
                }
            } catch (CustomDefaultResponseException e) {
                // These built-in rules apply only when no module is configured. The record needs a
                // nature, a title type, and a bank account whose own invoice model link is set.
                Boolean natureExists = dynamicVO.asDymamicVO("Natureza") != null;
                Boolean titleTypeExists = dynamicVO.asBigDecimal("CODTIPTIT") != null;
                Boolean bankAccountExists = dynamicVO.asDymamicVO("ContaBancaria") != null;
                // The && short-circuit stops asDymamicVO from being called on a missing bank
                // account.
                Boolean invoiceModelExists = bankAccountExists && dynamicVO.asDymamicVO("ContaBancaria").asDymamicVO("ModeloNotaFiscal") != null;
                Boolean validLinks = natureExists && titleTypeExists && bankAccountExists && invoiceModelExists;
                // Beyond the links, RECDESP must equal 1; compareTo ignores scale, so 1.00 also
                // passes. PROVISAO must be "N" in any case, DHBAIXA must be empty, and NOSSONUM
                // must be neither empty nor one space. Example: all links set, RECDESP 1, PROVISAO
                // "n", no DHBAIXA and NOSSONUM "123" gives true; the same record with NOSSONUM " "
                // gives false.
                allowBill = validLinks && //
                        BigDecimal.ONE.compareTo(dynamicVO.asBigDecimal("RECDESP")) == 0 && //
                        "N".equalsIgnoreCase(dynamicVO.asString("PROVISAO")) && //
                        dynamicVO.asTimestamp("DHBAIXA") == null && //
                        (!StringUtils.isEmpty(dynamicVO.asString("NOSSONUM")) && //
                                !" ".equals(dynamicVO.asString("NOSSONUM")));
            } catch (Exception e) {
                // Any other failure is printed and reported as not allowed, so the row still gets
                // a BOLETO value instead of an exception.
                e.printStackTrace();
                allowBill = false;
            }
            // Id -2 and the name BOLETO tie this value to fieldBillInject.
            return DynamicFieldValue//
                    .builder(BigDecimal.valueOf(2).negate(), OriginEnum.FINANCIAL, allowBill)//
                    .setFixedName("BOLETO").build();
        }
    };

    /**
     * Injetor padrão da nota em pdf.
     */

    public static DynamicFieldInjector pdfNoteInjector = new DynamicFieldInjector() {

        @Override
        public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
            DynamicVO dynamicVO = (DynamicVO) dynamicObject;
            // The flag starts true; in the fallback path, only a failed or empty print generation
            // switches it off.
            boolean allowInvoice = true;

            try {
                CustomHelper customHelper = new CustomHelper("PecConfiguracaoFinanceiro", "CODMODULOLIST", "CLASSNAMELIST");
                ModuloJava javaModule = customHelper.getModuloJava();
                BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
                if (javaModule == null || javaModule.getCodModulo() == null || StringUtils.isEmpty(javaModule.getClassName())) {
                    throw new CustomDefaultResponseException();
                }
                if (javaModule.getCodModulo() != null && StringUtils.isNotEmpty(javaModule.getClassName())) {
                    Map<String, Object> customizationParams = new HashMap<String, Object>();
                    customizationParams.put("NUFIN", dynamicVO.asBigDecimal("NUFIN"));
                    customizationParams.put("NUNOTA", dynamicVO.asBigDecimal("NUNOTA"));
                    PecCustomRequest pecRequest = new PecCustomRequest(customizationParams);
                    PecCustomContext<PecAllowedGeneration> pecCtx = new PecCustomContext<PecAllowedGeneration>(pecRequest, null, partnerId, null);
                    PecCustomNewFinancialAction action = new PecCustomNewFinancialAction(javaModule.getClassName(), javaModule.getCodModulo(),
                            EntityFacadeFactory.getDWFFacade());
                    // This follows the same customization flow as the bill injector, asking
                    // allowInvoice instead.
                    PecCustomResponse<PecAllowedGeneration> resp = action.allowInvoice(pecCtx);
                    allowInvoice = resp.getValue().getAllowed();
                }
            } catch (CustomDefaultResponseException e) {
                // With no module, the PDF is allowed only if printing note NUNOTA actually
                // produces output. The helper is first initialized with the note, then validated,
                // then asked to generate, in that order; a validation failure throws and turns the
                // permission off.
                try {
                    ImpressaoNotaHelpper printNoteHelpper = new ImpressaoNotaHelpper();
                    ArrayList<JasperPrint> notesColl = new ArrayList<JasperPrint>();
                    BigDecimal nuNota = dynamicVO.asBigDecimal("NUNOTA");
                    printNoteHelpper.inicializaNota(nuNota);
                    printNoteHelpper.validacoesImpressaoNota();
                    // Each returned record carries its print under JASPERPRINT. The prints are
                    // collected only so they can be counted below.
                    Collection<DynamicVO> notasJP = printNoteHelpper.gerarJasperPrintAnexo(0);
                    for (DynamicVO notaJP : notasJP) {
                        JasperPrint jPrint = (JasperPrint) notaJP.getProperty("JASPERPRINT");
                        notesColl.add(jPrint);
                    }
                    // Only an empty collection sets false. A null JASPERPRINT entry is still added
                    // and counts toward a non-empty result.
                    if (notesColl == null || notesColl.isEmpty()) {
                        allowInvoice = false;
                    }
                } catch (Exception e1) {
                    // Any error while initializing, validating or generating the note is printed
                    // and treated as not allowed.
                    allowInvoice = false;
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                allowInvoice = false;
                e.printStackTrace();
            }
            // Id -3 and the name NOTAPDF match fieldPdfNoteInject.
            return DynamicFieldValue//
                    .builder(BigDecimal.valueOf(3).negate(), OriginEnum.FINANCIAL, allowInvoice)//
                    .setFixedName("NOTAPDF").build();
        }
    };

    /**
     * Injetor padrão do xml da nota.
     */
    public static DynamicFieldInjector xmlNoteInjector = new DynamicFieldInjector() {

        @Override
        public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
            DynamicVO dynamicVO = (DynamicVO) dynamicObject;
            // Unlike the bill and PDF flags, this one starts false, so the fallback grants the XML
            // only when stored XML is found.
            boolean alowXmlInvoice = false;
            try {
                EntityFacadeFactory.getDWFFacade();
                CustomHelper customHelper = new CustomHelper("PecConfiguracaoFinanceiro", "CODMODULOLIST", "CLASSNAMELIST");
                ModuloJava javaModule = customHelper.getModuloJava();
                if (javaModule == null || javaModule.getCodModulo() == null || StringUtils.isEmpty(javaModule.getClassName())) {
                    throw new CustomDefaultResponseException();
                }
                BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
                if (javaModule.getCodModulo() != null && StringUtils.isNotEmpty(javaModule.getClassName())) {
                    Map<String, Object> customizationParams = new HashMap<String, Object>();
                    customizationParams.put("NUFIN", dynamicVO.asBigDecimal("NUFIN"));
                    customizationParams.put("NUNOTA", dynamicVO.asBigDecimal("NUNOTA"));
                    PecCustomRequest pecRequest = new PecCustomRequest(customizationParams);
                    PecCustomContext<PecAllowedGeneration> pecCtx = new PecCustomContext<PecAllowedGeneration>(pecRequest, null, partnerId, null);
                    PecCustomNewFinancialAction action = new PecCustomNewFinancialAction(javaModule.getClassName(), javaModule.getCodModulo(),
                            EntityFacadeFactory.getDWFFacade());
                    // This follows the same customization flow, asking allowXmlInvoice.
                    PecCustomResponse<PecAllowedGeneration> resp = action.allowXmlInvoice(pecCtx);
                    alowXmlInvoice = resp.getValue().getAllowed();
                }
            } catch (CustomDefaultResponseException e) {
                // Without a NUNOTA there is nothing to look up, so the value stays false.
                if (dynamicVO.asBigDecimal("NUNOTA") != null) {
                    try {
                        // Looks up the stored electronic-invoice file row for the note, binding
                        // NUNOTA as a query parameter.
                        DynamicVO nfeVO = JapeFactory.dao("ArquivoNFe").findOne("this.NUNOTA = ?", new Object[]{dynamicVO.asBigDecimal("NUNOTA")});
                        if (nfeVO != null) {
                            // The XML is read as a char array. Null or zero length keeps false and
                            // any content sets true; the content itself is not checked.
                            char[] xmlChar = (char[]) nfeVO.getProperty("XML");
                            if (xmlChar != null && xmlChar.length > 0) {
                                alowXmlInvoice = true;
                            }
                        }
                    } catch (Exception ex) {
                        // A lookup failure is printed and reported as false.
                        alowXmlInvoice = false;
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                alowXmlInvoice = false;
                e.printStackTrace();
            }
            // Id -4 and the name NOTAXML match fieldXmlNoteInject.
            return DynamicFieldValue//
                    .builder(BigDecimal.valueOf(4).negate(), OriginEnum.FINANCIAL, alowXmlInvoice)//
                    .setFixedName("NOTAXML").build();
        }
    };

    /**
     * Injetor padrão do status.
     */
    public static DynamicFieldInjector statusInjector = new DynamicFieldInjector() {

        @Override
        public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
            DynamicVO dynamicVO = (DynamicVO) dynamicObject;
            try {
                // The value is the ordem of the status found for the primary key, which must be a
                // BigDecimal; the record itself is not read. Id -5 matches fieldStatusInject,
                // whose options come from listStatusKeyValue.
                return DynamicFieldValue //
                        .builder(BigDecimal.valueOf(5).negate(), OriginEnum.FINANCIAL, SkwFinancialStatusHelper.findFinancialStatus((BigDecimal) pk).getOrdem()) //
                        .setFixedName("STATUS")//
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure, including a ClassCastException for a non-BigDecimal key, the row
                // still gets a STATUS value under the same id, with null content.
                return DynamicFieldValue //
                        .builder(BigDecimal.valueOf(5).negate(), OriginEnum.FINANCIAL, null) //
                        .setFixedName("STATUS")//
                        .build();
            }
        }
    };

    /**
     * Injetor padrão da linha digitável.
     */
    public static DynamicFieldInjector serialNumberInjector = new DynamicFieldInjector() {

        @Override
        public DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter) {
            DynamicVO dynamicVO = (DynamicVO) dynamicObject;
            try {
                // Returns the stored LINHADIGITAVEL text as is. Its field definition is the only
                // one of the six with show set to false.
                return DynamicFieldValue //
                        .builder(BigDecimal.valueOf(6).negate(), OriginEnum.FINANCIAL, dynamicVO.asString("LINHADIGITAVEL")) //
                        .setFixedName("LINHADIGITAVEL")//
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the row keeps the id -6 and the name, with null content.
                return DynamicFieldValue //
                        .builder(BigDecimal.valueOf(6).negate(), OriginEnum.FINANCIAL, null) //
                        .setFixedName("LINHADIGITAVEL")//
                        .build();
            }
        }
    };

    /**
     * Campo dinâmico padrão do relatório.
     */
    public static DynamicFieldInject fieldReportInject = DynamicFieldInject //
            .builder()//
            .setDynamicField(DynamicField//
                    .builder(OriginEnum.FINANCIAL, BigDecimal.ONE.negate())//
                    .setDescription("Relatórios")//
                    .setFixedName("RELATORIO")//
                    .setType(FieldPresentationTypeEnum.STRING)//
                    .setName("RELATORIO")//
                    .setShow(true)//
                    .setPK(false)//
                    .setOptions(SkwFinancialReportHelper.listReports(SkwOriginEnum.FINANCIAL, BigDecimal.ONE))//
                    .build()//
            )//
            .setDynamicFieldInjector(reportInjector)//
            .build();

    /**
     * Campo dinâmico padrão do boleto.
     */
    public static DynamicFieldInject fieldBillInject = DynamicFieldInject //
            .builder()//
            .setDynamicField(DynamicField//
                    .builder(OriginEnum.FINANCIAL, BigDecimal.valueOf(2).negate())//
                    .setDescription("Boleto")//
                    .setFixedName("BOLETO")//
                    .setType(FieldPresentationTypeEnum.STRING)//
                    .setName("BOLETO")//
                    .setShow(true)//
                    .setPK(false)//
                    .build()//
            )//
            .setDynamicFieldInjector(billInjector)//
            .build();

    /**
     * Campo dinâmico padrão da nota em pdf.
     */
    public static DynamicFieldInject fieldPdfNoteInject = DynamicFieldInject //
            .builder()//
            .setDynamicField(DynamicField//
                    .builder(OriginEnum.FINANCIAL, BigDecimal.valueOf(3).negate())//
                    .setDescription("NotaPDF")//
                    .setFixedName("NOTAPDF")//
                    .setType(FieldPresentationTypeEnum.STRING)//
                    .setName("NOTAPDF")//
                    .setShow(true)//
                    .setPK(false)//
                    .build()//
            )//
            .setDynamicFieldInjector(pdfNoteInjector)//
            .build();

    /**
     * Campo dinâmico padrão da nota em xml.
     */
    public static DynamicFieldInject fieldXmlNoteInject = DynamicFieldInject //
            .builder()//
            .setDynamicField(DynamicField//
                    .builder(OriginEnum.FINANCIAL, BigDecimal.valueOf(4).negate())//
                    .setDescription("NotaXML")//
                    .setFixedName("NOTAXML")//
                    .setType(FieldPresentationTypeEnum.STRING)//
                    .setName("NOTAXML")//
                    .setShow(true)//
                    .setPK(false)//
                    .build()//
            )//
            .setDynamicFieldInjector(xmlNoteInjector)//
            .build();

    /**
     * Campo dinâmico padrão do status.
     */
    public static DynamicFieldInject fieldStatusInject = DynamicFieldInject //
            .builder()//
            .setDynamicField(DynamicField//
                    .builder(OriginEnum.FINANCIAL, BigDecimal.valueOf(5).negate())//
                    .setDescription("Status")//
                    .setFixedName("STATUS")//
                    .setType(FieldPresentationTypeEnum.STRING)//
                    .setName("STATUS")//
                    .setShow(true)//
                    .setPK(false)//
                    .setOptions(SkwFinancialStatusHelper.listStatusKeyValue())//
                    .build()//
            )//
            .setDynamicFieldInjector(statusInjector)//
            .build();

    /**
     * Campo dinâmico padrão da linha digitável.
     */
    public static DynamicFieldInject fieldSerialNumberInject = DynamicFieldInject //
            .builder()//
            .setDynamicField(DynamicField//
                    .builder(OriginEnum.FINANCIAL, BigDecimal.valueOf(6).negate())//
                    .setDescription("Linha digitável")//
                    .setFixedName("LINHADIGITAVEL")//
                    .setType(FieldPresentationTypeEnum.STRING)//
                    .setName("LINHADIGITAVEL")//
                    .setShow(false)//
                    .setPK(false)//
                    .build()//
            )//
            .setDynamicFieldInjector(serialNumberInjector)//
            .build();

    /**
     * Rebuilds the report and status definitions, so their option lists are queried again at each
     * call rather than only once at class load. It then replaces the static injectors list with a
     * new one holding all six fields in id order, -1 to -6. The other four fields are the same
     * static objects on every call, and callers holding the previous list keep its old contents.
     */
    public List<DynamicFieldInject> init() {

        // This definition duplicates the static initializer; the two must stay in step when the
        // report field changes.
        FinancialFieldsInjector.fieldReportInject = DynamicFieldInject //
                .builder()//
                .setDynamicField(DynamicField//
                        .builder(OriginEnum.FINANCIAL, BigDecimal.ONE.negate())//
                        .setDescription("Relatórios")//
                        .setFixedName("RELATORIO")//
                        .setType(FieldPresentationTypeEnum.STRING)//
                        .setName("RELATORIO")//
                        .setShow(true)//
                        .setPK(false)//
                        .setOptions(SkwFinancialReportHelper.listReports(SkwOriginEnum.FINANCIAL, BigDecimal.ONE))//
                        .build()//
                )//
                .setDynamicFieldInjector(reportInjector)//
                .build();

        // The status options are reloaded from listStatusKeyValue, with the same id -5 that
        // statusInjector uses for its values.
        FinancialFieldsInjector.fieldStatusInject = DynamicFieldInject //
                .builder()//
                .setDynamicField(DynamicField//
                        .builder(OriginEnum.FINANCIAL, BigDecimal.valueOf(5).negate())//
                        .setDescription("Status")//
                        .setFixedName("STATUS")//
                        .setType(FieldPresentationTypeEnum.STRING)//
                        .setName("STATUS")//
                        .setShow(true)//
                        .setPK(false)//
                        .setOptions(SkwFinancialStatusHelper.listStatusKeyValue())//
                        .build()//
                )//
                .setDynamicFieldInjector(statusInjector)//
                .build();
        // A fresh list rather than clearing the old one, so repeated init calls never accumulate
        // duplicates.
        injectors = new ArrayList<>();

        injectors.add(fieldReportInject);
        injectors.add(fieldBillInject);
        injectors.add(fieldPdfNoteInject);
        injectors.add(fieldXmlNoteInject);
        injectors.add(fieldStatusInject);
        injectors.add(fieldSerialNumberInject);

        return injectors;
    }

    /**
     * Returns the six definitions without their injectors, in the same order as init. If init has
     * not run, the report and status options are those built at class load.
     */
    public List<DynamicField> allDynamicField() {
        List<DynamicField> allDynamicFields = new ArrayList<DynamicField>();

        allDynamicFields.add(fieldReportInject.getDynamicField());
        allDynamicFields.add(fieldBillInject.getDynamicField());
        allDynamicFields.add(fieldPdfNoteInject.getDynamicField());
        allDynamicFields.add(fieldXmlNoteInject.getDynamicField());
        allDynamicFields.add(fieldStatusInject.getDynamicField());
        allDynamicFields.add(fieldSerialNumberInject.getDynamicField());

        return allDynamicFields;
    }
}
