/*
 * Declares a MapStruct mapper from SolrRecord to ResearchProductHtml, registered as a Spring bean.
 * Plain fields are copied through dotted source paths, while authors, DOIs, permanent identifier,
 * publication type and funder/project text are computed by the default methods named in the
 * expressions. Each default method flattens a nullable list into one string, joining several
 * values with ';' and giving the empty string when nothing matches.
 */
package eu.bratavex.mappers.html;

import eu.bratavex.dhp.schema.solr.Author;
import eu.bratavex.dhp.schema.solr.Funding;
import eu.bratavex.dhp.schema.solr.Instance;
import eu.bratavex.dhp.schema.solr.Pid;
import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.helpers.html.ResearchProductHtml;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper(componentModel = "spring")
public interface ResearchProductsHtmlMapper {

    /**
     * Expressions call the default methods by name, so renaming one needs the matching expression
     * string changed too.
     */
    @Mappings({
            // Dotted sources read nested getters in order, e.g. result.journal.name reads the
            // result, then its journal, then the name; ResearchProductsHtmlMapperImpl gives null
            // when any step is missing.
            @Mapping(target = "type", source = "result.resulttype"),
            @Mapping(target = "title", source = "result.maintitle"),
            @Mapping(target = "authors", expression = "java(extractAuthor(solrRecord))"),
            @Mapping(target = "publicationYear", source = "result.publicationdate"),
            @Mapping(target = "doi", expression = "java(extractDoi(solrRecord))"),
            @Mapping(target = "permanentIdentifier", expression = "java(extractPermanentIdentifier(solrRecord))"),
            @Mapping(target = "publicationType", expression = "java(extractPublicationType(solrRecord))"),
            @Mapping(target = "journal", source = "result.journal.name"),
            @Mapping(target = "projectName_gaNumber", expression = "java(extractFunder(solrRecord))"),
            @Mapping(target = "accessMode", source = "result.bestaccessright.label"),
    })
    ResearchProductHtml toResearchProductHtml(final SolrRecord solrRecord);

    /**
     * A null author list becomes an empty stream and so the empty string; null full names are
     * dropped, e.g. authors named "A", null and "B" give "A;B".
     */
    default String extractAuthor(final SolrRecord solrRecord) {
        return Optional
                .ofNullable(solrRecord.getResult().getAuthor())
                .stream()
                .flatMap(Collection::stream)
                .map(Author::getFullname)
                .filter(Objects::nonNull)
                .collect(Collectors.joining(";"));
    }

    /**
     * Only the first instance is examined: if it has no URLs the result is the empty string even
     * when a later instance has some.
     */
    default String extractPermanentIdentifier(final SolrRecord solrRecord) {
        return Optional.ofNullable(solrRecord.getResult().getInstance()).stream()
                .flatMap(Collection::stream).findFirst()
                .flatMap(instance -> Optional.ofNullable(instance.getUrl())
                        .filter(urls -> !urls.isEmpty())
                        .map(urls -> urls.get(0))).orElse("");
    }

    /**
     * Also uses only the first instance; a null instance type maps to an empty Optional, so it too
     * gives the empty string.
     */
    default String extractPublicationType(final SolrRecord solrRecord) {
        return Optional.ofNullable(solrRecord.getResult().getInstance()).stream()
                .flatMap(Collection::stream).findFirst()
                .map(Instance::getInstancetype).orElse("");
    }

    /**
     * Keeps pids whose type code is "doi" in any letter case and drops repeated values in
     * first-seen order, e.g. a (doi), a (DOI), b (doi) give "a;b".
     */
    default String extractDoi(final SolrRecord solrRecord) {
        return Optional
                .ofNullable(solrRecord.getPid())
                .stream()
                .flatMap(Collection::stream)
                .filter(pid -> "doi".equalsIgnoreCase(pid.getTypeCode()))
                .map(Pid::getValue)
                .distinct()
                .collect(Collectors.joining(";"));
    }

    /**
     * Produces one entry per link whose header relation class is isProducedBy, ignoring case;
     * other links are skipped, and no matching link gives the empty string.
     */
    default String extractFunder(final SolrRecord solrRecord) {
        return Optional
                .ofNullable(solrRecord.getLinks())
                .stream()
                .flatMap(Collection::stream)
                .filter(
                        relatedRecord -> "isProducedBy"
                                .equalsIgnoreCase(
                                        relatedRecord.getHeader().getRelationClass())
                )
                .map(
                        relatedRecord -> {
                            // Prefers the funder's short name over its full name; with no funding
                            // or no funder this part is empty, so the entry starts with '|'.
                            String funderString = Optional.ofNullable(relatedRecord.getFunding()).map(Funding::getFunder)
                                    .map(funder -> Optional.ofNullable(funder.getShortname()).orElse(funder.getName())).orElse("");
                            // Project text falls back from acronym to title to the literal
                            // Unknown, e.g. funder F, no acronym, title T and code 7 give
                            // "F|T(7)".
                            String projectString = Optional.ofNullable(relatedRecord.getAcronym())
                                    .orElseGet(() -> Optional.ofNullable(relatedRecord.getProjectTitle()).orElse("Unknown"));
                            funderString = funderString + "|" + projectString;
                            String code = Optional.ofNullable(relatedRecord.getCode())
                                    .map(c -> "(" + c + ")")
                                    .orElse("");
                            return funderString + code;
                        })
                .collect(Collectors.joining(";"));

    }
}
