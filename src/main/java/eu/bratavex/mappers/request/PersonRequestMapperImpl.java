/*
 * Spring bean that implements the three PersonRequestMapper conversions by hand. Each returns null
 * for a null request; otherwise it returns a new BasicSolrQuery whose query comes from the
 * matching default builder and whose fq list always comes from extractFq.
 */
package eu.bratavex.mappers.request;

import eu.bratavex.dto.request.PersonRequest;
import eu.bratavex.solr.BasicSolrQuery;

import org.springframework.stereotype.Component;

@Component
public class PersonRequestMapperImpl implements PersonRequestMapper {

    @Override
    public BasicSolrQuery toBasicSolrQuery(PersonRequest personRequest) {
        if (personRequest == null) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();

        basicSolrQuery.setQuery(extractQuery(personRequest));
        basicSolrQuery.setFq(extractFq(personRequest));

        return basicSolrQuery;
    }

    @Override
    public BasicSolrQuery toBasicIdSolrQuery(PersonRequest personRequest) {
        if (personRequest == null) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();

        // The query is built before fq, so a SyntaxErrorException from the id check propagates
        // before any filters are computed.
        basicSolrQuery.setQuery(extractIdQuery(personRequest));
        basicSolrQuery.setFq(extractFq(personRequest));

        return basicSolrQuery;
    }

    @Override
    public BasicSolrQuery toBasicPidSolrQuery(PersonRequest personRequest) {
        if (personRequest == null) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();

        // Differs from the id variant only in the query builder it calls.
        basicSolrQuery.setQuery(extractPidQuery(personRequest));
        basicSolrQuery.setFq(extractFq(personRequest));

        return basicSolrQuery;
    }

}
