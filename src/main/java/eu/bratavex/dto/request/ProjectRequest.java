/*
 * Holds the filters for a project search: multi-valued fields are string arrays, dates are parsed
 * by Spring as ISO days or four-digit years, and the two date operators are checked by Bean
 * Validation.
 */
package eu.bratavex.dto.request;

import jakarta.validation.constraints.Pattern;

import java.time.LocalDate;
import java.time.Year;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Lombok's default equals, hashCode and toString use only the fields declared here, not those
 * inherited from EntityRequest.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ProjectRequest extends EntityRequest {
    private String objIdentifier;
    private String search;
    private String[] id;
    private String title;
    private String keywords;
    private String[] code;
    private String[] acronym;
    private String[] country;
    private String[] callIdentifier;
    private String[] funder;
    private String[] fundingShortName;
    private String[] fundingStreamId;
    private String[] fundinglevel0Id;
    private String[] fundinglevel1Id;
    private String[] fundinglevel2Id;

    /**
     * A boxed Boolean can stay null when no value is given, unlike a primitive false.
     */
    private Boolean hasFunder;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate fromStartDate;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate toStartDate;
    @Pattern(regexp = "NOT", message = "pubDateOp must be NOT")
    private String startDateOp;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate fromEndDate;
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate toEndDate;
    @Pattern(regexp = "NOT", message = "pubDateOp must be NOT")
    private String endDateOp;

    /**
     * Parsed with the year pattern, so "2020" becomes Year 2020.
     */
    @DateTimeFormat(pattern = "yyyy")
    private Year startYear;
    @DateTimeFormat(pattern = "yyyy")
    private Year endYear;

    @DateTimeFormat(pattern = "yyyy")
    private Year activeStartYear;
    @DateTimeFormat(pattern = "yyyy")
    private Year activeEndYear;

    private Boolean projectoamandatepublications;

    private String[] relResultId;
    private String[] relOrganizationName;
    private String[] relOrganizationId;
    private String[] relCommunityId;
    private String[] relOrganizationCountryCode;
    private String[] relCollectedFromDatasourceId;

}
