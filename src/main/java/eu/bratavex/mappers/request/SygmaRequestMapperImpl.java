/*
 * Spring component that performs the SygmaRequest mapping itself. Cursor, paging, sort and object
 * identifier are copied unchanged, and the project fields follow the rules the interface declares,
 * reusing its mapFunderToFundingStream default.
 */
package eu.bratavex.mappers.request;

import eu.bratavex.dto.request.ResearchProductRequest;
import eu.bratavex.dto.request.SygmaRequest;

import org.springframework.stereotype.Component;

@Component
public class SygmaRequestMapperImpl implements SygmaRequestMapper {

    @Override
    public ResearchProductRequest toResearchProductRequest(SygmaRequest sygmaRequest) {

        // A null request yields null instead of an empty ResearchProductRequest.
        if (sygmaRequest == null) {
            return null;
        }

        ResearchProductRequest researchProductRequest = new ResearchProductRequest();

        researchProductRequest.setCursorMark(sygmaRequest.getCursorMark());
        researchProductRequest.setPage(sygmaRequest.getPage());
        researchProductRequest.setSize(sygmaRequest.getSize());
        researchProductRequest.setSortBy(sygmaRequest.getSortBy());
        researchProductRequest.setObjIdentifier(sygmaRequest.getObjIdentifier());
        researchProductRequest.setRelProjectFundingStreamId(mapFunderToFundingStream(sygmaRequest.getFunder()));
        // A present project ID becomes a one-element array; an absent one leaves the code null
        // rather than an empty array.
        researchProductRequest.setRelProjectCode(sygmaRequest.getProjectID() == null ? null : new String[]{sygmaRequest.getProjectID()});
        researchProductRequest.setRelProjectFundingShortName(new String[]{"EC"});

        return researchProductRequest;

    }
}
