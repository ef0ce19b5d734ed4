// Build step run by Maven before compiling: unpacks the AARs that Maven resolved (their classes.jar
// and libs/*.jar into one class folder), copies their resources with the rewrites that Debian's
// aapt v1 needs, runs aapt to make the resource package that Robolectric loads, and writes R
// classes for the app and for each library package from aapt's text symbols.
// Usage: java AndroidLibs.java <aar list file> <project dir> <target dir>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidLibs {
    static final String APP_PACKAGE = "com.milavia.sports.googlie";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        String list = Files.readString(Path.of(args[0])).trim();
        Path project = Path.of(args[1]), target = Path.of(args[2]);
        Path classes = target.resolve("aar-classes"), resRoot = target.resolve("aar-res");
        Path gen = target.resolve("generated-sources/r"), symbols = target.resolve("aapt");
        // Each output folder is deleted and made again so nothing from an earlier run is left.
        // This matters because unzipJar never overwrites a file, so an old class would otherwise
        // win over a new one.
        for (Path p : List.of(classes, resRoot, gen, symbols)) { deleteTree(p); Files.createDirectories(p); }

        // The app's res folder is the first -S. Library folders are added later, and
        // --auto-add-overlay lets those later folders add resources that the earlier ones lack.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
            "--non-constant-id", "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
            "-I", FRAMEWORK, "-S", project.resolve("src/main/res").toString()));
        // Maps a library's manifest package to its copied R.txt. It keeps AAR order, and a later
        // AAR with the same package replaces the earlier entry.
        Map<String, Path> libraryRTxt = new LinkedHashMap<>();
        // Gathers every @+id name from the app and the libraries; the TreeSet sorts them and drops
        // duplicates, so ids.xml declares each name once.
        Set<String> ids = new TreeSet<>();
        collectIds(project.resolve("src/main/res"), ids);
        int n = 0;
        // An empty list file means no AARs, since splitting an empty string would give one empty
        // name.
        for (String aar : list.isEmpty() ? new String[0] : list.split(File.pathSeparator)) {
            // Each AAR gets its own numbered folder (0, 1, 2 …), so same-named files from
            // different AARs never collide.
            Path lib = resRoot.resolve(String.valueOf(n++));
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    // Jars from every AAR go into one class folder; because unzipJar skips
                    // existing files, the first AAR to supply a class keeps it.
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unzipJar(zip.getInputStream(e), classes);
                    } else if (name.startsWith("res/") || name.equals("R.txt") || name.equals("AndroidManifest.xml")) {
                        Path out = lib.resolve(name);
                        Files.createDirectories(out.getParent());
                        Files.copy(zip.getInputStream(e), out);
                    }
                }
            }
            // material is only on the compile class path (provided): its resources stay out
            if (aar.contains("/com/google/android/material/")) continue;
            Path res = lib.resolve("res");
            if (Files.isDirectory(res)) {
                // The rewrite must run before the folder is scanned for ids and passed to aapt.
                rewriteForAaptV1(res);
                collectIds(res, ids);
                command.addAll(List.of("-S", res.toString()));
            }
            Path rTxt = lib.resolve("R.txt"), manifest = lib.resolve("AndroidManifest.xml");
            // A library gets its own R class only when it has both files and its manifest has a
            // package attribute.
            if (Files.exists(rTxt) && Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) libraryRTxt.put(m.group(1), rTxt);
            }
        }
        // The collected ids go into a resource folder of their own, added as the last -S.
        Path idsRes = resRoot.resolve("ids/res/values");
        Files.createDirectories(idsRes);
        StringBuilder idsXml = new StringBuilder("<resources>\n");
        for (String id : ids) idsXml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(idsRes.resolve("ids.xml"), idsXml.append("</resources>\n"));
        command.addAll(List.of("-S", idsRes.getParent().toString()));
        Path assets = project.resolve("src/main/assets");
        if (Files.isDirectory(assets)) command.addAll(List.of("-A", assets.toString()));
        // -m creates package folders under -J, and --output-text-symbols writes the R.txt read
        // below.
        command.addAll(List.of("-m", "-J", symbols.toString(), "--output-text-symbols", symbols.toString(),
            "-F", target.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A nonzero exit stops the build before any R class is written.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Maps "type name" to aapt's full line with the final id, e.g. "int id progressBar
        // 0x7f080050" under the key "id progressBar".
        Map<String, String> values = new LinkedHashMap<>();
        List<String> all = Files.readAllLines(symbols.resolve("R.txt"));
        for (String line : all) values.put(key(line), line);
        writeR(gen, APP_PACKAGE, all);
        for (Map.Entry<String, Path> lib : libraryRTxt.entrySet()) {
            if (lib.getKey().equals(APP_PACKAGE)) continue;
            List<String> own = new ArrayList<>();
            // Only the names in a library's R.txt are used: each is replaced by aapt's line, and
            // names aapt did not produce are dropped.
            for (String line : Files.readAllLines(lib.getValue())) {
                String v = values.get(key(line));
                if (v != null) own.add(v);
            }
            writeR(gen, lib.getKey(), own);
        }
    }

    // "int[] styleable Name { ... }" or "int type name value" -> "type name"
    static String key(String line) {
        // For "int[] styleable Foo { 0x1, 0x2 }" the parts give "styleable Foo"; a line with fewer
        // than three words is its own key.
        String[] p = line.trim().split(" ", 4);
        return p.length < 3 ? line : p[1] + " " + p[2];
    }

    static void writeR(Path gen, String pkg, List<String> lines) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : lines) {
            String[] p = line.trim().split(" ", 4);
            // Blank or short lines are skipped.
            if (p.length < 4) continue;
            // Array braces are stripped and added back with single spaces: "{ 0x1 }" becomes "0x1"
            // and then "{ 0x1 }". Fields are not final, matching --non-constant-id.
            String value = p[0].equals("int[]") ? "{ " + p[3].replaceAll("[{}]", "").trim() + " }" : p[3];
            // The TreeMap sorts inner classes by type; fields keep line order.
            types.computeIfAbsent(p[1], t -> new StringBuilder())
                .append("        public static ").append(p[0]).append(' ').append(p[2])
                .append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            src.append("    public static final class ").append(t.getKey()).append(" {\n")
                .append(t.getValue()).append("    }\n");
        Path dir = gen.resolve(pkg.replace('.', '/'));
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("R.java"), src.append("}\n"));
    }

    static void rewriteForAaptV1(Path res) throws IOException {
        try (var files = Files.walk(res)) {
            for (Path f : files.filter(f -> f.toString().endsWith(".xml")).toList()) {
                // Only XML under values* folders is rewritten.
                if (!f.getParent().getFileName().toString().startsWith("values")) continue;
                String xml = Files.readString(f);
                String fixed = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                Matcher m = Pattern.compile("<declare-styleable[\\s\\S]*?</declare-styleable>").matcher(fixed);
                StringBuilder sb = new StringBuilder();
                // Only inside declare-styleable, android: attrs lose their format attribute,
                // whether it comes before or after the name; quoteReplacement keeps any $ or \
                // literal.
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(m.group()
                    .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1")
                    .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")));
                m.appendTail(sb);
                // A file is written only when its text changed.
                if (!sb.toString().equals(xml)) Files.writeString(f, sb.toString());
            }
        }
    }

    static void collectIds(Path res, Set<String> ids) throws IOException {
        if (!Files.isDirectory(res)) return;
        Pattern id = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        try (var files = Files.walk(res)) {
            for (Path f : files.filter(f -> f.toString().endsWith(".xml")).toList()) {
                Matcher m = id.matcher(Files.readString(f));
                while (m.find()) ids.add(m.group(1));
            }
        }
    }

    static void unzipJar(InputStream in, Path dir) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            Path out = dir.resolve(e.getName()).normalize();
            // Entries whose normalized path leaves dir, such as "../a.class", are skipped, and an
            // existing file is kept.
            if (e.isDirectory() || !out.startsWith(dir) || Files.exists(out)) continue;
            Files.createDirectories(out.getParent());
            // Copies only the current entry, up to its end.
            Files.copy(jar, out);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var files = Files.walk(p)) {
            // Reverse order puts children before their parents, so each folder is empty when it is
            // deleted.
            for (Path f : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
        }
    }
}
