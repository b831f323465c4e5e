/*
 * Maps a SolrJ facet count to a FacetResponse.FacetFields entry, keeping the raw value as id and
 * cleaning the name through mapName.
 */
package eu.bratavex.mappers.solr;

import eu.bratavex.dto.response.FacetResponse;

import org.apache.solr.client.solrj.response.FacetField;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper( componentModel = "spring" )
public interface FacetFieldMapper {

    @Mappings( value = {
            @Mapping(target = "id", source = "name"),
            @Mapping(target = "name", expression = "java(mapName(facetField.getName()))"),
            @Mapping(target = "count", source = "count")
    } )
    FacetResponse.FacetFields toFacetResponse (FacetField.Count facetField);


    /**
     * Example: "a||b::c" splits at the first "||" to "b::c" and becomes "b|c"; "t_::x::y" has no
     * "||" but contains "_::", so the text after the first "::" gives "x|y"; other names come back
     * unchanged.
     */
    default String mapName(String name)
    {
        String[] names = name.split("\\|\\|", 2);
        if (names.length > 1)
            return names[1].replaceAll("\\:\\:", "\\|");

        names = name.split("_\\:\\:", 2);

        if (names.length > 1)
            return name.split("\\:\\:", 2)[1].replaceAll("\\:\\:", "\\|");
        else return name;
    }
}
