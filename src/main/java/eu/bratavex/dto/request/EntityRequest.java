/*
 * Adds a sortBy field on top of PagingRequest, defaulting to relevance descending, and declares
 * the entity type names.
 */
package eu.bratavex.dto.request;

import lombok.Data;

@Data
public class EntityRequest extends PagingRequest {

    public enum Type {
        product,
        project,
        datasource,
        service,
        organization,
        person
    }

    private String sortBy = "relevance DESC";

}
