/*
 * Carries the search text and filter values for a research product query, bound by Spring from
 * request parameters onto the setters that Lombok's @Data generates. Date and year fields are
 * parsed with @DateTimeFormat, and pubDateOp is checked with a Bean Validation regex. Equality
 * comes from Lombok, but the text form is written by hand so that array contents appear in the
 * output.
 */
package eu.bratavex.dto.request;

import jakarta.validation.constraints.Pattern;

import java.time.LocalDate;
import java.time.Year;
import java.util.Arrays;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Lombok skips generating a method the class already declares, so the explicit toString below is
 * used. With callSuper = false, equals and hashCode compare only the fields declared here, so two
 * requests that differ only in EntityRequest fields compare equal.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ResearchProductRequest extends EntityRequest {
	private String objIdentifier;
	private String search;
	private String mainTitle;
	private String description;
	private String[] id;
	private String[] pid;
	private String[] originalId;
	private String[] type;
	/**
	 * Parameters must look like 2021-03-15 to bind to a LocalDate; any other layout causes a
	 * binding error instead of a value.
	 */
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private LocalDate fromPublicationDate;
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private LocalDate toPublicationDate;
	@Pattern(regexp = "NOT", message = "pubDateOp must be NOT")
	private String pubDateOp;
	/**
	 * Unlike the single date bounds, these range entries stay raw strings with no date parsing.
	 */
	private String[] publicationDateRange;
	/**
	 * A value such as 2020 binds to Year.of(2020).
	 */
	@DateTimeFormat(pattern = "yyyy")
	private Year fromPublicationYear;
	@DateTimeFormat(pattern = "yyyy")
	private Year toPublicationYear;
	@DateTimeFormat(pattern = "yyyy")
	private String[] publicationYear;
	private String[] eoscIfGuidelines;
	private String[] subjects;
	private String[] countryCode;
	private String[] country;
	private String[] authorFullName;
	private String[] authorOrcid;
	private String[] authorId;
	private String[] publisher;
	private String[] subCommunity;
	private String[] bestOpenAccessRightLabel;
	private String[] influenceClass;
	private String[] popularityClass;
	private String[] impulseClass;
	private String[] citationCountClass;
	private String[] instanceType;
	private String[] sdg;
	private String[] fos;
	private String[] fosLabel;
	/**
	 * Boolean wrappers stay null when the parameter is absent, which keeps "not given" distinct
	 * from false.
	 */
	private Boolean hasLicense;
	private Boolean isPeerReviewed;
	private Boolean isInDiamondJournal;
	private Boolean isPubliclyFunded;
	private Boolean isGreen;
	private String[] openAccessColor;
	private String[] relOrganizationId;
	private String[] relOrganization;
	private String[] relCommunityId;
	private String[] relCommunityName;
	private String[] relFunder;
	private String[] relProject;
	private String[] relProjectId;
	private String[] relProjectCode;
	private String[] relResultType;
	private Boolean hasProjectRel;
	private Boolean hasFunderRel;
	private Boolean hasPersonRel;
	private String[] relResultId;
	private String[] relProjectFundingShortName;
	private String[] relProjectFundingStreamId;
	private String[] relFundingLevel0Id;
	private String[] relFundingLevel1Id;
	private String[] relFundingLevel2Id;
	private String[] language;
	private String[] relHostingDataSource;
	private String[] relHostingDataSourceId;
	private String[] relCollectedFromDatasourceId;
	private String source;

	/**
	 * Defaults to true when the parameter is not supplied; a bound value replaces it.
	 */
	private Boolean debugQuery = true;

	@Override
	public String toString() {
		return "ResearchProductRequest{" +
						"search='" + search + '\'' +
						", mainTitle='" + mainTitle + '\'' +
						", description='" + description + '\'' +
						", id=" + Arrays.toString(id) +
						", pid=" + Arrays.toString(pid) +
						", originalId=" + Arrays.toString(originalId) +
						", type=" + Arrays.toString(type) +
						", fromPublicationDate=" + fromPublicationDate +
						", toPublicationDate=" + toPublicationDate +
						", subjects=" + Arrays.toString(subjects) +
						", countryCode=" + Arrays.toString(countryCode) +
						", authorFullName=" + Arrays.toString(authorFullName) +
						", authorOrcid=" + Arrays.toString(authorOrcid) +
						", publisher=" + Arrays.toString(publisher) +
						", bestOpenAccessRightLabel=" + Arrays.toString(bestOpenAccessRightLabel) +
						", influenceClass=" + Arrays.toString(influenceClass) +
						", popularityClass=" + Arrays.toString(popularityClass) +
						", impulseClass=" + Arrays.toString(impulseClass) +
						", citationCountClass=" + Arrays.toString(citationCountClass) +
						", instanceType=" + Arrays.toString(instanceType) +
						", sdg=" + Arrays.toString(sdg) +
						", fos=" + Arrays.toString(fos) +
						", isPeerReviewed=" + isPeerReviewed +
						", isInDiamondJournal=" + isInDiamondJournal +
						", isPubliclyFunded=" + isPubliclyFunded +
						", isGreen=" + isGreen +
						", openAccessColor=" + Arrays.toString(openAccessColor) +
						", relOrganizationId=" + Arrays.toString(relOrganizationId) +
						", relCommunityId=" + Arrays.toString(relCommunityId) +
						", relProjectId=" + Arrays.toString(relProjectId) +
						", relProjectCode=" + Arrays.toString(relProjectCode) +
						", hasProjectRel=" + hasProjectRel +
						", relProjectFundingShortName=" + Arrays.toString(relProjectFundingShortName) +
						", relProjectFundingStreamId=" + Arrays.toString(relProjectFundingStreamId) +
						", relHostingDataSourceId=" + Arrays.toString(relHostingDataSourceId) +
						", relCollectedFromDatasourceId=" + Arrays.toString(relCollectedFromDatasourceId) +
						", debugQuery=" + debugQuery +
						'}';
	}
}
