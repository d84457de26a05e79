// The center stand-in's data: rows of named tables kept in memory, seeded from the plain text files of
// stubs/server/data (one file a part of the app; a table's rows may stand in several files). A line "[table]" starts a table; each following line is a row of tab-separated key=value pairs.
// A line "@@ path" starts a plain text served at GET /path, up to the line "@@". Values "today", "today+N [HH:mm]"
// (days) and "now+N" (minutes, also "now-N") are turned into dates of the day the server starts; "now+Ns" (seconds) into
// the time in ms.
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CenterData {
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, String> texts = new HashMap<>();
    private long nextId = 100000;

    /** Reads the data file, or every .txt file of the folder in name order. */
    public CenterData(Path path) throws IOException {
        List<Path> files = new ArrayList<>();
        if (Files.isDirectory(path)) {
            try (java.util.stream.Stream<Path> all = Files.list(path)) {
                all.filter(f -> f.toString().endsWith(".txt")).sorted().forEach(files::add);
            }
        } else {
            files.add(path);
        }
        for (Path file : files) read(file);
    }

    private void read(Path file) throws IOException {
        String table = null, text = null;
        StringBuilder body = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (text != null) {
                if (line.equals("@@")) {
                    texts.put(text, body.toString());
                    text = null;
                } else {
                    body.append(line).append('\n');
                }
            } else if (line.startsWith("@@ ")) {
                text = line.substring(3).trim();
                body = new StringBuilder();
            } else if (line.startsWith("[") && line.endsWith("]")) {
                table = line.substring(1, line.length() - 1);
            } else if (!line.trim().isEmpty() && !line.startsWith("#") && table != null) {
                Map<String, String> row = new LinkedHashMap<>();
                for (String pair : line.split("\t")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) row.put(pair.substring(0, eq).trim(), when(pair.substring(eq + 1)));
                }
                rows(table).add(row);
            }
        }
    }

    public synchronized List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    public synchronized List<Map<String, String>> rows(String table, Predicate<Map<String, String>> filter) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows(table)) if (filter.test(row)) found.add(row);
        return found;
    }

    public synchronized Map<String, String> find(String table, String key, Object value) {
        for (Map<String, String> row : rows(table)) if (String.valueOf(value).equals(row.get(key))) return row;
        return null;
    }

    /** Adds a row, giving it a new "id" when it has none. */
    public synchronized Map<String, String> add(String table, Map<String, String> row) {
        row.putIfAbsent("id", String.valueOf(nextId++));
        rows(table).add(row);
        return row;
    }

    public synchronized long newId() {
        return nextId++;
    }

    public String text(String path) {
        return texts.get(path);
    }

    public void text(String path, String body) {
        texts.put(path, body);
    }

    public static long num(Map<String, String> row, String key) {
        String v = row == null ? null : row.get(key);
        return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
    }

    private static final java.util.regex.Pattern WHEN = java.util.regex.Pattern.compile("(today|now)([+-]\\d+)?(s)?( \\d\\d:\\d\\d)?");

    static String when(String v) {
        java.util.regex.Matcher m = WHEN.matcher(v);
        if (!m.matches()) return v;
        long n = m.group(2) == null ? 0 : Long.parseLong(m.group(2).replace("+", ""));
        if (m.group(1).equals("now") && m.group(3) != null) {
            return String.valueOf(System.currentTimeMillis() + n * 1000);
        } else if (m.group(1).equals("now")) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis() + n * 60000);
        }
        String day = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + n * 86400000);
        return m.group(4) == null ? day : day + m.group(4);
    }

    /** A time value in ms: a number, or a date "yyyy-MM-dd[ HH:mm]" in local time. */
    public static long ms(Map<String, String> row, String key) {
        String v = str(row, key);
        if (v.isEmpty()) return 0;
        if (v.matches("\\d+")) return Long.parseLong(v);
        try {
            return new SimpleDateFormat(v.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(v).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(v);
        }
    }

    public static String str(Map<String, String> row, String key) {
        String v = row == null ? null : row.get(key);
        return v == null ? "" : v;
    }
}
