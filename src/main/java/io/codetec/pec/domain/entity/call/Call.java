/*
 * Represents a support call with its owning user, partner and contact ids, its texts, dates,
 * status and category id; it is created through builder(callId) or either constructor and read
 * through getters.
 */
package io.codetec.pec.domain.entity.call;

import io.codetec.pec.domain.entity.call.enums.CallStatusEnum;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A support call opened by a partner's contact, with its category and answer.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder(builderMethodName = "", setterPrefix = "set")
public class Call {

    private Long callId;

    private Long userId;

    private Long partnerId;

    private Long contactId;

    private String situation;

    private String solution;

    private Timestamp updateDate;

    private Timestamp callDate;

    /**
     * Enum status; stays null if not set.
     */
    private CallStatusEnum status;

    private Long category;

    public static CallBuilder builder(Long callId) {
        return new CallBuilder().setCallId(callId);
    }
}
