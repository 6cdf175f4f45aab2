/*
 * Reads the new-order form fields configured under CODCFG 1 with origin NOVO_PEDIDO and turns them
 * into required filters. For a single field it also lists selectable options from the field's
 * foreign entity. The option query substitutes the current user, partner and contact ids into the
 * field's stored conditions, and builds keys and labels from the entity's data-dictionary
 * metadata. The remaining helpers pull an integer-typed value by name out of submitted search
 * fields or key-value pairs. Failures are printed and yield a partial list, an empty list or null
 * instead of an exception.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder;

import br.com.meldaria.code.pec.adapter.skw.neworder.products.model.SkwRequiredFilter;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.metadata.DataDictionaryUtils;
import br.com.meldaria.modelcore.util.CRUDUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.neworder.products.RequiredFilter;
import io.codetec.pec.domain.entity.search.SearchField;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PecRequiredFilters {

    /**
     * On an exception the filters converted before it are still returned.
     */
    public static ArrayList<RequiredFilter> list() {
        ArrayList<RequiredFilter> filters = new ArrayList<RequiredFilter>();
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

            FinderWrapper finderFilters = new FinderWrapper("PecCamposFormularioPedido", "CODCFG = 1 AND ORIGEM = 'NOVO_PEDIDO' ");

            Collection<DynamicVO> filtersVOs = dwfFacade.findByDynamicFinderAsVO(finderFilters);

            for (DynamicVO filterVO : filtersVOs) {
                SkwRequiredFilter skwRequiredFilter = new SkwRequiredFilter();
                skwRequiredFilter.fromDynamicVO(filterVO);
                filters.add(skwRequiredFilter.toRequeridFilter());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }

        return filters;
    }

    /**
     * Returns null when the lookup or conversion throws.
     */
    public static SkwRequiredFilter findRequiredFilterById(BigDecimal idField) {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbcWrapper = null;

        try {

            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbcWrapper = dwfFacade.getJdbcWrapper();
            jdbcWrapper.openSession();

            DynamicVO filterVO = JapeFactory.dao("PecCamposFormularioPedido").findOne("CODCFG = 1 AND ORIGEM = 'NOVO_PEDIDO' AND NUCAMPO = ?", new Object[]{idField});

            SkwRequiredFilter skwRequiredFilter = new SkwRequiredFilter();
            skwRequiredFilter.fromDynamicVO(filterVO);

            return skwRequiredFilter;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JdbcWrapper.closeSession(jdbcWrapper);
            JapeSession.close(hnd);
        }

        return null;
    }

    /**
     * The field's entity name drives both the metadata and the query, and each matching row
     * becomes one option. On failure the options gathered so far are returned.
     */
    public static ArrayList<KeyValue> buildOptions(BigDecimal idField) {

        ArrayList<KeyValue> options = new ArrayList<KeyValue>();
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbcWrapper = null;

        try {

            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbcWrapper = dwfFacade.getJdbcWrapper();
            jdbcWrapper.openSession();

            // Opens its own session and closes it before returning; a null result here throws
            // below and ends with the empty or partial list.
            SkwRequiredFilter skwRequiredFilter = PecRequiredFilters.findRequiredFilterById(idField);

            CRUDUtils.Criteria criteria = buildCriteria(skwRequiredFilter);

            DataDictionaryUtils.InstanceInformationMetadata im = DataDictionaryUtils.getInstanceMetadata(skwRequiredFilter.getForeignEntity(), "PT_BR", null, BigDecimal.ZERO);

            Collection<DynamicVO> optionsVOs = JapeFactory.dao(skwRequiredFilter.getForeignEntity()).find(criteria.getExpression());

            for (DynamicVO optionVO : optionsVOs) {
                options.add(buildOption(im, optionVO));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JdbcWrapper.closeSession(jdbcWrapper);
            JapeSession.close(hnd);
        }

        return options;

    }

    private static CRUDUtils.Criteria buildCriteria(SkwRequiredFilter skwRequiredFilter) {
        // Without stored conditions every row of the foreign entity matches.
        String filtro = skwRequiredFilter.getForeignEntityCoditions() != null ? skwRequiredFilter.getForeignEntityCoditions() : " 1 = 1 ";
        // Placeholders become the current user's integer ids. For example, "CODPARC = ${CODPARC}"
        // with partner 42 becomes "CODPARC = 42".
        filtro = filtro.replace("${CODUSU}", String.valueOf(PecAuth.getCurrent().getIdUser().intValue()));
        filtro = filtro.replace("${CODPARC}", String.valueOf(PecAuth.getCurrent().getIdPartner().intValue()));
        filtro = filtro.replace("${CODCTT}", String.valueOf(PecAuth.getCurrent().getIdContact().intValue()));

        CRUDUtils.Criteria criteria = new CRUDUtils.Criteria();
        criteria.appendExpression(filtro);
        return criteria;
    }

    private static KeyValue buildOption(DataDictionaryUtils.InstanceInformationMetadata im, DynamicVO optionVO) {
        StringBuilder key = new StringBuilder();

        // The key joins the primary key values in metadata order with "-". For example, key
        // columns with values 1 and 25 give "1-25".
        for (String pk : im.pk) {
            if (key.length() > 0) {
                key.append("-");
            }

            key.append((Object) optionVO.getProperty(pk));
        }
        // The label is "" when the metadata has no presentation field, whether null or empty.
        // Otherwise it is that column's value.
        KeyValue.KeyValueBuilder keyValueBuilder = KeyValue.builder(key.toString(), StringUtils.getEmptyAsNull(im.presentationField) == null ? "" : optionVO.getProperty(im.presentationField));

        return keyValueBuilder.build();

    }

    /**
     * Returns the first field whose name matches and whose value is non-null, converted by the
     * integer field type. Returns null if none matches.
     */
    public static BigDecimal getValueAsBigDecimal(String name, List<SearchField> params) {

        for (SearchField field : params) {
            if (name.equals(field.getName()) && field.getValue() != null) {
                return (BigDecimal) BancoUtils.buildValueByType(field.getValue(), TipoCampoEnum.INTEIRO.getSigla());
            }
        }
        return null;
    }

    /**
     * Same as getValueAsBigDecimal, but matches on the string form of each pair's key.
     */
    public static BigDecimal getValueAsBigDecimal2(String name, List<KeyValue> params) {

        for (KeyValue field : params) {
            if (name.equals(field.getKey().toString()) && field.getValue() != null) {
                return (BigDecimal) BancoUtils.buildValueByType(field.getValue(), TipoCampoEnum.INTEIRO.getSigla());
            }
        }
        return null;
    }

}
