/*
 * Spring bean that builds BasicSolrQuery objects from a ResearchProductRequest through the
 * ResearchProductRequestMapper default methods. A null input gives null; otherwise the query is
 * set before fq.
 */
package eu.bratavex.mappers.request;

import eu.bratavex.dto.request.ResearchProductRequest;
import eu.bratavex.solr.BasicSolrQuery;

import org.springframework.stereotype.Component;

@Component
public class ResearchProductRequestMapperImpl implements ResearchProductRequestMapper {

    @Override
    public BasicSolrQuery toBasicSolrQuery(ResearchProductRequest researchProductsRequest) {
        if (researchProductsRequest == null) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();

        basicSolrQuery.setQuery(extractQuery(researchProductsRequest));
        basicSolrQuery.setFq(extractFq(researchProductsRequest));

        return basicSolrQuery;
    }

    @Override
    public BasicSolrQuery toBasicSolrOrQuery(ResearchProductRequest researchProductsRequest) {
        if (researchProductsRequest == null) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();

        // The OR variant calls the query and filter builder overloads with true, while the other
        // two methods use the single-argument forms.
        basicSolrQuery.setQuery(extractQuery(researchProductsRequest, true));
        basicSolrQuery.setFq(extractFq(researchProductsRequest, true));

        return basicSolrQuery;
    }

    @Override
    public BasicSolrQuery toBasicIdSolrQuery(ResearchProductRequest researchProductsRequest) {
        if (researchProductsRequest == null) {
            return null;
        }

        BasicSolrQuery basicSolrQuery = new BasicSolrQuery();

        basicSolrQuery.setQuery(extractIdQuery(researchProductsRequest));
        // The id query is paired with the single-argument extractFq, so it carries the same
        // filters as the plain search.
        basicSolrQuery.setFq(extractFq(researchProductsRequest));

        return basicSolrQuery;
    }


}
