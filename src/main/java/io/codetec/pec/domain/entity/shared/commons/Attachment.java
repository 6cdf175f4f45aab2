package io.codetec.pec.domain.entity.shared.commons;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A file sent by the portal: the uploaded file key and its description.
 */
@Data
@NoArgsConstructor
public class Attachment {

    private String attachment;
    private String description;
}
