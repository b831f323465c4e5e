/*
 * Standalone main that parses a fixed JSON array into SolrRecord objects with Jackson, then writes
 * those records to standard output as CSV using a hand-built column schema with a header row.
 * Parsing, writing and the success message all share one try block. An IOException from either
 * step prints its stack trace and skips the message.
 */
package eu.bratavex;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import eu.bratavex.dhp.schema.solr.SolrRecord;

import java.io.IOException;
import java.util.List;

public class CSVTest {
    public static void main(String[] args)
            {


                // The literal must be a JSON array, because it is read as a List; a lone JSON
                // object would fail to parse with a default ObjectMapper.
                String resultString = "[{\"header\":{\"id\":\"issn___print::d23addd120663195848219be0cdc1ddb\",\"originalId\":[\"issn___print::1226-5926\"],\"recordType\":\"datasource\",\"deletedbyinference\":false},\"collectedfrom\":[{\"dsId\":\"10|openaire____::081b82f96300b6a6e3d282bad31cb6e2\",\"dsName\":\"Crossref\"},{\"dsId\":\"10|openaire____::081b82f96300b6a6e3d282bad31cb6e2\",\"dsName\":\"Crossref\"}],\"datasource\":{\"datasourcetype\":{\"code\":\"pubsrepository::journal\",\"label\":\"Journal\"},\"datasourcetypeui\":{\"code\":\"Journal archive\",\"label\":\"Journal archive\"},\"eosctype\":{\"code\":\"Data Source\",\"label\":\"Data Source\"},\"eoscdatasourcetype\":{\"code\":\"Journal archive\",\"label\":\"Journal Archive\"},\"openairecompatibility\":{\"code\":\"hostedBy\",\"label\":\"collected from a compatible aggregator\"},\"officialname\":\"Journal of Biblical Text Research\",\"englishname\":\"Journal of Biblical Text Research\",\"namespaceprefix\":\"jrnl12265926\",\"latitude\":\"0.0\",\"longitude\":\"0.0\",\"odnumberofitems\":\"0.0\",\"versioning\":false,\"versioncontrol\":false,\"journal\":{\"name\":\"Journal of Biblical Text Research\",\"issnPrinted\":\"1226-5926\"},\"thematic\":false,\"contentpolicies\":[{\"code\":\"Journal articles\",\"label\":\"Journal articles\"}],\"consenttermsofuse\":false,\"fulltextdownload\":false}}]";

                // Convert JSON string to a list of SolrRecord objects
                ObjectMapper objectMapper = new ObjectMapper();
                // Starts as null only so the variable is declared outside the try; it is read only
                // inside the try, after readValue has succeeded.
                List<SolrRecord> records = null;
                try {
                    // The anonymous TypeReference subclass keeps the generic element type. With
                    // plain List.class, Jackson would build a list of LinkedHashMap values instead
                    // of SolrRecord objects.
                    records = objectMapper.readValue(resultString, new TypeReference<List<SolrRecord>>() {
                    });



                // Build a CSV schema with the selected columns and a header row
                CsvMapper csvMapper = new CsvMapper();
                // Columns are matched by name to record properties, and their order follows the
                // addColumn calls. withHeader makes the first output line those names, here
                // officialname,openairecompatibility.
                CsvSchema schema = CsvSchema.builder()
                        .addColumn("officialname")
                        .addColumn("openairecompatibility")

                        .build()
                        .withHeader();
                // Write the records as CSV to standard output
                csvMapper.writer(schema).writeValue(System.out, records);

                // Reached only when both readValue and writeValue return without throwing.
                System.out.println("CSV file created successfully.");} catch (IOException e) {
                    e.printStackTrace();
                }

            }
}
