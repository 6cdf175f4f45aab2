/*
 * Answers field-metadata lookups. It reads field_name and entity from the request, asks
 * DataDictionaryUtils for that field's metadata, and returns the field's description along with
 * the entity its search points to. The session is opened and closed around the lookup, and
 * exceptions become an error response.
 */
package br.com.meldaria.code.pec.services;

import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.metadata.DataDictionaryUtils;
import br.com.meldaria.modelcore.metadata.FieldMetadata;
import br.com.meldaria.modelcore.util.BaseSPBean;
import br.com.meldaria.ws.ServiceContext;

import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

public class PECMetadataSPBean extends BaseSPBean implements SessionBean {

	private static final long serialVersionUID = 1L;
	protected SessionContext context;
	private static final Logger LOGGER = new LogUtils(PECMetadataSPBean.class).getLogger();

	public void getFieldMetadata(ServiceContext ctx) throws MGEModelException {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			LogUtils.buildLogInfo(LOGGER, "", "getFieldMetadata", true);

			// Neither value is checked for null before the dictionary lookup.
			String fieldName = JsonUtils.getString(ctx.getJsonRequestBody(), "field_name");
			String entityName = JsonUtils.getString(ctx.getJsonRequestBody(), "entity");

			FieldMetadata fieldMetadata = DataDictionaryUtils.getFieldMetadata(entityName, fieldName);

			// When no metadata is found, the method sets no response at all and still writes the
			// end log entry.
			if (fieldMetadata != null) {
				// foreign_entity is an empty string when the field has no search metadata.
				// Otherwise it is the target entity name of that search.
				JsonObject response = ResponseUtils.buildReponse("foreign_entity",
						fieldMetadata.getSearchMetadata() == null ? ""
						: fieldMetadata.getSearchMetadata().getTargetEntity());
				response.addProperty("field_description", fieldMetadata.getDescription());
				ctx.setJsonResponse(response);

			}
			LogUtils.buildLogInfo(LOGGER, "", "getFieldMetadata", false);
		} catch (Exception e) {
			ResponseUtils.buildReponseError(LOGGER, "getFieldMetadata", ctx, e);
		} finally {
			JapeSession.close(hnd);
		}
	}
}
