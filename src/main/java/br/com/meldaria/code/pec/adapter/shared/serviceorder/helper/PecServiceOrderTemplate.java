/*
 * Reads service-order templates and their form-field definitions through Jape DAOs and turns each
 * row into a template or form DTO. Every public lookup opens its own Jape session and closes it in
 * a finally block, so callers need no session of their own. Failures are printed, logged and then
 * swallowed: single lookups return null and list lookups return whatever was collected so far. The
 * combined field listings call the header query first and then the items query, so header fields
 * always come before item fields. Field queries can be limited to fields flagged with APRESLANC,
 * and optionally also REQUIRED.
 */
package br.com.meldaria.code.pec.adapter.shared.serviceorder.helper;

import br.com.meldaria.code.pec.adapter.shared.serviceorder.model.ServiceOrderFullTemplate;
import br.com.meldaria.code.pec.adapter.skw.serviceorder.model.SkwServiceOrderForm;
import br.com.meldaria.code.pec.adapter.skw.serviceorder.model.SkwServiceOrderTemplate;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

public class PecServiceOrderTemplate {
    /**
     * Shared logger for every method's catch block, which passes it the exception message, the
     * stack trace, the method label and a Portuguese description.
     */
    private static final LogUtils LOGGER = new LogUtils(PecServiceOrderTemplate.class);

    /**
     * Returns the active template whose CODCFG equals id, with its steps already built, or null
     * when no active row matches or any exception occurs.
     */
    public static ServiceOrderFullTemplate findTemplateById(BigDecimal id) {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            final JapeWrapper templateDAO = JapeFactory.dao("PecModeloOrdemServico");
            final DynamicVO templateVO = templateDAO.findOne("ATIVO = 'S' AND CODCFG = ?", id);
            // This early return still runs the finally block, so the session is closed on the
            // not-found path as well.
            if (templateVO == null) {
                return null;
            }
            ServiceOrderFullTemplate serviceOrderTemplateFull = new ServiceOrderFullTemplate();
            serviceOrderTemplateFull.fromDynamicVO(templateVO);
            // buildSteps is called only after fromDynamicVO has filled the object, so the steps
            // are built from the loaded row.
            serviceOrderTemplateFull.buildSteps();
            return serviceOrderTemplateFull;
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "findTemplateById", "Erro ao buscar modelo de ordem de serviço");
        } finally {
            JapeSession.close(hnd);
        }
        // Only reached after an exception, since both successful paths return inside the try.
        return null;
    }

    /**
     * Lists every active template, ignoring CODCFG, as SkwServiceOrderTemplate objects whose steps
     * are built one by one.
     */
    public static ArrayList<SkwServiceOrderTemplate> listAllTemplates() {
        final ArrayList<SkwServiceOrderTemplate> allTemplates = new ArrayList<SkwServiceOrderTemplate>();
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            final JapeWrapper templateDAO = JapeFactory.dao("PecModeloOrdemServico");
            final Collection<DynamicVO> templatesVOs = templateDAO.find("ATIVO = 'S'");
            for (DynamicVO templateVO : templatesVOs) {
                SkwServiceOrderTemplate serviceOrderTemplateDTO = new SkwServiceOrderTemplate();
                serviceOrderTemplateDTO.fromDynamicVO(templateVO);
                serviceOrderTemplateDTO.buildSteps();
                // Templates are added as they are built, so an exception part way through returns
                // the ones converted before it, not an empty list.
                allTemplates.add(serviceOrderTemplateDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "listAllTemplates", "Erro ao listar modelos de ordem de serviço");
        } finally {
            JapeSession.close(hnd);
        }
        return allTemplates;
    }

    /**
     * Combines the header fields and the item fields that have APRESLANC = 'S', in that order.
     * Each half runs in its own session and swallows its own errors, so a failure in one half
     * leaves only the other half's fields in the result.
     */
    public static ArrayList<SkwServiceOrderForm> listFormFields(BigDecimal id) {
        ArrayList<SkwServiceOrderForm> listFormFields = new ArrayList<SkwServiceOrderForm>();
        listFormFields.addAll(listFormFieldsHead(id));
        listFormFields.addAll(listFormFieldsItems(id));
        return listFormFields;
    }

    /**
     * Same order and failure behaviour as listFormFields, but a field must have both APRESLANC =
     * 'S' and REQUIRED = 'S'.
     */
    public static ArrayList<SkwServiceOrderForm> listRequiredFormFields(BigDecimal id) {
        ArrayList<SkwServiceOrderForm> listFormFields = new ArrayList<SkwServiceOrderForm>();
        listFormFields.addAll(listRequiredFormFieldsHead(id));
        listFormFields.addAll(listRequiredFormFieldsItems(id));
        return listFormFields;
    }

    /**
     * Finds one field definition by template id (CODCFG) and field number (NUCAMPO) in the
     * PecOrdemServicoFormulario entity, unlike the list methods, which read the header and item
     * entities. It returns null when nothing matches or when an exception occurs.
     */
    public static SkwServiceOrderForm findFormField(BigDecimal id, BigDecimal idField) {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            final JapeWrapper formFieldsDAO = JapeFactory.dao("PecOrdemServicoFormulario");
            final DynamicVO formFieldVO = formFieldsDAO.findOne("CODCFG = ? AND NUCAMPO = ?", id, idField);
            if (formFieldVO == null) {
                return null;
            }
            SkwServiceOrderForm fieldDTO = new SkwServiceOrderForm();
            fieldDTO.fromDynamicVO(formFieldVO);
            return fieldDTO;
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "findFormField", "Erro ao buscar campo do formulário de ordem de serviço");
        } finally {
            JapeSession.close(hnd);
        }
        return null;
    }

    /**
     * Public variant that passes onlyShow = false, so header fields are returned whatever their
     * APRESLANC flag.
     */
    public static ArrayList<SkwServiceOrderForm> listAllFormFieldsHead(BigDecimal id) {
        return listFormFieldsHead(id, false);
    }

    /**
     * Public variant that passes onlyShow = false, so item fields are returned whatever their
     * APRESLANC flag.
     */
    public static ArrayList<SkwServiceOrderForm> listAllFormFieldsItems(BigDecimal id) {
        return listFormFieldsItems(id, false);
    }

    /**
     * Private shortcut that passes onlyShow = true; listFormFields relies on it.
     */
    private static ArrayList<SkwServiceOrderForm> listFormFieldsHead(BigDecimal id) {
        return listFormFieldsHead(id, true);
    }

    private static ArrayList<SkwServiceOrderForm> listFormFieldsItems(BigDecimal id) {
        return listFormFieldsItems(id, true);
    }

    /**
     * onlyShow picks the filter. With true, only rows with APRESLANC = 'S' for the template are
     * returned; with false, every row for the template is returned. The result is empty, not null,
     * when nothing matches or the query fails.
     */
    private static ArrayList<SkwServiceOrderForm> listFormFieldsHead(BigDecimal id, boolean onlyShow) {
        final ArrayList<SkwServiceOrderForm> listFormFields = new ArrayList<SkwServiceOrderForm>();
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            final JapeWrapper formFieldsDAO = JapeFactory.dao("PecCabecalhoOrdemServico");
            final Collection<DynamicVO> formFieldsVOs = formFieldsDAO.find(onlyShow ? "APRESLANC = 'S' AND CODCFG = ?" : "CODCFG = ?", id);
            for (DynamicVO fieldVO : formFieldsVOs) {
                SkwServiceOrderForm fieldDTO = new SkwServiceOrderForm();
                fieldDTO.fromDynamicVO(fieldVO);
                listFormFields.add(fieldDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "listFormFieldsHead", "Erro ao listar campos cabeçalho do formulário de ordem de serviço");
        } finally {
            JapeSession.close(hnd);
        }
        return listFormFields;
    }

    /**
     * Mirrors the header version against PecItensOrdemServico, with the same onlyShow filter and
     * the same empty-list result on failure.
     */
    private static ArrayList<SkwServiceOrderForm> listFormFieldsItems(BigDecimal id, boolean onlyShow) {
        final ArrayList<SkwServiceOrderForm> listFormFields = new ArrayList<SkwServiceOrderForm>();
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            final JapeWrapper formFieldsDAO = JapeFactory.dao("PecItensOrdemServico");
            final Collection<DynamicVO> formFieldsVOs = formFieldsDAO.find(onlyShow ? "APRESLANC = 'S' AND CODCFG = ?" : "CODCFG = ?", id);
            for (DynamicVO fieldVO : formFieldsVOs) {
                SkwServiceOrderForm fieldDTO = new SkwServiceOrderForm();
                fieldDTO.fromDynamicVO(fieldVO);
                listFormFields.add(fieldDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "listFormFieldsItems", "Erro ao listar campos itens do formulário de ordem de serviço");
        } finally {
            JapeSession.close(hnd);
        }
        return listFormFields;
    }

    /**
     * Header fields that are both shown (APRESLANC) and required (REQUIRED) for the template;
     * listRequiredFormFields feeds it.
     */
    private static ArrayList<SkwServiceOrderForm> listRequiredFormFieldsHead(BigDecimal id) {
        final ArrayList<SkwServiceOrderForm> listFormFields = new ArrayList<SkwServiceOrderForm>();
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            final JapeWrapper formFieldsDAO = JapeFactory.dao("PecCabecalhoOrdemServico");
            final Collection<DynamicVO> formFieldsVOs = formFieldsDAO.find("APRESLANC = 'S' AND REQUIRED = 'S' AND CODCFG = ?", id);
            for (DynamicVO fieldVO : formFieldsVOs) {
                SkwServiceOrderForm fieldDTO = new SkwServiceOrderForm();
                fieldDTO.fromDynamicVO(fieldVO);
                listFormFields.add(fieldDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "listFormFieldsHead", "Erro ao listar campos cabeçalho do formulário de ordem de serviço");
        } finally {
            JapeSession.close(hnd);
        }
        return listFormFields;
    }

    /**
     * Item-side counterpart of listRequiredFormFieldsHead, with the same two flags and the same
     * empty-list result on failure.
     */
    private static ArrayList<SkwServiceOrderForm> listRequiredFormFieldsItems(BigDecimal id) {
        final ArrayList<SkwServiceOrderForm> listFormFields = new ArrayList<SkwServiceOrderForm>();
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            final JapeWrapper formFieldsDAO = JapeFactory.dao("PecItensOrdemServico");
            final Collection<DynamicVO> formFieldsVOs = formFieldsDAO.find("APRESLANC = 'S' AND REQUIRED = 'S' AND CODCFG = ?", id);
            for (DynamicVO fieldVO : formFieldsVOs) {
                SkwServiceOrderForm fieldDTO = new SkwServiceOrderForm();
                fieldDTO.fromDynamicVO(fieldVO);
                listFormFields.add(fieldDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "listFormFieldsItems", "Erro ao listar campos itens do formulário de ordem de serviço");
        } finally {
            JapeSession.close(hnd);
        }
        return listFormFields;
    }
}
