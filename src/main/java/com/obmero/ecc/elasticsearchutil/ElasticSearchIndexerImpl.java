package com.obmero.ecc.elasticsearchutil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpHost;
import org.elasticsearch.ElasticsearchStatusException;
import org.elasticsearch.action.admin.indices.alias.Alias;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.rest.RestStatus;

import com.obmero.utils.date.DateUtils;

/**
 * The program's connection to Elasticsearch, which holds the monitor log and alarm log (daily
 * indices "itoss_yyyy-MM-dd", alias "itoss"), the syslog (daily "itoss_syslog_yyyy-MM-dd", alias
 * "itoss_syslog"), "itoss_status_statistics" and "itoss_log_statistics". The server address is
 * the system property "es.url" (host:port or URL, several separated by commas), by default
 * 127.0.0.1:9200.
 */
public class ElasticSearchIndexerImpl {
	public static final String ES_URL_PROPERTY = "es.url";
	public static final String DEFAULT_ES_URL = "127.0.0.1:9200";
	public static final String ITOSS = "itoss";
	public static final String ITOSS_SYSLOG = "itoss_syslog";

	/**
	 * One mapping for every index: strings are keywords (terms aggregations and exact matches on
	 * ids, entries, statuses), the time fields are dates, values numbers, the syslog message text.
	 */
	private static final String MAPPING = "{\"dynamic_templates\":[{\"strings\":{\"match_mapping_type\":\"string\",\"mapping\":{\"type\":\"keyword\"}}}],"
			+ "\"properties\":{"
			+ "\"LogTime\":{\"type\":\"date\"},\"AlarmTime\":{\"type\":\"date\"},"
			+ "\"StatusStartTime\":{\"type\":\"date\"},\"StatusEndTime\":{\"type\":\"date\"},"
			+ "\"CreatedDateTime\":{\"type\":\"date\"},"
			+ "\"MonitorIntValue\":{\"type\":\"double\"},\"MaxValue\":{\"type\":\"double\"},"
			+ "\"AvgValue\":{\"type\":\"double\"},\"MinValue\":{\"type\":\"double\"},"
			+ "\"Times\":{\"type\":\"integer\"},\"IsReturnInt\":{\"type\":\"boolean\"},"
			+ "\"message\":{\"type\":\"text\"}}}";

	/**
	 * Built once on first use and never replaced; the es.url property is read only at that point.
	 */
	private static ElasticSearchIndexerImpl indexImpl;

	private final RestHighLevelClient client;

	/**
	 * Each comma-separated part becomes one host; HttpHost.create takes "host:port" or a URL and
	 * defaults the scheme to http.
	 */
	private ElasticSearchIndexerImpl(String url) {
		String[] hosts = url.split(",");
		HttpHost[] httpHosts = new HttpHost[hosts.length];
		for (int i = 0; i < hosts.length; i++) {
			httpHosts[i] = HttpHost.create(hosts[i].trim());
		}
		client = new RestHighLevelClient(RestClient.builder(httpHosts));
	}

	/**
	 * synchronized so that concurrent first calls build only one client.
	 */
	public static synchronized ElasticSearchIndexerImpl getIndexImpl() {
		if (indexImpl == null) {
			indexImpl = new ElasticSearchIndexerImpl(System.getProperty(ES_URL_PROPERTY, DEFAULT_ES_URL));
		}
		return indexImpl;
	}

	public RestHighLevelClient getClient() {
		return client;
	}

	/** True when the server answers a ping. */
	public static boolean isconnected() {
		try {
			// An IOException counts as not connected.
			return getIndexImpl().getClient().ping(RequestOptions.DEFAULT);
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean indexExists(String index) {
		try {
			// Here an unreachable server throws IllegalStateException rather than answering false,
			// so the caller does not go on to create the index.
			return getIndexImpl().getClient().indices().exists(new GetIndexRequest(index), RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new IllegalStateException("Elasticsearch not reachable: " + e.getMessage(), e);
		}
	}

	/**
	 * Creates the index, unless it exists, with the program's mapping and no replicas (one node). A daily monitor log
	 * index also gets the alias "itoss", a daily syslog index the alias "itoss_syslog".
	 */
	public static void createIndex(String index) {
		CreateIndexRequest request = new CreateIndexRequest(index);
		// One shard and no replicas: on a single node a replica could never be assigned, and the
		// index would stay yellow.
		request.settings(Settings.builder().put("index.number_of_shards", 1).put("index.number_of_replicas", 0));
		request.mapping(MAPPING, XContentType.JSON);
		// String.matches needs the whole name to match, so a syslog index never takes this branch,
		// since "syslog" follows "itoss_" rather than a date. The statistics indices get no alias.
		if (index.matches(ITOSS + "_\\d{4}-\\d{2}-\\d{2}")) {
			request.alias(new Alias(ITOSS));
		} else if (index.matches(ITOSS_SYSLOG + "_\\d{4}-\\d{2}-\\d{2}")) {
			request.alias(new Alias(ITOSS_SYSLOG));
		}
		try {
			getIndexImpl().getClient().indices().create(request, RequestOptions.DEFAULT);
		} catch (ElasticsearchStatusException e) {
			// created meanwhile (e.g. TwohoursReport creates today's index without asking first)
			if (e.status() != RestStatus.BAD_REQUEST || !e.getMessage().contains("resource_already_exists_exception")) {
				throw e;
			}
		} catch (IOException e) {
			throw new IllegalStateException("Elasticsearch not reachable: " + e.getMessage(), e);
		}
	}

	/**
	 * The existing daily monitor log indices of the days from begin to end (epoch milliseconds or
	 * "yyyy-MM-dd HH:mm:ss"; null or unreadable means no bound), or {"itoss"} when there is none.
	 */
	public static String[] getItossIndicesFromDate(String begin, String end) {
		return getDailyIndices(ITOSS, begin, end);
	}

	/** As getItossIndicesFromDate, for the daily syslog indices; {"itoss_syslog"} when there is none. */
	public static String[] getItossSysLogIndicesFromDate(String begin, String end) {
		return getDailyIndices(ITOSS_SYSLOG, begin, end);
	}

	private static String[] getDailyIndices(String prefix, String begin, String end) {
		String from = day(begin);
		String to = day(end);
		List<String> indices = new ArrayList<String>();
		try {
			// For "itoss" the wildcard also returns the syslog and statistics indices; the regex
			// below keeps only the exact daily names.
			GetIndexRequest request = new GetIndexRequest(prefix + "_*");
			for (String index : getIndexImpl().getClient().indices().get(request, RequestOptions.DEFAULT).getIndices()) {
				if (!index.matches(prefix + "_\\d{4}-\\d{2}-\\d{2}")) {
					continue;
				}
				String d = index.substring(prefix.length() + 1);
				// yyyy-MM-dd text sorts in date order, so compareTo compares days. Both bounds are
				// inclusive.
				if ((from == null || d.compareTo(from) >= 0) && (to == null || d.compareTo(to) <= 0)) {
					indices.add(index);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Elasticsearch not reachable: " + e.getMessage(), e);
		}
		// MonitorLogImpl searches this name leniently, so a missing alias gives no rows instead of
		// an error.
		if (indices.isEmpty()) {
			return new String[] { prefix };
		}
		String[] ret = indices.toArray(new String[0]);
		// Sorted so that the indices run from the oldest day to the newest.
		Arrays.sort(ret);
		return ret;
	}

	/** The yyyy-MM-dd day of a time given as epoch milliseconds or "yyyy-MM-dd HH:mm:ss"; null if neither. */
	private static String day(String time) {
		// Null means no bound on that side.
		if (time == null) {
			return null;
		}
		Date date;
		try {
			// Epoch milliseconds are tried first, so a purely numeric text is never read as a date
			// string.
			date = new Date(Long.parseLong(time.trim()));
		} catch (NumberFormatException e) {
			try {
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
			} catch (ParseException e1) {
				// An unreadable time drops that bound instead of failing.
				return null;
			}
		}
		return DateUtils.formatYMDDate(date);
	}
}
