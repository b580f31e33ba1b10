/*
 * Generates each library's R class from the app's R.txt so that library code sees the values aapt
 * assigned in the app build. The app file is indexed by resource type and name, then each
 * library's R.txt selects which symbols to emit, grouped into one nested class per resource type.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes the R class of each library AAR: the symbols that the library's R.txt names, with the
 * values that aapt gave them in the app's R.txt.
 * Usage: java LibraryR.java APP_R_TXT AAR_DIR OUT_DIR
 */
public class LibraryR {
    public static void main(String[] args) throws IOException {
        // Keys are "resourceType name"; a key that appears twice keeps the later line.
        Map<String, String[]> values = new HashMap<>();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            // The limit of 4 keeps the whole value, including the spaces inside an int[] array
            // such as "{ a, b }", in p[3].
            String[] p = line.split(" ", 4);
            values.put(p[1] + " " + p[2], p);
        }
        Pattern packagePattern = Pattern.compile("package=\"([^\"]+)\"");
        List<Path> libraries;
        try (Stream<Path> s = Files.list(Path.of(args[1]))) {
            // Library files are read from each folder's "x" subfolder, and folders whose "x" holds
            // no R.txt are dropped.
            libraries = s.map(d -> d.resolve("x")).filter(d -> Files.exists(d.resolve("R.txt"))).toList();
        }
        for (Path library : libraries) {
            Matcher m = packagePattern.matcher(Files.readString(library.resolve("AndroidManifest.xml")));
            // Without a package attribute there is no class name to write, so the library is
            // skipped.
            if (!m.find()) continue;
            String pkg = m.group(1);
            Map<String, List<String>> types = new HashMap<>();
            for (String line : Files.readAllLines(library.resolve("R.txt"))) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                String[] a = values.get(p[1] + " " + p[2]);
                // Symbols the app did not define are left out rather than given a guessed value.
                if (a == null) continue;
                types.computeIfAbsent(p[1], t -> new ArrayList<>())
                        .add("    public static " + a[0] + " " + p[2] + " = " + a[3] + ";\n");
            }
            StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            // HashMap iteration means the order of the nested classes is not fixed.
            types.forEach((type, fields) -> {
                out.append("  public static final class ").append(type).append(" {\n");
                fields.forEach(out::append);
                out.append("  }\n");
            });
            out.append("}\n");
            // Dots in the package become folders, so a.b.c is written to OUT_DIR/a/b/c/R.java.
            Path file = Path.of(args[2], pkg.replace('.', '/'), "R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, out);
        }
    }
}
