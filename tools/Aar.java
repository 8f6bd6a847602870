/*
 * Unpacks library AARs under target/aar and copies their jar classes into target/classes or
 * target/test-classes. It patches their XML resources, then runs aapt once over the app's and
 * every library's res directories to produce R sources and a resource APK. It then checks the
 * app's R.java against aapt's R.txt and writes the Robolectric config that points at the manifest,
 * assets and APK. The static services map collects META-INF/services files from all jars during
 * copying. It is written only after every AAR is done, so that copies from several jars are joined
 * rather than overwritten.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/** Run at generate-sources: java tools/Aar.java <runtime AARs> <test AARs> (path-separated lists). */
public class Aar {
    static final Path T = Path.of("target").toAbsolutePath();
    static final String MANIFEST = "src/main/AndroidManifest.xml", APP_R = "src/main/java/com/telnoza/ai/R.java";
    /**
     * Maps each output classes directory to a map from service file name to the joined text of
     * every jar's copy; the TreeMap keeps the names sorted.
     */
    static final Map<Path, Map<String, String>> services = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // Only AARs in the second list are unpacked; the first list just decides which of them go
        // to target/classes. An absent or blank argument gives an empty set.
        Set<String> main = split(args, 0), all = split(args, 1);
        Path gen = T.resolve("generated-sources/aapt"), out = T.resolve("aapt"), apk = out.resolve("resources.ap_");
        delete(gen);
        delete(T.resolve("aar"));
        Files.createDirectories(gen);
        Files.createDirectories(out.resolve("assets"));
        // The app's res directory is the first -S; library res directories are appended later, and
        // --auto-add-overlay lets them add resources the app lacks instead of failing.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
                "--no-version-vectors", "--min-sdk-version", "26", "--target-sdk-version", "34", "-M", MANIFEST,
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.toString(), "-F", apk.toString(),
                "--output-text-symbols", out.toString(), "-S", "src/main/res"));
        Set<String> pkgs = new TreeSet<>();

        // 1. unpack each AAR; its classes go to target/classes, or target/test-classes if test-only
        for (String aar : all) {
            Path f = Path.of(aar);
            // Names the unpack directory from the folder three levels above the file plus the file
            // name without .aar, e.g. x/g/a/v/a-v.aar gives aar/g-a-v.
            Path dir = T.resolve("aar/" + f.getParent().getParent().getParent().getFileName() + "-" + f.getFileName().toString().replace(".aar", ""));
            unzip(f, dir);
            Path classes = T.resolve(main.contains(aar) ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
            if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.forEach(jars::add); }
            // classes.jar plus any libs entries ending in .jar; the exists check skips an AAR that
            // has no classes.jar.
            for (Path jar : jars) if (jar.toString().endsWith(".jar") && Files.exists(jar)) copyClasses(jar, classes);
            // Each manifest package is passed to aapt through --extra-packages so that an R class
            // is generated for that library too.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) pkgs.add(m.group(1));
            // 2. patch res for aapt v1
            if (Files.isDirectory(dir.resolve("res"))) {
                try (Stream<Path> s = Files.walk(dir.resolve("res"))) { for (Path p : s.filter(p -> p.toString().endsWith(".xml")).toList()) patch(p); }
                cmd.addAll(List.of("-S", dir.resolve("res").toString()));
            }
        }
        for (var e : services.entrySet())
            for (var s : e.getValue().entrySet()) write(e.getKey().resolve(s.getKey()), s.getValue().getBytes());

        // 3. aapt: R classes of every library package and the resource APK
        cmd.addAll(List.of("--extra-packages", String.join(":", pkgs)));
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed");

        // 4. the app keeps its hand-written R.java: its ids must match aapt's
        Files.delete(gen.resolve("com/telnoza/ai/R.java"));
        Map<String, Integer> ids = new HashMap<>();
        // R.txt lines such as "int string title 0x7f0b0001" give the key "string title"; array
        // lines start with int[] and are skipped.
        for (String line : Files.readAllLines(out.resolve("R.txt"))) {
            String[] w = line.split(" ");
            if (w[0].equals("int")) ids.put(w[1] + " " + w[2], Integer.decode(w[3]));
        }
        // A class match sets the current resource type, and each later int field with a hex value
        // is compared with aapt's id for that type and name.
        Matcher m = Pattern.compile("class (\\w+)|int (\\w+) = (0x\\p{XDigit}+)").matcher(Files.readString(Path.of(APP_R)));
        for (String type = null; m.find(); ) {
            if (m.group(1) != null) { type = m.group(1); continue; }
            Integer id = ids.get(type + " " + m.group(2));
            if (!Integer.decode(m.group(3)).equals(id)) throw new IllegalStateException(APP_R + ": R." + type + "." + m.group(2)
                    + " = " + m.group(3) + " but aapt has " + (id == null ? "no such resource" : "0x" + Integer.toHexString(id)));
        }

        // 5. Robolectric reads this from the test class path
        write(T.resolve("test-classes/com/android/tools/test_config.properties"), String.join("\n",
                "android_merged_manifest=" + Path.of(MANIFEST).toAbsolutePath(), "android_merged_assets=" + out.resolve("assets"),
                "android_resource_apk=" + apk, "android_custom_package=com.telnoza.ai", "").getBytes());
    }

    static Set<String> split(String[] args, int i) {
        return args.length > i && !args[i].isBlank() ? new LinkedHashSet<>(List.of(args[i].split(File.pathSeparator))) : new LinkedHashSet<>();
    }

    /**
     * The lStar removal needs =" after the name, so it does not touch the attr declaration that
     * the previous replace has just rewritten; the file is written only if something changed.
     */
    static void patch(Path p) throws IOException {
        String s = Files.readString(p), o = s
                .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>")
                .replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>")
                .replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
        if (!o.equals(s)) Files.writeString(p, o);
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            // Directory entries are skipped because write creates parent folders for each file.
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                if (!e.isDirectory()) write(dir.resolve(e.getName()), in.readAllBytes());
        }
    }

    static void copyClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Skips module descriptors, multi-release copies, the jar manifest and signature
                // files, which several jars would otherwise write to the same path in the shared
                // directory.
                if (e.isDirectory() || n.endsWith("module-info.class") || n.startsWith("META-INF/versions/")
                        || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                // Service files are joined with a newline after each jar's text, so that
                // implementations from every jar stay listed.
                if (n.startsWith("META-INF/services/"))
                    services.computeIfAbsent(dir, k -> new TreeMap<>()).merge(n, new String(in.readAllBytes()) + "\n", String::concat);
                else write(dir.resolve(n), in.readAllBytes());
            }
        }
    }

    static void write(Path p, byte[] b) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, b);
    }

    static void delete(Path dir) throws IOException {
        if (Files.exists(dir)) try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
