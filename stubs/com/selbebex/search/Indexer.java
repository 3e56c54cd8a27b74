/*
 * Stand-in for the product's own indexer, which can't be had here. It writes the index files
 * that SearchInfo reads, from a folder of documents, for the tests and for trying SearchExample:
 *   Indexer <documentsFolder> <indexFolder>
 * Every file below the folder, in path order, is a URL; words are runs of letters, digits and
 * '_', lower-cased; a keyword's score in a URL is how often it occurs there; section 1 is the
 * first line, 2 the rest.
 */
package com.selbebex.search;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Indexer {
	private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{Nd}_]+");

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: Indexer <documentsFolder> <indexFolder>");
			System.exit(1);
		}
		index(Paths.get(args[0]), Paths.get(args[1]));
	}

	static void index(Path documents, Path indexFolder) throws IOException {
		List<String> URLs;
		try (Stream<Path> files = Files.walk(documents)) {
			URLs = files.filter(Files::isRegularFile).map(file -> documents.relativize(file).toString().replace('\\', '/'))
					.sorted().collect(Collectors.toList());
		}

		// Keywords are held as their UTF-8 bytes, one per char, so that the maps' order is byte order.
		// keyword -> URL ID -> its positions there
		TreeMap<String, TreeMap<Integer, List<Integer>>> postings = new TreeMap<>();
		// per URL: keyword -> its positions there
		List<TreeMap<String, List<Integer>>> URLWords = new ArrayList<>();
		int[] firstLineWords = new int[URLs.size()];

		for (int URLIndex = 0; URLIndex < URLs.size(); URLIndex++) {
			String text = new String(Files.readAllBytes(documents.resolve(URLs.get(URLIndex))), StandardCharsets.UTF_8);
			int firstLineEnd = text.indexOf('\n') < 0 ? text.length() : text.indexOf('\n');
			TreeMap<String, List<Integer>> words = new TreeMap<>();
			Matcher matcher = WORD.matcher(text);
			for (int position = 0; matcher.find(); position++) {
				if (matcher.start() < firstLineEnd) {
					firstLineWords[URLIndex]++;
				}
				String word = new String(matcher.group().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
				List<Integer> positions = words.computeIfAbsent(word, w -> new ArrayList<>());
				positions.add(position);
				postings.computeIfAbsent(word, w -> new TreeMap<>()).put(URLIndex + 1, positions);
			}
			URLWords.add(words);
		}

		Files.createDirectories(indexFolder);
		Files.write(indexFolder.resolve(SearchInfo.SETTINGS_FILE), "sectionsSize=1\n".getBytes(StandardCharsets.ISO_8859_1));

		Map<String, Integer> keywordIds = new HashMap<>();
		try (DataOutputStream names = open(indexFolder, SearchInfo.KEYWORD_FILE);
			 DataOutputStream keywordIndex = open(indexFolder, SearchInfo.KEYWORD_INDEX_FILE);
			 DataOutputStream postingsFile = open(indexFolder, SearchInfo.POSTINGS_FILE)) {
			int posting = 0;
			for (Map.Entry<String, TreeMap<Integer, List<Integer>>> keyword : postings.entrySet()) {
				keywordIds.put(keyword.getKey(), keywordIds.size() + 1);
				keywordIndex.writeInt(keywordIds.size());
				keywordIndex.writeInt(names.size());
				keywordIndex.writeInt(posting);
				keywordIndex.writeInt(keyword.getValue().size());
				names.writeBytes(keyword.getKey());
				for (Map.Entry<Integer, List<Integer>> URL : keyword.getValue().entrySet()) {
					List<Integer> positions = URL.getValue();
					int firstLine = firstLineWords[URL.getKey() - 1];
					postingsFile.writeInt(URL.getKey());
					postingsFile.writeInt(positions.size());
					postingsFile.writeByte((positions.get(0) < firstLine ? 1 : 0) | (positions.get(positions.size() - 1) >= firstLine ? 2 : 0));
					posting++;
				}
			}
		}

		try (DataOutputStream URLIndexFile = open(indexFolder, SearchInfo.URL_INDEX_FILE);
			 DataOutputStream URLFile = open(indexFolder, SearchInfo.URL_FILE);
			 DataOutputStream positionsIndex1 = open(indexFolder, SearchInfo.POSITIONS_INDEX1_FILE);
			 DataOutputStream positionsIndex2 = open(indexFolder, SearchInfo.POSITIONS_INDEX2_FILE);
			 DataOutputStream positionsFile = open(indexFolder, SearchInfo.POSITIONS_FILE)) {
			for (int URLIndex = 0; URLIndex < URLs.size(); URLIndex++) {
				Path file = documents.resolve(URLs.get(URLIndex));
				LocalDate day = Files.getLastModifiedTime(file).toInstant().atZone(ZoneOffset.UTC).toLocalDate();
				URLIndexFile.writeInt(URLIndex + 1);
				URLIndexFile.writeInt(URLFile.size());
				URLIndexFile.writeInt(0);
				URLIndexFile.writeInt(0);
				URLIndexFile.writeInt((int)Files.size(file));
				URLIndexFile.writeInt(day.getYear());
				URLIndexFile.writeInt(day.getMonthValue());
				URLIndexFile.writeInt(day.getDayOfMonth());
				URLFile.write(URLs.get(URLIndex).getBytes(StandardCharsets.UTF_8));

				positionsIndex1.writeInt(URLIndex + 1);
				positionsIndex1.writeInt(positionsIndex2.size() / 8);
				for (Map.Entry<String, List<Integer>> keyword : URLWords.get(URLIndex).entrySet()) {
					positionsIndex2.writeInt(keywordIds.get(keyword.getKey()));
					positionsIndex2.writeInt(positionsFile.size() / 4);
					for (int position : keyword.getValue()) {
						positionsFile.writeInt(position);
					}
				}
			}
		}
	}

	private static DataOutputStream open(Path folder, String name) throws IOException {
		return new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(folder.resolve(name))));
	}
}
