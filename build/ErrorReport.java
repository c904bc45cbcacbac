/*
 * Turns compiler logs into per-file, per-package and per-kind error counts for a source tree. main
 * parses the logs into lists of Err and rewrites each path with strip, so it matches the relative
 * names that rel builds from the walked source files. It also collects the class names declared in
 * the Kotlin sources. section then runs once per error list: it writes that list's report files
 * under its key and appends a block to one shared StringBuilder, which main finally writes to
 * summary.txt and prints. The order of the section calls is the order of the blocks in the
 * summary.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Counts compile errors per file and per package (dev aid, run by build/compile-report.sh).
 *
 * Reads OUT/maven.log (kotlinc errors "[ERROR] /x/A.kt: (12, 5) msg", and javac errors
 * "[ERROR] /x/A.java:[12,5] msg" when Kotlin compiled) and OUT/javac.log (javac run alone:
 * "/x/A.java:12: error: msg" + "  symbol: class B"). Paths under any ROOT are shown relative to it
 * (src/main/java and its copy target/selected-sources are the same tree).
 *
 * Writes to OUT: summary.txt, {kotlin,java}-errors.tsv, {kotlin,java}-by-file.txt,
 * {kotlin,java}-by-package.txt, {kotlin,java}-clean-files.txt (files with no error: candidates for
 * build/sources.txt).
 *
 * Usage: java build/ErrorReport.java OUT SRC_ROOT [OTHER_ROOT...]   (JDK 11+, single-file launch)
 */
public class ErrorReport {
    /**
     * One parsed error: the path relative to the first matching root (or absolute when no root
     * matches), the line number as the compiler printed it, and the message text.
     */
    record Err(String file, int line, String message) {}

    /**
     * Captures file, line and message; the column is matched but not kept. A path containing a
     * space stops \S+, so that line does not match and is dropped.
     */
    private static final Pattern KOTLIN = Pattern.compile("^\\[ERROR\\] (/\\S+\\.kts?): \\((\\d+), \\d+\\) (.*)$");
    private static final Pattern MAVEN_JAVAC = Pattern.compile("^\\[ERROR\\] (/\\S+\\.java):\\[(\\d+),\\d+\\] (.*)$");
    /**
     * javac's own format. Its follow-up lines (source excerpt, caret, symbol, location) never
     * match this pattern and are read only by the look-ahead in main.
     */
    private static final Pattern JAVAC = Pattern.compile("^(/\\S+\\.java):(\\d+): error: (.*)$");
    /**
     * Leading whitespace is required, so a "symbol:" at column 0 is not taken.
     */
    private static final Pattern SYMBOL = Pattern.compile("^\\s+symbol:\\s+(.*)$");
    /**
     * MULTILINE lets ^ match at each line start, so every declaration at the start of a line is
     * found, after any run of the listed modifiers, as long as its name begins with an upper-case
     * letter; "data class Foo(" gives Foo.
     */
    private static final Pattern KT_DECL = Pattern.compile(
            "^\\s*(?:(?:public|internal|private|open|abstract|sealed|data|enum|annotation|inner|final)\\s+)*"
                    + "(?:class|interface|object)\\s+([A-Z]\\w*)", Pattern.MULTILINE);

    /**
     * Too few arguments exit with code 2. A missing log or a missing source directory gives empty
     * lists rather than a failure.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: ErrorReport OUT SRC_ROOT [OTHER_ROOT...]");
            System.exit(2);
        }
        Path out = Paths.get(args[0]);
        Path src = Paths.get(args[1]);
        List<String> roots = new ArrayList<>();
        // Starts at args[1], so SRC_ROOT is itself the first root tried. The trailing "/" makes
        // strip match whole directory names only: root "/w/src" does not strip "/w/src2/A.kt".
        for (int i = 1; i < args.length; i++) {
            roots.add(Paths.get(args[i]).toAbsolutePath().normalize() + "/");
        }
        // Both lists hold sorted full paths; ktFiles is read again below for declarations.
        List<Path> ktFiles = list(src, ".kt");
        List<Path> javaFiles = list(src, ".java");
        // Paths relative to SRC_ROOT, such as "com/x/A.kt". This is the same form strip produces
        // when SRC_ROOT is the matching root, so files.contains in section can compare the two.
        Set<String> ktFileNames = rel(src, ktFiles);
        Set<String> javaFileNames = rel(src, javaFiles);

        List<Err> kotlin = new ArrayList<>();
        List<Err> mavenJavac = new ArrayList<>();
        Path mavenLog = out.resolve("maven.log");
        // The Kotlin pattern is tried before the javac one, and the continue keeps a line from
        // being counted twice. Lines matching neither, such as warnings or build noise, are
        // dropped.
        if (Files.exists(mavenLog)) {
            for (String l : Files.readAllLines(mavenLog, StandardCharsets.UTF_8)) {
                Matcher m = KOTLIN.matcher(l);
                if (m.matches()) {
                    kotlin.add(new Err(strip(m.group(1), roots), Integer.parseInt(m.group(2)), m.group(3)));
                    continue;
                }
                m = MAVEN_JAVAC.matcher(l);
                if (m.matches()) {
                    mavenJavac.add(new Err(strip(m.group(1), roots), Integer.parseInt(m.group(2)), m.group(3)));
                }
            }
        }
        List<Err> javac = new ArrayList<>();
        Path javacLog = out.resolve("javac.log");
        if (Files.exists(javacLog)) {
            List<String> lines = Files.readAllLines(javacLog, StandardCharsets.UTF_8);
            for (int i = 0; i < lines.size(); i++) {
                Matcher m = JAVAC.matcher(lines.get(i));
                if (!m.matches()) {
                    continue;
                }
                String msg = m.group(3);
                // javac prints the missing name on a later "symbol:" line. The next four lines are
                // searched, and the first such line is appended with its inner whitespace
                // collapsed: "  symbol:   class Foo" turns the message into "cannot find symbol:
                // class Foo". Without such a line the bare message stays.
                if (msg.equals("cannot find symbol")) {
                    for (int j = i + 1; j < Math.min(lines.size(), i + 5); j++) {
                        Matcher s = SYMBOL.matcher(lines.get(j));
                        if (s.matches()) {
                            msg = msg + ": " + s.group(1).replaceAll("\\s+", " ");
                            break;
                        }
                    }
                }
                javac.add(new Err(strip(m.group(1), roots), Integer.parseInt(m.group(2)), msg));
            }
        }

        // classes declared in Kotlin sources: javac alone cannot see them while Kotlin does not compile
        Set<String> kotlinClasses = new HashSet<>();
        // Each file is read as one UTF-8 string. A file that is not valid UTF-8 makes readString
        // throw and ends the run.
        for (Path p : ktFiles) {
            Matcher m = KT_DECL.matcher(Files.readString(p, StandardCharsets.UTF_8));
            while (m.find()) {
                kotlinClasses.add(m.group(1));
            }
        }

        StringBuilder summary = new StringBuilder();
        summary.append("Sources: ").append(ktFiles.size()).append(" .kt, ").append(javaFiles.size())
                .append(" .java under ").append(src).append('\n');
        // The kotlin and java sections are always written, even with no errors; their clean-files
        // lists then name every source file. maven-javac appears only when Maven ran javac. Only
        // the java section gets kotlinClasses, since that run compiles without the Kotlin classes.
        section(out, "kotlin", "Kotlin (kotlinc, from maven.log)", kotlin, ktFileNames, summary, null);
        if (!mavenJavac.isEmpty()) {
            section(out, "maven-javac", "javac in Maven (ran because Kotlin compiled)", mavenJavac, javaFileNames,
                    summary, null);
        }
        section(out, "java", "Java (javac alone over every .java, Kotlin classes absent)", javac, javaFileNames,
                summary, kotlinClasses);
        // summary.txt holds exactly what is printed, apart from the trailing "Details:" line.
        Files.writeString(out.resolve("summary.txt"), summary.toString(), StandardCharsets.UTF_8);
        System.out.print(summary);
        System.out.println("Details: " + out + "/{summary.txt,*-by-file.txt,*-by-package.txt,*-errors.tsv,*-clean-files.txt}");
    }

    /**
     * Counts the errors three ways in sorted maps, writes the key-prefixed files to out, then
     * appends this section's block to summary. files is the set of relative source names; it is
     * used both to split errors inside and outside the tree and to derive the clean files. A null
     * kotlinClasses leaves the Kotlin-class count line out.
     */
    private static void section(Path out, String key, String title, List<Err> errs, Set<String> files,
            StringBuilder summary, Set<String> kotlinClasses) throws IOException {
        Map<String, Integer> byFile = new TreeMap<>();
        Map<String, Integer> byPackage = new TreeMap<>();
        Map<String, Integer> byMessage = new TreeMap<>();
        int inSources = 0;
        int onKotlinClasses = 0;
        StringBuilder tsv = new StringBuilder();
        for (Err e : errs) {
            byFile.merge(e.file(), 1, Integer::sum);
            byPackage.merge(pkg(e.file()), 1, Integer::sum);
            byMessage.merge(e.message(), 1, Integer::sum);
            // Example: 10 errors, 3 of whose paths are not in files (another root, or an absolute
            // path no root matched), give inSources 7 and "3 in files outside src/main/java".
            if (files.contains(e.file())) {
                inSources++;
            }
            // Only messages built by the symbol look-ahead start this way. The class name after
            // the prefix must be one declared in a .kt file, so "cannot find symbol: class Foo"
            // counts when some .kt declares Foo.
            if (kotlinClasses != null && e.message().startsWith("cannot find symbol: class ")
                    && kotlinClasses.contains(e.message().substring("cannot find symbol: class ".length()).trim())) {
                onKotlinClasses++;
            }
            tsv.append(e.file()).append('\t').append(e.line()).append('\t').append(e.message()).append('\n');
        }
        // TSV rows keep the log order; the by-file and by-package files are ordered by table.
        Files.writeString(out.resolve(key + "-errors.tsv"), tsv.toString(), StandardCharsets.UTF_8);
        Files.writeString(out.resolve(key + "-by-file.txt"), table(byFile), StandardCharsets.UTF_8);
        Files.writeString(out.resolve(key + "-by-package.txt"), table(byPackage), StandardCharsets.UTF_8);
        // Every source file with no error in this section, sorted. Files with errors that lie
        // outside the tree never appear here.
        Set<String> clean = new TreeSet<>(files);
        clean.removeAll(byFile.keySet());
        Files.writeString(out.resolve(key + "-clean-files.txt"),
                clean.stream().map(f -> f + "\n").collect(Collectors.joining()), StandardCharsets.UTF_8);

        summary.append("\n== ").append(title).append('\n');
        // The file count keeps only erroring files that are in files, so it can be smaller than
        // byFile's size.
        summary.append(String.format("errors: %d (in %d files of %d; %d in files outside src/main/java)%n",
                errs.size(), byFile.keySet().stream().filter(files::contains).count(), files.size(),
                errs.size() - inSources));
        summary.append(String.format("files without errors: %d%n", clean.size()));
        if (kotlinClasses != null) {
            summary.append(String.format("'cannot find symbol: class X' with X declared in a .kt file: %d%n", onKotlinClasses));
        }
        summary.append("top packages:\n").append(indent(top(byPackage, 15)));
        summary.append("top files:\n").append(indent(top(byFile, 15)));
        // A second pass over the same errors for kinds and missing names. Messages with no missing
        // name add nothing to byName.
        Map<String, Integer> byKind = new TreeMap<>();
        Map<String, Integer> byName = new TreeMap<>();
        for (Err e : errs) {
            byKind.merge(kind(e.message()), 1, Integer::sum);
            String name = missingName(e.message());
            if (name != null) {
                byName.merge(name, 1, Integer::sum);
            }
        }
        summary.append("top kinds of error:\n").append(indent(top(byKind, 15)));
        summary.append("top missing names (Unresolved reference / cannot find symbol / inaccessible supertype):\n")
                .append(indent(top(byName, 30)));
        summary.append("top messages:\n").append(indent(top(byMessage, 10)));
    }

    /** The message with quoted names and trailing symbol names blanked, to group errors by kind. */
    private static String kind(String m) {
        // Order matters: quoted names are blanked first, then the leading patterns. "Unresolved
        // reference: Foo" gives "Unresolved reference: *", "package a.b does not exist" gives
        // "package * does not exist", and "'x' is never used" gives "'*' is never used". A result
        // longer than 140 characters is cut to 140 plus "...".
        String k = m.replaceAll("'[^']*'", "'*'");
        k = k.replaceFirst("^([Uu]nresolved reference): .*", "$1: *");
        k = k.replaceFirst("^(cannot find symbol: \\w+) .*", "$1 *");
        k = k.replaceFirst("^(package) \\S+ (does not exist)", "$1 * $2");
        k = k.replaceFirst("^(class) \\S+ (is public, should be declared in a file named) .*", "$1 * $2 *");
        k = k.replaceFirst("^(duplicate class): .*", "$1: *");
        return k.length() > 140 ? k.substring(0, 140) + "..." : k;
    }

    /**
     * Each pattern is anchored at the start of the message. missingName tries them in this order
     * and returns the first capture.
     */
    private static final Pattern UNRESOLVED = Pattern.compile("^[Uu]nresolved reference: (\\S+)");
    private static final Pattern SUPERTYPE = Pattern.compile("^[Cc]annot access '([^']+)' which is a supertype");
    private static final Pattern NOT_FOUND = Pattern.compile("^cannot find symbol: (?:class|variable|method) ([\\w$]+)");
    private static final Pattern NO_PACKAGE = Pattern.compile("^package (\\S+) does not exist");

    /**
     * Example: "cannot find symbol: method run" gives "run" and "package a.b does not exist" gives
     * "a.b". A bare "cannot find symbol", or "cannot find symbol: constructor X", gives null.
     */
    private static String missingName(String m) {
        for (Pattern p : new Pattern[] {UNRESOLVED, SUPERTYPE, NOT_FOUND, NO_PACKAGE}) {
            Matcher x = p.matcher(m);
            if (x.find()) {
                return x.group(1);
            }
        }
        return null;
    }

    /**
     * The directory part with / turned into dots: "com/x/A.kt" gives "com.x", a bare "A.kt" gives
     * "(root)", and an unstripped absolute path "/w/A.kt" gives ".w".
     */
    private static String pkg(String file) {
        int slash = file.lastIndexOf('/');
        return slash < 0 ? "(root)" : file.substring(0, slash).replace('/', '.');
    }

    /**
     * Roots are tried in argument order and the first prefix wins, so a file under two roots is
     * reported relative to the earlier one.
     */
    private static String strip(String path, List<String> roots) {
        String p = Paths.get(path).toAbsolutePath().normalize().toString();
        for (String r : roots) {
            if (p.startsWith(r)) {
                return p.substring(r.length());
            }
        }
        return p;
    }

    /**
     * A missing or non-directory root gives an empty list instead of an exception. The stream from
     * Files.walk is closed by try-with-resources. endsWith tests the whole path string, so ".kt"
     * does not take ".kts" files.
     */
    private static List<Path> list(Path root, String ext) throws IOException {
        if (!Files.isDirectory(root)) {
            return List.of();
        }
        try (Stream<Path> s = Files.walk(root)) {
            return s.filter(p -> p.toString().endsWith(ext)).sorted().collect(Collectors.toList());
        }
    }

    /**
     * relativize needs each file to lie under root, which holds because list walked root to find
     * them.
     */
    private static Set<String> rel(Path root, List<Path> files) {
        Set<String> r = new TreeSet<>();
        for (Path p : files) {
            r.add(root.relativize(p).toString());
        }
        return r;
    }

    /**
     * One "count<TAB>key" line per entry, highest count first and ties ordered by key: {a=2, b=5,
     * c=2} gives "5 b", "2 a", "2 c".
     */
    private static String table(Map<String, Integer> counts) {
        return counts.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()).thenComparing(Map.Entry.comparingByKey()))
                .map(e -> e.getValue() + "\t" + e.getKey() + "\n").collect(Collectors.joining());
    }

    /**
     * Keeps the first n entries in table's order; the LinkedHashMap keeps that order, and table
     * sorts it the same way again. With fewer than n entries, all are kept.
     */
    private static String top(Map<String, Integer> counts, int n) {
        Map<String, Integer> sorted = new LinkedHashMap<>();
        counts.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()).thenComparing(Map.Entry.comparingByKey()))
                .limit(n).forEach(e -> sorted.put(e.getKey(), e.getValue()));
        return table(sorted);
    }

    /**
     * Puts two spaces before each line; an empty input gives an empty string.
     */
    private static String indent(String s) {
        return s.lines().map(l -> "  " + l + "\n").collect(Collectors.joining());
    }
}
