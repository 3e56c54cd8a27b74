/*
 * Builds one index for the whole class from five dated documents through Indexer, then runs
 * queries through AdvSearchEngine and compares the results, written as "URL score" in result
 * order, with fixed strings. All tests share that index, so none may change it; phraseSearch
 * copies it into its own folder instead. Expected scores follow the indexer, which scores a word
 * by how often it occurs in a document and makes the first line section 1, the rest section 2.
 */
package com.selbebex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdvSearchEngineTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	private static String index;

	@BeforeClass
	public static void buildIndex() throws Exception {
		Path documents = folder.newFolder("documents").toPath();
		// Each document gets a fixed modification day, which the index keeps as its date;
		// sub/e.txt checks a URL in a subfolder.
		write(documents, "a.txt", "red apple pie\nbanana\n", "2020-01-05");
		write(documents, "b.html", "banana split\napple apple cherry\n", "2021-03-01");
		write(documents, "c.txt", "apple red\nred green apple\n", "2019-07-07");
		write(documents, "d.md", "cherry\nnaïve 日本 cafe e-mail apply\n", "2020-01-04");
		Files.createDirectories(documents.resolve("sub"));
		write(documents, "sub/e.txt", "Extra unrelated words\n", "2022-02-02");
		index = folder.getRoot() + "/index";
		Indexer.index(documents, new File(index).toPath());
	}

	private static void write(Path documents, String name, String text, String day) throws Exception {
		Path file = Files.write(documents.resolve(name), text.getBytes(StandardCharsets.UTF_8));
		// Noon UTC keeps the day unchanged when the indexer turns the time into a UTC date.
		Files.setLastModifiedTime(file, FileTime.from(Instant.parse(day + "T12:00:00Z")));
	}

	// The results as "URL score", in their order.
	private static String search(String indexFolder, int maxResults, String query, int sortType, char[] specialCharacters, int codepage, ArrayList keywordList) {
		ArrayList resultList = new ArrayList();
		// The 2 is minKeywordLength; highlightList shows a one-letter word such as x being left
		// out of matching.
		new AdvSearchEngine(new SearchInfo(), 2, maxResults, indexFolder, new SearchFilter())
				.searchStart(query, sortType, specialCharacters, resultList, keywordList, codepage);
		return ((List<SearchResult>)resultList).stream().map(result -> result.URL + " " + result.score).collect(Collectors.joining(", "));
	}

	private static String search(String query) {
		return search(index, 100, query, 0, null, 65001, new ArrayList());
	}

	private static String keywords(ArrayList keywordList) {
		return ((List<KeywordInfo>)keywordList).stream()
				.map(keyword -> keyword.keyword + " " + keyword.expressionId + " " + keyword.expressionPos + " " + keyword.bExpressionEnd)
				.collect(Collectors.joining(", "));
	}

	@Test
	public void booleanSearch() {
		// Words without an operator are ANDed and their scores add: b.html holds apple twice and
		// banana once, 2 + 1 = 3; a.txt, 1 + 1 = 2.
		assertEquals("b.html 3, a.txt 2", search("apple banana"));
		assertEquals("b.html 11, c.txt 2, a.txt 1, d.md 1", search("apple OR cherry"));
		assertEquals("c.txt 2", search("apple not banana"));
		assertEquals("d.md 1, sub/e.txt 1", search("NOT apple"));
		assertEquals("b.html 12, a.txt 2", search("[apple Or cherry] banana"));
		// {OPOR} makes the words ORed, so c.txt, with apple but no banana, now matches.
		assertEquals("b.html 11, a.txt 9, c.txt 2", search("{OPOR} apple banana"));
	}

	@Test
	public void phraseSearch() throws Exception {
		// Only a.txt has red directly before apple; c.txt holds both words but in other orders.
		assertEquals("a.txt 2", search("\"red apple\""));
		assertEquals("c.txt 4", search("\"apple red\""));
		assertEquals("a.txt 3", search("\"red apple pie\""));

		String noPositions = folder.newFolder("noPositions").getPath();
		for (File file : new File(index).listFiles()) {
			if (!file.getName().startsWith("positions")) {
				Files.copy(file.toPath(), new File(noPositions, file.getName()).toPath());
			}
		}
		// Without the positions files the phrase is matched by its words alone, so c.txt joins in.
		assertEquals("c.txt 4, a.txt 2", search(noPositions, 100, "\"red apple\"", 0, null, 65001, new ArrayList()));
	}

	@Test
	public void wildcardSearch() {
		ArrayList keywordList = new ArrayList();
		assertEquals("b.html 2, c.txt 2, a.txt 1, d.md 1", search(index, 100, "app*", 0, null, 65001, keywordList));
		// Each word a wildcard expands to is listed for highlighting, outside any phrase.
		assertEquals("apple 0 0 false, apply 0 0 false", keywords(keywordList));
		assertEquals("a.txt 1, b.html 1", search("b?nana"));
		assertEquals("", search("zzz*"));
		// d.md holds "e", shorter than minKeywordLength
		assertEquals("sub/e.txt 1", search("E*"));
		// regex characters in a wildcard string are literal text
		assertTrue(Str.compareStringWithWildcardString("a(1)+$.txt", "a(1)+$.*"));
	}

	@Test
	public void locationSearch() {
		// {QF1} keeps URLs with apple in their first line, {QF2} in a later line, {QF3} and a bare
		// {QF} either.
		assertEquals("c.txt 2, a.txt 1", search("{QF1}apple"));
		assertEquals("b.html 2, c.txt 2", search("{QF2}apple"));
		assertEquals("b.html 2, c.txt 2, a.txt 1", search("{QF3}apple"));
		assertEquals("b.html 2, c.txt 2, a.txt 1", search("{QF}apple"));
	}

	@Test
	public void resultList() {
		ArrayList resultList = new ArrayList();
		new AdvSearchEngine(new SearchInfo(), 2, 100, index, new SearchFilter()).searchStart("e*", 0, null, resultList, new ArrayList(), 65001);
		SearchResult result = (SearchResult)resultList.get(0);
		// sub/e.txt holds 22 bytes and has sizeFraction 0, so getSize is its main size; the date
		// fields are plain numbers, so 2 is not padded.
		assertEquals("sub/e.txt 22 2022-2-2", result.URL + " " + result.getSize() + " " + result.URLInfo.dateYear + "-" + result.URLInfo.dateMonth + "-" + result.URLInfo.dateDay);

		// Each entry starts with its sortType; here 1 orders by URL, 2 by extension, 3 by size, 4
		// by date, and 10, 11 and 14 reverse 0, 1 and 4, ties keeping URL ID order.
		String[] orders = {
			"0 b.html 11, c.txt 2, a.txt 1, d.md 1",
			"1 a.txt 1, b.html 11, c.txt 2, d.md 1",
			"2 b.html 11, d.md 1, a.txt 1, c.txt 2",
			"3 a.txt 1, c.txt 2, b.html 11, d.md 1",
			"4 c.txt 2, d.md 1, a.txt 1, b.html 11",
			"10 a.txt 1, d.md 1, c.txt 2, b.html 11",
			"11 d.md 1, c.txt 2, b.html 11, a.txt 1",
			"14 b.html 11, a.txt 1, d.md 1, c.txt 2",
			"7 b.html 11, c.txt 2, a.txt 1, d.md 1" };
		for (String order : orders) {
			int sortType = Integer.parseInt(order.substring(0, order.indexOf(' ')));
			assertEquals(order, sortType + " " + search(index, 100, "apple OR cherry", sortType, null, 65001, new ArrayList()));
		}
		// the cap keeps the lowest URL IDs, then sorts
		assertEquals("b.html 11, a.txt 1", search(index, 2, "apple OR cherry", 0, null, 65001, new ArrayList()));
	}

	@Test
	public void highlightList() {
		ArrayList keywordList = new ArrayList();
		assertEquals("a.txt 3", search(index, 100, "\"red apple\" pie x", 0, null, 65001, keywordList));
		// The phrase's words share expressionId 2, numbered 1 and 2 with the last marked as its
		// end; pie and x stand alone with 0.
		assertEquals("red 2 1 false, apple 2 2 true, pie 0 0 false, x 0 0 false", keywords(keywordList));
	}

	@Test
	public void queryText() {
		// Capitals, a non-ASCII letter and the code page, 65001 or 1252, leave the match
		// unchanged.
		assertEquals("d.md 1", search("Naïve"));
		assertEquals("d.md 1", search(index, 100, "naïve", 0, null, 1252, new ArrayList()));
		assertEquals("d.md 1", search("日本"));
		assertEquals("d.md 1", search(index, 100, "日本", 0, null, 1252, new ArrayList()));
		ArrayList keywordList = new ArrayList();
		assertEquals("d.md 1", search(index, 100, "e-mail", 0, null, 65001, keywordList));
		// The hyphen splits e-mail into two keywords, both listed for highlighting.
		assertEquals("e 0 0 false, mail 0 0 false", keywords(keywordList));
		assertEquals("", search("café"));
		// café is not in the index, but the pair é to e turns it into cafe.
		assertEquals("d.md 1", search(index, 100, "café", 0, new char[] {'é', 'e'}, 65001, new ArrayList()));
		assertEquals("", search("--- ... ;"));
	}

	@Test
	public void harmlessMistakes() {
		assertEquals("", search(""));
		assertEquals("", search("apple zzz"));
		// An unknown word empties an AND but is passed over by OR.
		assertEquals("b.html 2, c.txt 2, a.txt 1", search("apple OR zzz"));
		assertEquals("b.html 3, a.txt 2", search("(apple banana"));
		assertEquals("b.html 2, c.txt 2, a.txt 1", search("apple AND"));
		assertEquals("a.txt 2", search("\"red apple"));
		// A missing index folder gives no results, even for a NOT query.
		assertEquals("", search(folder.getRoot() + "/missing", 100, "NOT apple", 0, null, 65001, new ArrayList()));
	}
}
