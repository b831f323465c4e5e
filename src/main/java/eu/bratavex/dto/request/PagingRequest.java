package eu.bratavex.dto.request;

import eu.bratavex.dto.request.validators.PagingConstraint;

import lombok.Data;

/**
 * Zero-based page and page size of a search. Both always hold a value, so start = page * size
 * can be computed, and their product may not exceed 250.
 */
@Data
@PagingConstraint(parameter1 = "page", parameter2 = "size")
public class PagingRequest extends CursorRequest {

    private Integer page = 0;

    /**
     * With the default size of 10, page may go up to 25 (25 * 10 = 250). Page 26 gives 260 and
     * fails.
     */
    private Integer size = 10;

}
