/*
 * Implements FacetFieldMapper by hand: null in gives null out; otherwise id, count as a string and
 * display name are set from one facet count.
 */
package eu.bratavex.mappers.solr;

import eu.bratavex.dto.response.FacetResponse;

import org.apache.solr.client.solrj.response.FacetField;
import org.springframework.stereotype.Component;

@Component
public class FacetFieldMapperImpl implements FacetFieldMapper {

    @Override
    public FacetResponse.FacetFields toFacetResponse( FacetField.Count facetField ) {
        if ( facetField == null ) {
            return null;
        }

        FacetResponse.FacetFields facetFields = new FacetResponse.FacetFields();

        // The id keeps the raw facet value; only the name is cleaned by mapName.
        facetFields.setId( facetField.getName() );
        // The numeric count becomes its decimal string, e.g. 42 becomes "42".
        facetFields.setCount( String.valueOf( facetField.getCount() ) );
        facetFields.setName( mapName( facetField.getName() ) );

        return facetFields;
    }
}
