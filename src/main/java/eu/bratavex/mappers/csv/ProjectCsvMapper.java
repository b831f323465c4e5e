/*
 * MapStruct generates the implementation that turns a stored project record into a CSV row. Title
 * and dates come straight from the project part, while the funder and participant columns are
 * built by the two default methods from the funding and the hasParticipant links.
 */
package eu.bratavex.mappers.csv;

import eu.bratavex.dhp.schema.solr.Funding;
import eu.bratavex.dhp.schema.solr.Project;
import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.helpers.csv.ProjectCsv;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;

/**
 * With the spring component model, the generated class is a bean that other components can inject.
 */
@Mapper(componentModel = "spring")
public interface ProjectCsvMapper {
    @Mapping(target = "title", source = "project.title")
    @Mapping(target = "funder", expression = "java(extractFunder(solrRecord))")
    @Mapping(target = "startDate", source = "project.startdate")
    @Mapping(target = "endDate", source = "project.enddate")
    @Mapping(target = "participants", expression = "java(extractParticipants(solrRecord))")
    ProjectCsv toProjectCsv(SolrRecord solrRecord);

    /**
     * The funder of the project's funding: its short name, else its name, else "".
     */
    default String extractFunder(SolrRecord solrRecord) {
        // Each map step gives an empty Optional on null, so a missing project, a missing funding
        // or a funder with neither name gives ""; short name EC with name European Commission
        // gives EC.
        return Optional.ofNullable(solrRecord.getProject())
                .map(Project::getFunding)
                .map(Funding::getFunder)
                .map(funder -> Optional.ofNullable(funder.getShortname()).orElse(funder.getName()))
                .orElse("");
    }

    /**
     * Legal names (else short names) of the organizations linked as hasParticipant, in link order
     * and without repeats. Links without a header or a name are skipped.
     */
    default List<String> extractParticipants(SolrRecord solrRecord) {
        // A blank legal name falls back to the short name; links named A, then blank with short
        // name B, then A give [A, B].
        return Optional.ofNullable(solrRecord.getLinks())
                .stream()
                .flatMap(Collection::stream)
                .filter(link -> link.getHeader() != null &&
                        "hasParticipant".equalsIgnoreCase(link.getHeader().getRelationClass()))
                .map(link -> Optional.ofNullable(link.getLegalname())
                        .filter(name -> !name.isBlank())
                        .orElse(link.getLegalshortname()))
                .filter(name -> name != null && !name.isBlank())
                .distinct()
                .collect(Collectors.toList());
    }
}
