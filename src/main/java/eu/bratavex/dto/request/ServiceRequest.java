/*
 * Lombok data object holding one identifier string, one search string, many multi-valued string
 * arrays and one Boolean. Equals and hashCode ignore the inherited EntityRequest fields.
 */
package eu.bratavex.dto.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class ServiceRequest extends EntityRequest {
	private String objIdentifier;
	private String search;
	/**
	 * Lombok's equals compares these arrays element by element rather than by reference.
	 */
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
	/**
	 * Boxed, so it can be null as well as true or false.
	 */
	private Boolean thematic;
	private String[] jurisdiction;
	private String[] eoscType;
	private String[] relOrganizationId;
	private String[] relCommunityId;
	private String[] relCollectedFromDatasourceId;
}
