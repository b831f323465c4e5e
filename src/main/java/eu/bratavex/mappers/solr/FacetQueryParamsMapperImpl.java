/*
 * Empty Spring bean implementing FacetQueryParamsMapper, which declares no methods.
 */
package eu.bratavex.mappers.solr;

import org.springframework.stereotype.Component;

@Component
public class FacetQueryParamsMapperImpl implements FacetQueryParamsMapper {
}
