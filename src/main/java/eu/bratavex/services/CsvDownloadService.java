/*
 * Streams search results as UTF-8 CSV to a caller's output stream, fetching them page by page
 * through a Solr cursor. streamCsv writes one row per Solr document. streamSpecialCsv parses each
 * result into a SolrRecord and flattens it into one or more ResearchProductCsv rows. The
 * EntityRequest subclass picks the CSV type: research product, project, datasource or service
 * (both use DatasourceCsv), organization or person; any other type throws
 * IllegalArgumentException. Schemas carry no header, so the optional header line is rendered
 * separately first. Both loops stop once the cursor mark stops changing or 2000 records are
 * counted, and both close the output stream when done.
 */
package eu.bratavex.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import eu.bratavex.dhp.schema.solr.SolrRecord;
import eu.bratavex.dto.request.DatasourceRequest;
import eu.bratavex.dto.request.EntityRequest;
import eu.bratavex.dto.request.OrganizationRequest;
import eu.bratavex.dto.request.PersonRequest;
import eu.bratavex.dto.request.ProjectRequest;
import eu.bratavex.dto.request.ResearchProductRequest;
import eu.bratavex.dto.request.ServiceRequest;
import eu.bratavex.dto.response.CustomSolrBody;
import eu.bratavex.helpers.csv.CsvEntity;
import eu.bratavex.helpers.csv.DatasourceCsv;
import eu.bratavex.helpers.csv.OrganizationCsv;
import eu.bratavex.helpers.csv.PersonCsv;
import eu.bratavex.helpers.csv.ProjectCsv;
import eu.bratavex.helpers.csv.ResearchProductCsv;
import eu.bratavex.helpers.csv.ResearchProductCsvConverter;
import eu.bratavex.mappers.csv.DatasourceCsvMapper;
import eu.bratavex.mappers.csv.OrganizationCsvMapper;
import eu.bratavex.mappers.csv.PersonCsvMapper;
import eu.bratavex.mappers.csv.ProjectCsvMapper;
import eu.bratavex.mappers.csv.ResearchProductCsvMapper;
import eu.bratavex.mappers.response.CustomSolrBodyMapper;
import eu.bratavex.mappers.solr.CustomSolrParamsMapper;
import eu.bratavex.repository.SolrRepository;
import eu.bratavex.solr.CustomSolrParams;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/*
 * Service that handles CSV stream
 *
 */

@Service
public class CsvDownloadService<T extends CsvEntity> {

	private static final Logger log = LoggerFactory.getLogger(CsvDownloadService.class);

	@Autowired
	OrganizationCsvMapper organizationCsvMapper;

	@Autowired
	DatasourceCsvMapper datasourceCsvMapper;

	@Autowired
	ProjectCsvMapper projectCsvMapper;

	@Autowired
	ResearchProductCsvMapper researchProductCsvMapper;

	@Autowired
	PersonCsvMapper personCsvMapper;

	@Autowired
	CustomSolrParamsMapper customSolrParamsMapper;

	@Autowired
	SolrRepository solrRepository;

	@Autowired
	CustomSolrBodyMapper customSolrBodyMapper;

	@Autowired
	ResearchProductCsvConverter researchProductCsvConverter;

	/**
	 * Unknown JSON properties are ignored, so fields in __json that SolrRecord lacks do not break
	 * parsing.
	 */
	final ObjectMapper objectMapper = new ObjectMapper()
		.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	/**
	 * Shared for schemas and writers, so header and data rows derive their columns from the same
	 * class.
	 */
	final CsvMapper csvMapper = new CsvMapper();

	public void streamCsv(final EntityRequest entityRequest,
		OutputStream outputStream, boolean hasTitle) {

		// Built once and then updated in place with each next cursor mark, so every loop iteration
		// requests the following page.
		CustomSolrParams initialParams = customSolrParamsMapper.toCustomCursorSolrParams(entityRequest);

		// "*" is Solr's starting cursor mark.
		String cursorMark = "*";
		int streamedRows = 0;

		// Prepare CSV mapping
		CsvSchema schema = getCsvSchema(entityRequest);
		// Bound to a header-free schema, so each writeValueAsString call yields a single data line
		// ending in "\n".
		ObjectWriter csvWriterRow = csvMapper.writer(schema);
		// The writer itself is never closed; every write is flushed at once, so closing the raw
		// stream in finally loses no buffered text.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));

		try {

			// write the header
			if (hasTitle) {
				writeCsvHeaderRow(entityRequest, writer);
			}

			while (true) {
				QueryResponse queryResponse = solrRepository.cursorQuery(initialParams);
				SolrDocumentList docs = queryResponse.getResults();

				// streamedRows counts documents, and each document here yields exactly one CSV
				// row.
				for (SolrDocument doc : docs) {
					writeCsvRow(entityRequest, doc, csvWriterRow, writer);
					streamedRows++;
				}
				// cursor management
				String nextCursorMark = queryResponse.getNextCursorMark();
				// An unchanged mark means Solr has no more results. The cap is checked only after
				// a whole page, so with rows=300 the seventh page reaches 2100 before stopping.
				if (cursorMark.equals(nextCursorMark) || streamedRows >= 2000) {
					break;
				}
				cursorMark = nextCursorMark;
				// Updates the shared params, so the next cursorQuery continues after the last
				// document of this page.
				initialParams.setCursorMark(cursorMark);
			}

		} catch (IOException | ReflectiveOperationException e) {
			// Only IO and reflection errors are caught; the caller returns normally with a
			// truncated CSV. Other runtime exceptions still propagate after finally closes the
			// stream.
			log.error("Error during Solr cursor search.", e);
		} finally {
			try {
				// Closes the caller's stream as well, so the caller cannot append anything after
				// this method returns.
				outputStream.close();
			} catch (IOException e) {
				log.error("Error closing OutputStream", e);
			}
		}
	}

	/**
	 * Cursor loop like streamCsv, but each record can produce several rows, and those rows are
	 * always ResearchProductCsv written with the schema chosen from entityRequest.
	 */
	public void streamSpecialCsv(EntityRequest entityRequest,
		OutputStream outputStream, boolean hasTitle) {

		CustomSolrParams initialParams = customSolrParamsMapper.toCustomCursorSolrParams(entityRequest);

		String cursorMark = "*";
		int streamedRows = 0;

		// Prepare CSV mapping
		CsvSchema schema = getCsvSchema(entityRequest);
		ObjectWriter csvWriterRow = csvMapper.writer(schema);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));

		try {

			// write the header
			if (hasTitle) {
				writeCsvHeaderRow(entityRequest, writer);
			}

			while (true) {

				QueryResponse queryResponse = solrRepository.cursorQuery(initialParams);

				// Results are read as JSON strings through CustomSolrBodyMapper instead of taking
				// the __json field straight from SolrDocument.
				CustomSolrBody solrBody = customSolrBodyMapper.toCustomSolrBody(queryResponse);

				List<String> jsonResults = solrBody.getResults();

				for (String resultString : jsonResults) {
					SolrRecord solrRecord = objectMapper.readValue(resultString, SolrRecord.class);
					// One record can expand to several rows; for example, a record giving three
					// rows still counts once toward the 2000 cap.
					List<ResearchProductCsv> flattenedProducts = researchProductCsvConverter.flattenProjects(solrRecord);
					for (ResearchProductCsv csvEntity : flattenedProducts) {
						String csvRow = csvWriterRow.writeValueAsString(csvEntity);
						writer.write(csvRow);
						writer.flush(); // Flush after each write
					}
					// Counted per record rather than per CSV line, so the output may contain well
					// over 2000 lines.
					streamedRows++;

				}

				// cursor management
				String nextCursorMark = queryResponse.getNextCursorMark();
				if (cursorMark.equals(nextCursorMark) || streamedRows >= 2000) {
					break;
				}
				cursorMark = nextCursorMark;
				initialParams.setCursorMark(cursorMark);
			}

		} catch (IOException | ReflectiveOperationException e) {
			log.error("Error during Solr cursor search", e);
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
				log.error("Error closing OutputStream", e);
			}
		}

	}

	/**
	 * Write the body row
	 * @param entityRequest
	 * @param doc
	 * @param csvWriterRow
	 * @param writer
	 * @throws IOException
	 */
	private void writeCsvRow(EntityRequest entityRequest, SolrDocument doc, ObjectWriter csvWriterRow,
		BufferedWriter writer) throws IOException {

		// Holds the whole record as JSON, which is the only field SolrRepository asks Solr to
		// return.
		String json = (String) doc.get("__json");

		SolrRecord solrRecord = objectMapper.readValue(json, SolrRecord.class);
		String csvRow = convertSolrRecordToCsv(entityRequest, solrRecord, csvWriterRow);
		writer.write(csvRow);
		// Flushing per row pushes data to the client progressively instead of holding the whole
		// export in memory.
		writer.flush(); // Flush after each write
	}

	/**
	 * write the header row
	 * @param entityRequest
	 * @param writer
	 * @throws ReflectiveOperationException
	 * @throws IOException
	 */
	private void writeCsvHeaderRow(EntityRequest entityRequest, BufferedWriter writer)
		throws ReflectiveOperationException, IOException {

		String headerRow = getHeaderRow(entityRequest);

		writer.write(headerRow);
		// The header is cut at "\n" by getHeaderRow and so lacks an ending, while data rows bring
		// their own "\n"; newLine writes the platform's line separator instead.
		writer.newLine();
		writer.flush();
	}

	/**
	 * schemaFor derives columns from the CSV class's properties; the header is left out because
	 * writeCsvHeaderRow writes it once on its own.
	 */
	private CsvSchema getCsvSchema(EntityRequest entityRequest) {

		if (entityRequest instanceof ResearchProductRequest) {
			return csvMapper.schemaFor(ResearchProductCsv.class).withoutHeader();
		} else if (entityRequest instanceof ProjectRequest) {
			return csvMapper.schemaFor(ProjectCsv.class).withoutHeader();
		} else if (entityRequest instanceof DatasourceRequest || entityRequest instanceof ServiceRequest) {
			return csvMapper.schemaFor(DatasourceCsv.class).withoutHeader();
		} else if (entityRequest instanceof OrganizationRequest) {
			return csvMapper.schemaFor(OrganizationCsv.class).withoutHeader();
		} else if (entityRequest instanceof PersonRequest) {
			return csvMapper.schemaFor(PersonCsv.class).withoutHeader();
		} else {
			// A null request also lands here, since instanceof is false for null, and then throws
			// NullPointerException from getClass.
			throw new IllegalArgumentException("Unsupported EntityRequest type: " + entityRequest.getClass().getSimpleName());
		}

	}

	/**
	 * Renders an empty instance with a header-enabled schema and keeps only the first line, which
	 * is the header. The split uses the "\n" that the CSV writer ends each line with.
	 */
	private String getHeaderRow(EntityRequest entityRequest)
		throws ReflectiveOperationException, JsonProcessingException {
		// Example: writing an empty instance with a header schema gives "colA,colB\n,\n", and the
		// split keeps "colA,colB". Each CSV class needs a no-argument constructor, otherwise
		// ReflectiveOperationException is thrown.
		CsvSchema headerSchema = null;
		ObjectWriter csvWriterHeader = null;
		if (entityRequest instanceof ResearchProductRequest) {
			headerSchema = csvMapper.schemaFor(ResearchProductCsv.class).withHeader();
			csvWriterHeader = csvMapper.writer(headerSchema);
			return csvWriterHeader.writeValueAsString(ResearchProductCsv.class.getDeclaredConstructor().newInstance())
				.split("\n")[0];// Get just the header row
		} else if (entityRequest instanceof ProjectRequest) {
			headerSchema = csvMapper.schemaFor(ProjectCsv.class).withHeader();
			csvWriterHeader = csvMapper.writer(headerSchema);
			return csvWriterHeader.writeValueAsString(ProjectCsv.class.getDeclaredConstructor().newInstance())
				.split("\n")[0];

		} else if (entityRequest instanceof DatasourceRequest || entityRequest instanceof ServiceRequest) {
			headerSchema = csvMapper.schemaFor(DatasourceCsv.class).withHeader();
			csvWriterHeader = csvMapper.writer(headerSchema);
			return csvWriterHeader.writeValueAsString(DatasourceCsv.class.getDeclaredConstructor().newInstance())
				.split("\n")[0];

		} else if (entityRequest instanceof OrganizationRequest) {
			headerSchema = csvMapper.schemaFor(OrganizationCsv.class).withHeader();
			csvWriterHeader = csvMapper.writer(headerSchema);
			return csvWriterHeader.writeValueAsString(OrganizationCsv.class.getDeclaredConstructor().newInstance())
				.split("\n")[0];
		} else if (entityRequest instanceof PersonRequest) {
			headerSchema = csvMapper.schemaFor(PersonCsv.class).withHeader();
			csvWriterHeader = csvMapper.writer(headerSchema);
			return csvWriterHeader.writeValueAsString(PersonCsv.class.getDeclaredConstructor().newInstance())
				.split("\n")[0];
		} else {
			throw new IllegalArgumentException("Unsupported EntityRequest type: " + entityRequest.getClass().getSimpleName());
		}

	}

	private CsvEntity createEntityCsvInstance(EntityRequest entityRequest) throws ReflectiveOperationException {

		if (entityRequest instanceof ResearchProductRequest) {
			return ResearchProductCsv.class.getDeclaredConstructor().newInstance();
		} else if (entityRequest instanceof ProjectRequest) {
			return ProjectCsv.class.getDeclaredConstructor().newInstance();
		} else if (entityRequest instanceof DatasourceRequest || entityRequest instanceof ServiceRequest) {
			return DatasourceCsv.class.getDeclaredConstructor().newInstance();
		} else if (entityRequest instanceof OrganizationRequest) {
			return OrganizationCsv.class.getDeclaredConstructor().newInstance();
		} else if (entityRequest instanceof PersonRequest) {
			return PersonCsv.class.getDeclaredConstructor().newInstance();
		} else {
			throw new IllegalArgumentException("Unsupported EntityRequest type: " + entityRequest.getClass().getSimpleName());
		}
	}

	/**
	 * csvWriterRow must come from getCsvSchema for the same request, otherwise the mapped object
	 * does not match the schema's columns.
	 */
	private String convertSolrRecordToCsv(EntityRequest entityRequest, SolrRecord solrRecord, ObjectWriter csvWriterRow)
		throws JsonProcessingException {
		// Map SolrRecord to the appropriate CSV type

		if (entityRequest instanceof ResearchProductRequest) {
			// Each branch calls its own injected mapper to build the CSV object from the record,
			// then renders it as one line.
			return csvWriterRow.writeValueAsString(researchProductCsvMapper.toResearchProductCsv(solrRecord));
		} else if (entityRequest instanceof ProjectRequest) {
			return csvWriterRow.writeValueAsString(projectCsvMapper.toProjectCsv(solrRecord));
		} else if (entityRequest instanceof DatasourceRequest || entityRequest instanceof ServiceRequest) {
			return csvWriterRow.writeValueAsString(datasourceCsvMapper.toDatasourceCsv(solrRecord));
		} else if (entityRequest instanceof OrganizationRequest) {
			return csvWriterRow.writeValueAsString(organizationCsvMapper.toOrganizationCsv(solrRecord));
		} else if (entityRequest instanceof PersonRequest) {
			return csvWriterRow.writeValueAsString(personCsvMapper.toPersonCsv(solrRecord));
		} else {
			throw new IllegalArgumentException("Unsupported EntityRequest type: " + entityRequest.getClass().getSimpleName());
		}
	}

}
