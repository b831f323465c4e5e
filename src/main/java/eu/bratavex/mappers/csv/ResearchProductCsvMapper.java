/*
 * Declares a MapStruct mapper that turns a SolrRecord for a research result into a
 * ResearchProductCsv row. Plain columns are copied from the record's result. Authors, DOIs, peer
 * review, download link, funding and related organizations are built by default methods that scan
 * the result's instances and the record's pids and links. Two mapping methods share the same
 * column rules; the simple one leaves out the funder_Project column.
 */
package eu.bratavex.mappers.csv;

import eu.bratavex.dhp.schema.solr.Author;
import eu.bratavex.dhp.schema.solr.Funder;
import eu.bratavex.dhp.schema.solr.Pid;
import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.helpers.csv.ResearchProductCsv;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;

@Mapper(componentModel = "spring")
public interface ResearchProductCsvMapper {
    /**
     * researchProduct and type both come from result.resulttype, so the two columns hold the same
     * value.
     */
    @Mapping(target = "researchProduct", source = "result.resulttype")
    @Mapping(target = "title", source = "result.maintitle")
    @Mapping(target = "authors", expression = "java(extractAuthor(solrRecord))")
    @Mapping(target = "publicationYear", source = "result.publicationdate")
    @Mapping(target = "doi", expression = "java(extractDoi(solrRecord))")
    @Mapping(target = "type", source = "result.resulttype")
    @Mapping(target = "peerReviewed", expression = "java(extractPeerReviewed(solrRecord))")
    @Mapping(target = "diamondJournal", source = "result.isInDiamondJournal")
    @Mapping(target = "journal", source = "result.journal.name")
    @Mapping(target = "downloadFrom", expression = "java(extractDownloadFrom(solrRecord))")
    @Mapping(target = "publiclyFunded", source = "result.publiclyFunded")
    @Mapping(target = "funder_Project", expression = "java(extractFunder(solrRecord))")
    @Mapping(target = "access", source = "result.bestaccessright.label")
    @Mapping(target = "green", source = "result.isGreen")
    @Mapping(target = "oaColour", source = "result.openAccessColor")
    @Mapping(target = "relatedOrganizations", expression = "java(extractRelatedOrganizations(solrRecord))")
    ResearchProductCsv toResearchProductCsv(SolrRecord solrRecord);

    /**
     * Same mappings as toResearchProductCsv except that funder_Project has no mapping, so funding
     * links are not scanned.
     */
    @Mapping(target = "researchProduct", source = "result.resulttype")
    @Mapping(target = "title", source = "result.maintitle")
    @Mapping(target = "authors", expression = "java(extractAuthor(solrRecord))")
    @Mapping(target = "publicationYear", source = "result.publicationdate")
    @Mapping(target = "doi", expression = "java(extractDoi(solrRecord))")
    @Mapping(target = "type", source = "result.resulttype")
    @Mapping(target = "peerReviewed", expression = "java(extractPeerReviewed(solrRecord))")
    @Mapping(target = "diamondJournal", source = "result.isInDiamondJournal")
    @Mapping(target = "journal", source = "result.journal.name")
    @Mapping(target = "downloadFrom", expression = "java(extractDownloadFrom(solrRecord))")
    @Mapping(target = "publiclyFunded", source = "result.publiclyFunded")
    @Mapping(target = "access", source = "result.bestaccessright.label")
    @Mapping(target = "green", source = "result.isGreen")
    @Mapping(target = "oaColour", source = "result.openAccessColor")
    @Mapping(target = "relatedOrganizations", expression = "java(extractRelatedOrganizations(solrRecord))")
    ResearchProductCsv toSimpleResearchProductCsv(SolrRecord solrRecord);

    /**
     * Expects the record to have a result. A null author list gives an empty list, and names are
     * kept in order with duplicates included, skipping authors without a full name.
     */
    default List<String> extractAuthor(SolrRecord solrRecord) {
        return Optional.ofNullable(solrRecord.getResult().getAuthor())
                .stream()
                .flatMap(List::stream)
                .map(Author::getFullname)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }
    /**
     * Each link must have a header. Links of class 'isProducedBy' become 'funder|project(code)'.
     * The funder is its short name or else its name, and is empty without funding; the project is
     * the acronym, else the title, else 'Unknown'. Example: name 'Foundation X' with no short
     * name, no acronym, title 'Big Study' and code '42' gives 'Foundation X|Big Study(42)'.
     * Entries are joined with ';' without removing duplicates.
     */
    default String extractFunder(SolrRecord solrRecord) {
        return Optional.ofNullable(solrRecord.getLinks())
                .stream()
                .flatMap(Collection::stream)
                .filter(relatedRecord -> "isProducedBy".equalsIgnoreCase(relatedRecord.getHeader().getRelationClass()))
                .map(relatedRecord -> {
                    String funderString = Optional.ofNullable(relatedRecord.getFunding())
                            .map(funding -> {
                                Funder funder = funding.getFunder();
                                return Optional.ofNullable(funder)
                                        .map(f -> Optional.ofNullable(f.getShortname()).orElse(f.getName()))
                                        .orElse("");
                            })
                            .orElse("");
                    // Unlike the person mapper, an empty acronym is kept here, and the code is
                    // appended without a leading space.
                    String projectString = Optional.ofNullable(relatedRecord.getAcronym())
                            .orElseGet(() -> Optional.ofNullable(relatedRecord.getProjectTitle())
                                    .orElse("Unknown"));
                    funderString = funderString + "|" + projectString;
                    String code = Optional.ofNullable(relatedRecord.getCode())
                            .map(c -> "(" + c + ")")
                            .orElse("");
                    return funderString + code;
                })
                .collect(Collectors.joining(";"));
    }

    /**
     * Collects values of pids typed 'doi' in any letter case, dropping repeats while keeping
     * first-seen order; a null pid list gives an empty list.
     */
    default List<String> extractDoi(SolrRecord solrRecord) {
        return Optional.ofNullable(solrRecord.getPid())
                .stream()
                .flatMap(Collection::stream)
                .filter(pid -> "doi".equalsIgnoreCase(pid.getTypeCode()))
                .map(Pid::getValue)
                .distinct()
                .collect(Collectors.toList());
    }
    /**
     * Answers 'yes' as soon as one instance has refereed equal to 'peerReviewed' ignoring case. It
     * answers 'no' when none does or the instance list is null.
     */
    default String extractPeerReviewed(SolrRecord solrRecord) {
        return Optional.ofNullable(solrRecord.getResult().getInstance())
                .stream()
                .flatMap(List::stream)
                .filter(instance -> "peerReviewed".equalsIgnoreCase(instance.getRefereed()))
                .findFirst()
                .map(instance -> "yes")
                .orElse("no");
    }

    // Prefers the first URL of an open-access instance, otherwise falls back to the first instance's URL
    default String extractDownloadFrom(SolrRecord solrRecord) {
        // Each instance checked must have an access right. If the first open instance has no URLs
        // the result is '', not the first instance's URL, because the fallback runs only when no
        // instance is open.
        return Optional.ofNullable(solrRecord.getResult().getInstance())
                .stream()
                .flatMap(List::stream)
                .filter(instance -> "OPEN".equalsIgnoreCase(instance.getAccessright().getLabel()))
                .findFirst()
                .map(instance -> Optional.ofNullable(instance.getUrl())
                        .filter(urls -> !urls.isEmpty())
                        .map(urls -> urls.get(0))
                        .orElse(""))
                .orElseGet(() -> Optional.ofNullable(solrRecord.getResult().getInstance())
                        .stream()
                        .flatMap(List::stream)
                        .findFirst()
                        .map(instance -> Optional.ofNullable(instance.getUrl())
                                .filter(urls -> !urls.isEmpty())
                                .map(urls -> urls.get(0))
                                .orElse(""))
                        .orElse(""));
    }

    /**
     * Keeps links whose header has type 'resultOrganization' and class 'hasAuthorInstitution'.
     * Each gives its legal name, or its short name when the legal name is null or blank; for
     * example, legal name ' ' and short name 'UNI' give 'UNI'. Links with neither are dropped,
     * repeats are removed, and the rest are joined with ';'.
     */
    default String extractRelatedOrganizations(SolrRecord solrRecord) {
        return Optional.ofNullable(solrRecord.getLinks())
                .stream()
                .flatMap(Collection::stream)
                .filter(relatedRecord -> "resultOrganization".equalsIgnoreCase(relatedRecord.getHeader().getRelationType())
                        && "hasAuthorInstitution".equalsIgnoreCase(relatedRecord.getHeader().getRelationClass()))
                .map(relatedRecord -> {
                    return Optional.ofNullable(relatedRecord.getLegalname())
                            .filter(name -> !name.isBlank())
                            .or(() -> Optional.ofNullable(relatedRecord.getLegalshortname())
                                    .filter(acronym -> !acronym.isBlank()))
                            .orElse("");
                })
                .filter(name -> !name.isBlank())
                .distinct()
                .collect(Collectors.joining(";"));
    }
}
