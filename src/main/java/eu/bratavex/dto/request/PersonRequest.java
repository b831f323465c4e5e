/*
 * Filter values of a person search; given and last name take one string each, while ids and
 * relation filters take several values.
 */
package eu.bratavex.dto.request;

import lombok.Data;

@Data
public class PersonRequest extends EntityRequest {
    private String objIdentifier;
    private String search;
    private String[] id;
    private String[] pid;
    private String givenName;
    private String lastName;
    private String[] relProject;
    private String[] relProjectId;
    private String[] relOrganization;
    private String[] relOrganizationId;
    private String[] relOrganizationCountryId;
}
