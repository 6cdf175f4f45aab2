/*
 * Loads the service-order seed and calls PECTemplateSP.get with a template ID and an ORIGEM name.
 * The test checks the fields returned for origin SERVICE_ORDER_SERIES and the refusal when the
 * name is not an enum constant.
 */
package br.com.meldaria.code.pec;

import static br.com.meldaria.code.pec.PecTest.error;
import static br.com.meldaria.code.pec.PecTest.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

/** The template of a screen: its configured fields, for an origin named in the call. */
class TemplateTest {

    @Test
    void templateOfTheConfiguredFields() throws Exception {
        PecTest.database("serviceorders.sql");
        JsonObject template = ok("PECTemplateSP.get", "{\"ID\": 1, \"ORIGEM\": \"SERVICE_ORDER_SERIES\"}");
        JsonArray fields = template.getAsJsonArray("fields");
        assertEquals(2, fields.size());
        assertEquals("CODBEM", fields.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Descrição", fields.get(1).getAsJsonObject().get("description").getAsString());
        // The message is the standard Enum.valueOf text naming OriginEnum, so ORIGEM must match a
        // constant exactly.
        assertEquals("No enum constant io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum.SERIES", error("PECTemplateSP.get", "{\"ID\": 1, \"ORIGEM\": \"SERIES\"}"));
    }
}
