/*
 * Declares a MapStruct mapper from a SolrRecord to a PersonCsv row. The two name fields are copied
 * from the person, while the ORCID, co-author and project columns are built by default methods
 * that scan the record's pids and links. Each of those methods turns its matches into text, drops
 * duplicates while keeping first-seen order, and joins them with ';'. The result is an empty
 * string when the source list is null or nothing matches.
 */
package eu.bratavex.mappers.csv;

import eu.bratavex.dhp.schema.solr.Pid;
import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.helpers.csv.PersonCsv;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;

@Mapper(componentModel = "spring")
public interface PersonCsvMapper {
    @Mapping(target = "givenName", source = "person.givenName")
    @Mapping(target = "familyName", source = "person.familyName")
    @Mapping(target = "orcid", expression = "java(extractOrcid(solrRecord))")
    @Mapping(target = "coAuthors", expression = "java(extractCoAuthors(solrRecord))")
    @Mapping(target = "projects", expression = "java(extractProjects(solrRecord))")
    PersonCsv toPersonCsv(SolrRecord solrRecord);

    /**
     * Keeps pids whose type code is 'orcid' in any letter case and skips those without a value.
     */
    default String extractOrcid(SolrRecord solrRecord) {
        return Optional.ofNullable(solrRecord.getPid())
                .stream()
                .flatMap(Collection::stream)
                .filter(pid -> "orcid".equalsIgnoreCase(pid.getTypeCode()))
                .map(Pid::getValue)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.joining(";"));
    }

    default String extractCoAuthors(SolrRecord solrRecord) {
        return Optional.ofNullable(solrRecord.getLinks())
                .stream()
                .flatMap(Collection::stream)
                .filter(link -> link.getHeader() != null &&
                        "hasCoAuthor".equalsIgnoreCase(link.getHeader().getRelationClass()))
                .map(link -> {
                    // A missing part becomes empty and the trim removes the spare space, so given
                    // 'Ana' with no family name yields 'Ana'. A link with neither part becomes
                    // blank and is dropped.
                    String given = Optional.ofNullable(link.getGivenName()).orElse("");
                    String family = Optional.ofNullable(link.getFamilyName()).orElse("");
                    return (given + " " + family).trim();
                })
                .filter(name -> !name.isBlank())
                .distinct()
                .collect(Collectors.joining(";"));
    }
    default String extractProjects(SolrRecord solrRecord) {
        return Optional.ofNullable(solrRecord.getLinks())
                .stream()
                .flatMap(Collection::stream)
                .filter(link -> link.getHeader() != null &&
                        "participatesToProject".equalsIgnoreCase(link.getHeader().getRelationClass()))
                .map(link -> {
                    // The funder is its short name, falling back to its full name. It is empty
                    // when there is no funding, no funder, or neither name.
                    String funderString = Optional.ofNullable(link.getFunding())
                            .map(funding -> Optional.ofNullable(funding.getFunder())
                                    .map(funder -> Optional.ofNullable(funder.getShortname()).orElse(funder.getName()))
                                    .orElse(""))
                            .orElse("");
                    // A blank acronym counts as missing, so the title is used instead, and
                    // 'Unknown' when the title is null.
                    String projectString = Optional.ofNullable(link.getAcronym()).filter(s -> !s.isBlank())
                            .orElseGet(() -> Optional.ofNullable(link.getProjectTitle()).orElse("Unknown"));
                    String code = Optional.ofNullable(link.getCode())
                            .filter(c -> !c.isBlank())
                            .map(c -> " (" + c + ")")
                            .orElse("");
                    // Example: short name 'EC', acronym 'ABC' and code '123' give 'EC|ABC (123)';
                    // with no funding the same link gives '|ABC (123)'.
                    return funderString + "|" + projectString + code;
                })
                .filter(s -> !s.isBlank())
                .distinct()
                .collect(Collectors.joining(";"));
    }
}
