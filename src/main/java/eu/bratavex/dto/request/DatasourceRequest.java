/*
 * Holds the filter criteria for datasource searches, with Lombok generating the accessors, equals,
 * hashCode and toString. It inherits sortBy and whatever PagingRequest supplies. Most filters are
 * String arrays, so each can carry several values, while thematic is a Boolean and can stay null
 * when unset.
 */
package eu.bratavex.dto.request;

import lombok.Data;

@Data
public class DatasourceRequest extends EntityRequest {
    private String objIdentifier;
    private String search;
    private String[] id;
    private String[] pid;
    private String[] officialName;
    private String[] englishName;
    private String[] legalShortName;
    private String[] relOrganizationName;
    private String[] relOrganizationShortName;
    private String[] subjects;
    private String[] dataSourceTypeName;
    private String[] collectedFromName;
    private String[] eoscDatasourceType;
    private String[] odLanguages;
    private String[] compatibilityId;
    private String[] compatibilityName;
    private String[] contentTypes;
    private String[] country;
    private Boolean thematic;
    private String[] jurisdiction;
    private String[] eoscType;
    private String[] relOrganizationId;
    private String[] relCommunityId;
    private String[] relCollectedFromDatasourceId;

}
