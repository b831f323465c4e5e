/*
 * Declares a MapStruct mapping from SygmaRequest to ResearchProductRequest. The three project
 * fields come from the expressions below, and MapStruct fills other properties by matching names.
 * The funding short name is always the single value "EC", whatever the request holds.
 */
package eu.bratavex.mappers.request;

import eu.bratavex.dto.request.ResearchProductRequest;
import eu.bratavex.dto.request.SygmaRequest;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper(componentModel = "spring")
public interface SygmaRequestMapper {

    @Mappings({
            @Mapping(target = "relProjectFundingStreamId", expression = "java(mapFunderToFundingStream(sygmaRequest.getFunder()))"),
            @Mapping(target = "relProjectCode", expression = "java(sygmaRequest.getProjectID() == null ? null : new String[]{sygmaRequest.getProjectID()})"),
            @Mapping(target = "relProjectFundingShortName", expression = "java(new String[]{\"EC\"})")
    })
    ResearchProductRequest toResearchProductRequest(SygmaRequest sygmaRequest);

    /**
     * A null funder gives null; "HORIZON" in any letter case becomes ["HE"]; anything else is
     * upper-cased, so "h2020" becomes ["H2020"].
     */
    default String[] mapFunderToFundingStream(String funder) {
        if (funder == null) {
            return null;
        }
        if ("HORIZON".equalsIgnoreCase(funder)) {
            return new String[]{"HE"};
        }
        // Any other funder is passed on upper-cased
        return new String[]{funder.toUpperCase()};
    }

}
