/*
 * Reads dashboard records through the Jape data layer and turns them into domain objects for the
 * dashboard use cases. Each method opens a Jape session, and all but the entity lookup also open a
 * JDBC session. Both are closed in finally blocks, so a failed lookup still releases them. Listing
 * and configuration read the PecDashboard row and its gadget number NUGDG, which the gadget helper
 * turns into a gadget or its XML configuration. Resolving a level passes data through four steps:
 * the gadget XML, a request element the parameter helper builds from prompt and context values,
 * the platform's GadgetResolver, and the helper that maps the resolved XML back to a
 * ResolvedGadget.
 */
package br.com.meldaria.code.pec.adapter.skw.dashboard;

import br.com.meldaria.code.pec.adapter.skw.dashboard.helper.SkwDashboardGadgetHelper;
import br.com.meldaria.code.pec.adapter.skw.dashboard.helper.SkwDashboardParameterHelper;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.facades.DynaGadgetBuilderSPBean;
import br.com.meldaria.modelcore.facades.GadgetResolver;
import br.com.meldaria.modelcore.metadata.DataDictionaryUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.ws.ServiceContext;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.dashboard.Dashboard;
import io.codetec.pec.domain.entity.dashboard.DashboardRequest;
import io.codetec.pec.domain.entity.dashboard.Gadget;
import io.codetec.pec.domain.entity.dashboard.ResolvedGadget;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.usecase.dashboard.port.DashboardRepository;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.SessionContext;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Implements the DashboardRepository port, so its callers receive only domain types and never Jape
 * value objects.
 */
public class SkwDashboardRepositoryImpl extends DashboardRepository {

    private final static Logger LOGGER = new LogUtils(SkwDashboardRepositoryImpl.class).getLogger();

    @Override
    public ArrayList<Dashboard> menuList() throws Exception {
        ArrayList<Dashboard> dashboards = new ArrayList<>();
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;
        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            jdbc.openSession();

            JapeWrapper dashboardDAO = JapeFactory.dao("PecDashboard");
            // Only rows whose ATIVO flag is 'S' are listed, in the order the DAO returns them; no
            // matching rows yields an empty list, not null.
            Collection<DynamicVO> dashboardVOs = dashboardDAO.find("ATIVO = 'S'");
            for(DynamicVO dashboardVO : dashboardVOs) {
                Integer codDsb = dashboardVO.asBigDecimal("CODDSB").intValue();
                String title = dashboardVO.asString("TITULO");

                dashboards.add(Dashboard.builder(codDsb).title(title).build());
            }
        } finally {
            // The JDBC session is closed before the Jape session that was opened first, reversing
            // the opening order.
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
        return dashboards;
    }

    @Override
    public Dashboard getConfig(Integer intCodDsb) throws Exception {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;
        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            jdbc.openSession();

            BigDecimal codDsb = new BigDecimal(intCodDsb);
            JapeWrapper dashboardDAO = JapeFactory.dao("PecDashboard");
            // The code is widened to BigDecimal for the primary key lookup; the gadget number read
            // from the row decides which gadget configuration is loaded.
            DynamicVO dashboardVO = dashboardDAO.findByPK(codDsb);
            String title = dashboardVO.asString("TITULO");
            BigDecimal nuGdg = dashboardVO.asBigDecimal("NUGDG");

            Gadget gadget = SkwDashboardGadgetHelper.getGadget(codDsb, nuGdg);
            // The return sits inside try, so the finally block still closes both sessions after
            // the Dashboard is built.
            return Dashboard.builder(intCodDsb).title(title).gadget(gadget).build();
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
    }

    @Override
    public ArrayList<KeyValue> getEntityParamValues(Integer codDsb, String entity, String fieldName) throws Exception {
        ArrayList<KeyValue> values = new ArrayList<>();
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            // Only an entity parameter of the dashboard's gadget (metadata "entity::<entity>@<field>") has values.
            BigDecimal nuGdg = JapeFactory.dao("PecDashboard").findByPK(new BigDecimal(codDsb)).asBigDecimal("NUGDG");
            // The two-argument metadata call hides context-bound parameters, so a parameter whose
            // value comes from the logged-in session gets an empty list here even when it names
            // this entity and field.
            if (SkwDashboardParameterHelper.getPromptParametersMetadata(new BigDecimal(codDsb), nuGdg).stream()
                    .noneMatch(parameter -> entity.equals(parameter.getEntity()) && fieldName.equals(parameter.getFieldName()))) {
                return values;
            }
            // The field's value is the key and the dictionary's presentation field the description, as in the template's options.
            DataDictionaryUtils.InstanceInformationMetadata im = DataDictionaryUtils.getInstanceMetadata(entity, "PT_BR", null, BigDecimal.ZERO);
            // The criterion " 1 = 1 " matches every row, so each record of the entity becomes one
            // option.
            for (DynamicVO entityVO : JapeFactory.dao(entity).find(" 1 = 1 ")) {
                values.add(KeyValue.builder(entityVO.getProperty(fieldName),
                        StringUtils.getEmptyAsNull(im.presentationField) == null ? "" : entityVO.getProperty(im.presentationField)).build());
            }
        } finally {
            JapeSession.close(hnd);
        }
        return values;
    }

    @Override
    public ResolvedGadget resolveLevel(DashboardRequest request) throws Exception {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;
        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            jdbc.openSession();
            BigDecimal codDsb = new BigDecimal(request.getCodDsb());
            JapeWrapper dashboardDAO = JapeFactory.dao("PecDashboard");
            DynamicVO dashboardVO = dashboardDAO.findByPK(codDsb);
            BigDecimal nuGdg = dashboardVO.asBigDecimal("NUGDG");
            String title = dashboardVO.asString("TITULO");
            String levelId = request.getLevelId();

            // The gadget XML and the data source below both come from the same NUGDG read from the
            // dashboard row.
            Element gadgetElement = SkwDashboardGadgetHelper.getConfigElement(nuGdg);

            DynaGadgetBuilderSPBean dynaGadgetBuilderSP = new DynaGadgetBuilderSPBean();
            // The session context, and below it the service context, are read from Jape session
            // properties under fixed keys, so a caller must store them there before invoking this
            // method.
            SessionContext sessionContext = (SessionContext) JapeSession.getProperty("code.pec.dashboard.resolve-level.session-context");
            dynaGadgetBuilderSP.setSessionContext(sessionContext);

            // setAccessible allows the reflective call even when getSpecificDatasource is not
            // public; it receives the open JDBC wrapper and the gadget number.
            Method m = DynaGadgetBuilderSPBean.class.getDeclaredMethod("getSpecificDatasource", JdbcWrapper.class, BigDecimal.class);
            m.setAccessible(true);
            String specificDatasource = (String) m.invoke(dynaGadgetBuilderSP, jdbc, nuGdg);

            // The resolver is handed the JDBC wrapper opened above together with the data source
            // found for this gadget.
            GadgetResolver resolver = new GadgetResolver(gadgetElement, jdbc, title, specificDatasource, true);

            // The request element carries the level id and path plus the client's prompt values
            // merged with the context values of the logged-in session.
            Element reqElement = SkwDashboardParameterHelper.buildRequestResolverElement(codDsb, nuGdg, levelId, request.getLevelPath(), request.getPromptParameters());
            ServiceContext serviceContext = (ServiceContext) JapeSession.getProperty("code.pec.dashboard.resolve-level.service-context");
            Element resolvedElement = resolver.resolve(reqElement, levelId, specificDatasource, serviceContext);

            ResolvedGadget resolvedGadget = SkwDashboardGadgetHelper.getResolvedGadget(resolvedElement);
            return resolvedGadget;
        } catch (Exception e) {
            MGEModelException.throwMe(e);
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
        // Java requires this throw because the catch block neither returns nor throws as far as
        // the compiler can tell; it is reached only if throwMe returns normally.
        throw new MGEModelException("N\u00e3o foi poss\u00edvel resolver o dashboard!");
    }
}
