/*
 * Filter values of an organization search; most filters are arrays, so one parameter can carry
 * several values, while objIdentifier and search take one string.
 */
package eu.bratavex.dto.request;

import lombok.Data;

@Data
public class OrganizationRequest extends EntityRequest {
    private String objIdentifier;
    private String search;
    private String[] id;
    private String[] pid;
    private String[] pidClass;
    private String[] legalName;
    private String[] legalShortName;
    private String[] fullOrShortName;
    private String[] countryCode;
    private String[] country;
    private String[] relResultId;
    private String[] relCommunityId;
    private String[] relCollectedFromDatasourceId;
}
