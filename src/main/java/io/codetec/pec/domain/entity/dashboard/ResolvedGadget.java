/*
 * Result of resolving one gadget level: the level id plus a name-to-value content map, created
 * through builder(levelId).
 */
package io.codetec.pec.domain.entity.dashboard;

import java.util.Map;

import lombok.Builder;

@Builder(builderMethodName = "")
public class ResolvedGadget {
    private String levelId;
    private Map<String, Object> content;

    public static ResolvedGadgetBuilder builder(String levelId) {
        return new ResolvedGadgetBuilder().levelId(levelId);
    }
}
