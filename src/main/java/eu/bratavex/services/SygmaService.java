/*
 * Turns a research product request into a paged XML answer in the Sygma format, for either
 * publications or datasets. Each search maps the request to Solr parameters and runs one query. It
 * reads the JSON record stored in each hit's __json field into a SolrRecord, converts that record
 * with a static generator, and wraps the list under a header giving page, size and total. Datasets
 * also carry publications built from the record's links. The JSON mapper and both XML mappers are
 * built once per service instance and only read afterwards.
 */
package eu.bratavex.services;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;

import eu.bratavex.dhp.schema.solr.Author;
import eu.bratavex.dhp.schema.solr.Instance;
import eu.bratavex.dhp.schema.solr.Pid;
import eu.bratavex.dhp.schema.solr.RecordType;
import eu.bratavex.dhp.schema.solr.RelatedRecord;
import eu.bratavex.dhp.schema.solr.RelatedRecordHeader;
import eu.bratavex.dhp.schema.solr.Result;
import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.dto.request.ResearchProductRequest;
import eu.bratavex.dto.response.sygma.SygmaDataset;
import eu.bratavex.dto.response.sygma.SygmaHeader;
import eu.bratavex.dto.response.sygma.SygmaPublication;
import eu.bratavex.dto.response.sygma.SygmaResponse;
import eu.bratavex.mappers.solr.CustomSolrParamsMapper;
import eu.bratavex.repository.SolrRepository;
import eu.bratavex.solr.CustomSolrParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SygmaService {

	@Autowired
	private SolrRepository solrRepository;

	@Autowired
	CustomSolrParamsMapper customSolrParamsMapper;

	/**
	 * Ignores properties that the stored JSON has but SolrRecord lacks, so extra fields in the
	 * index do not make readValue throw.
	 */
	private final ObjectMapper jsonMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * The dataset search writes with xmlMapper. The publication search has its own mapper, which
	 * leaves out null values, so neither output depends on which search ran before. Both are set
	 * up once and write the XML declaration.
	 */
	private final XmlMapper xmlMapper = XmlMapper.builder()
		.enable(ToXmlGenerator.Feature.WRITE_XML_DECLARATION).build();

	private final XmlMapper publicationXmlMapper = XmlMapper.builder()
		.serializationInclusion(JsonInclude.Include.NON_NULL)
		.enable(ToXmlGenerator.Feature.WRITE_XML_DECLARATION).build();

	/**
	 * Hits keep Solr's order, with one SygmaPublication each. A malformed __json value makes
	 * readValue throw, so the whole call fails with IOException instead of skipping that record.
	 */
	public String searchPublications(final ResearchProductRequest researchProductRequest) throws IOException {
		// Convert Request to CustomSolrParams
		final CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParams(researchProductRequest);

		// Get the Results
		final QueryResponse queryResponse = solrRepository.query(customSolrParams);
		final List<String> jsonResults = queryResponse.getResults().stream()
			.map(doc -> (String) doc.get("__json")) // the serialized record is stored in the "__json" field
			.collect(Collectors.toList());
		// The header needs only the request and the response counts, so it is filled in before any
		// record is parsed.
		SygmaResponse sygmaResponse = new SygmaResponse();
		SygmaHeader header = generateSygmaHeader(researchProductRequest, queryResponse);
		sygmaResponse.setHeader(header);

		// Parse the results and refine to match the SygmaPublication Class
		sygmaResponse.setPublications(new ArrayList<>());
		for (String resultString : jsonResults) {
			// Parse Json Results to create a SygmaPublication Object
			SolrRecord solrRecord = jsonMapper.readValue(resultString, SolrRecord.class);
			SygmaPublication sygmaPublication = generateSygmaPublication(solrRecord);
			// Add the Publication Object
			sygmaResponse.getPublications().add(sygmaPublication);
		}
		// The null-omitting mapper writes no element for a publication field that was never set,
		// such as a missing title or description.
		return publicationXmlMapper.writerWithDefaultPrettyPrinter().writeValueAsString(sygmaResponse);
	}

	/**
	 * Follows the same flow as searchPublications, but each record becomes a SygmaDataset with its
	 * related publications, and the output is written with xmlMapper, which does not set the
	 * null-omitting inclusion.
	 */
	public String searchDatasets(final ResearchProductRequest researchProductRequest) throws IOException {
		// Convert Request to CustomSolrParams
		final CustomSolrParams customSolrParams = customSolrParamsMapper.toCustomSolrParams(researchProductRequest);

		// Get the Results
		final QueryResponse queryResponse = solrRepository.query(customSolrParams);
		final List<String> jsonResults = queryResponse.getResults().stream()
			.map(doc -> (String) doc.get("__json")) // the serialized record is stored in the "__json" field
			.collect(Collectors.toList());
		SygmaResponse sygmaResponse = new SygmaResponse();
		SygmaHeader header = generateSygmaHeader(researchProductRequest, queryResponse);
		sygmaResponse.setHeader(header);

		// Parse the results and refine to match the SygmaDataset Class
		sygmaResponse.setDatasets(new ArrayList<>());
		for (String resultString : jsonResults) {
			// Parse Json Results to create a SygmaDataset Object
			SolrRecord solrRecord = jsonMapper.readValue(resultString, SolrRecord.class);
			SygmaDataset sygmaDataset = generateSygmaDataset(solrRecord);
			sygmaResponse.getDatasets().add(sygmaDataset);
		}
		return xmlMapper.writerWithDefaultPrettyPrinter().writeValueAsString(sygmaResponse);
	}

	/**
	 * The page number is reported one-based: the request page has one added before it becomes
	 * text, so page 2 is reported as "3". Total is numFound, the count of all matches and not just
	 * this page, so 45 matches at size 10 report total "45" on every page.
	 */
	private static SygmaHeader generateSygmaHeader(final ResearchProductRequest researchProductRequest,
		final QueryResponse queryResponse) {
		SygmaHeader header = new SygmaHeader();
		header.setPage(researchProductRequest.getPage() + 1 + "");
		header.setSize(researchProductRequest.getSize().toString());
		header.setTotal(queryResponse.getResults().getNumFound() + "");
		return header;
	}

	/**
	 * Reads the header id, the result, the first instance and the best access right without null
	 * checks. A record missing any of these, or with an empty instance list, throws, and the
	 * exception aborts the whole search. Fields that are absent fall back as shown below.
	 */
	private static SygmaPublication generateSygmaPublication(final SolrRecord solrRecord) {
		final Result solrResult = solrRecord.getResult();

		SygmaPublication sygmaPublication = new SygmaPublication();
		sygmaPublication.setOpenaireid(solrRecord.getHeader().getId());
		// Keeps only pids whose type code equals "doi" ignoring case, in pid order; a record with
		// no pid list gets an empty DOI list.
		List<String> dois = Optional.ofNullable(solrRecord.getPid())
			.orElse(Collections.emptyList())
			.stream()
			.filter(p -> "doi".equalsIgnoreCase(p.getTypeCode()))
			.map(Pid::getValue)
			.collect(Collectors.toList());
		sygmaPublication.setDoi(dois);
		// Only the first description is used; any later ones are dropped.
		if ((solrResult.getDescription() != null) && (!solrResult.getDescription().isEmpty())) {
			sygmaPublication.setDescription(solrResult.getDescription().get(0));
		}
		sygmaPublication.setPublicationtype(solrResult.getInstance().get(0).getInstancetype());
		// A non-null main title wins even when it is empty; otherwise the first other title is
		// used, and with neither the title stays unset.
		if (solrResult.getMaintitle() != null) {
			sygmaPublication.setTitle(solrResult.getMaintitle());
		} else if ((solrResult.getOtherTitles() != null) && (!solrResult.getOtherTitles().isEmpty())) {
			sygmaPublication.setTitle(solrResult.getOtherTitles().get(0));
		}
		// Authors are ordered by ascending rank. The sort is stable, so equal ranks keep their
		// input order: A, B and C with ranks 2, 1 and 1 come out as B, C, A.
		List<String> authorNames = Optional.ofNullable(solrResult.getAuthor())
			.orElse(Collections.emptyList())
			.stream()
			.sorted(Comparator.comparing(Author::getRank))
			.map(Author::getFullname)
			.collect(Collectors.toList());
		sygmaPublication.setAuthors(authorNames);
		// A journal takes precedence and gives a one-element list of its name. The source list is
		// used only when there is no journal, and an empty source list leaves the field unset.
		if (solrResult.getJournal() != null) {
			sygmaPublication.setSourcejournal(List.of(solrResult.getJournal().getName()));
		} else if ((solrResult.getSource() != null) && (!solrResult.getSource().isEmpty())) {
			sygmaPublication.setSourcejournal(solrResult.getSource());
		}
		sygmaPublication.setDateofacceptance(solrResult.getPublicationdate());
		// To maintain order and return unique results, first collect urls to a LinkedHashSet
		Set<String> urls = solrResult.getInstance()
			.stream()
			.map(Instance::getUrl)
			.filter(Objects::nonNull)
			.flatMap(List::stream)
			.filter(Objects::nonNull)
			.collect(Collectors.toCollection(LinkedHashSet::new));
		// The set built above skips instances without a url list and skips null urls. A url
		// repeated across instances is kept once, at its first position, so [u1,u2] and [u2,u3]
		// give [u1,u2,u3].
		sygmaPublication.setWebresource(new ArrayList<>(urls));
		sygmaPublication.setBestlicense(solrResult.getBestaccessright().getCode());

		return sygmaPublication;
	}

	/**
	 * Uses the same id, DOI, description, title, author, licence and url rules as publications. It
	 * needs a non-null instance list but accepts an empty one, because no type is read from the
	 * first instance. It sets no date or source and adds publications built from the record's
	 * links.
	 */
	private static SygmaDataset generateSygmaDataset(final SolrRecord solrRecord) {
		final Result solrResult = solrRecord.getResult();

		SygmaDataset sygmaDataset = new SygmaDataset();
		sygmaDataset.setOpenaireid(solrRecord.getHeader().getId());

		List<String> dois = Optional.ofNullable(solrRecord.getPid())
			.orElse(Collections.emptyList())
			.stream()
			.filter(p -> "doi".equalsIgnoreCase(p.getTypeCode()))
			.map(Pid::getValue)
			.collect(Collectors.toList());
		sygmaDataset.setDoi(dois);
		if ((solrResult.getDescription() != null) && (!solrResult.getDescription().isEmpty())) {
			sygmaDataset.setDescription(solrResult.getDescription().get(0));
		}
		if (solrResult.getMaintitle() != null) {
			sygmaDataset.setTitle(solrResult.getMaintitle());
		} else if ((solrResult.getOtherTitles() != null) && (!solrResult.getOtherTitles().isEmpty())) {
			sygmaDataset.setTitle(solrResult.getOtherTitles().get(0));
		}
		List<String> authorNames = Optional.ofNullable(solrResult.getAuthor())
			.orElse(Collections.emptyList())
			.stream()
			.sorted(Comparator.comparing(Author::getRank))
			.map(Author::getFullname)
			.collect(Collectors.toList());
		sygmaDataset.setAuthors(authorNames);
		sygmaDataset.setBestlicense(solrResult.getBestaccessright().getCode());
		sygmaDataset.setRelatedPublications(new ArrayList<>());
		// To maintain order and return unique results, first collect urls to a LinkedHashSet
		Set<String> urls = solrResult.getInstance()
			.stream()
			.map(Instance::getUrl)
			.filter(Objects::nonNull)
			.flatMap(List::stream)
			.filter(Objects::nonNull)
			.collect(Collectors.toCollection(LinkedHashSet::new));
		sygmaDataset.setWebresource(new ArrayList<>(urls));
		// Replaces the empty list set above; a record without qualifying links still ends with an
		// empty list, not null.
		List<SygmaPublication> relatedPublications = extractRelatedPublications(solrRecord);
		sygmaDataset.setRelatedPublications(relatedPublications);

		return sygmaDataset;
	}

	/**
	 * Builds one SygmaPublication per qualifying link from the link's own header and fields only,
	 * without looking up the linked record. Output follows link order, and a null link list gives
	 * an empty result.
	 */
	private static List<SygmaPublication> extractRelatedPublications(final SolrRecord solrRecord) {
		List<SygmaPublication> relatedPublications = new ArrayList<>();
		List<RelatedRecord> links = Optional.ofNullable(solrRecord.getLinks()).orElse(Collections.emptyList());
		for (RelatedRecord relatedRecord : links) {
			RelatedRecordHeader h = relatedRecord.getHeader();
			String rc = (h != null) ? h.getRelationClass() : null;
			RecordType rt = (h != null) ? h.getRelatedRecordType() : null;

			// A link qualifies only when its relation class is exactly "IsRelatedTo", case
			// included, and its related type is missing or prints as "publication". A null header
			// gives a null relation class, so such a link never qualifies.
			if ("IsRelatedTo".equals(rc) && (rt == null || "publication".equals(rt.toString()))) {
				SygmaPublication relatedPublication = new SygmaPublication();
				if (h != null) {
					relatedPublication.setOpenaireid(h.getRelatedIdentifier());
					RecordType type = h.getRelatedRecordType();
					// The stored type is the enum constant's name(), which need not match the
					// toString() text tested in the filter.
					relatedPublication.setPublicationtype(type != null ? type.name() : null);
				}
				relatedPublication.setTitle(relatedRecord.getTitle());
				relatedPublication.setDateofacceptance(relatedRecord.getDateofacceptance());
				// An empty or missing author list leaves the authors unset rather than storing an
				// empty list.
				if ((relatedRecord.getAuthor() != null) && (!relatedRecord.getAuthor().isEmpty())) {
					relatedPublication.setAuthors(relatedRecord.getAuthor());
				}
				relatedPublication.setDescription(relatedRecord.getDescription());
				relatedPublications.add(relatedPublication);
			}
		}
		return relatedPublications;
	}

}
