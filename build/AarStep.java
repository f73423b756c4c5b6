/*
 * Runs once per build as a plain program. It reads the two AAR lists and copies each runtime AAR's
 * class files into target/classes and each test-only AAR's into target/test-classes. For runtime
 * AARs that carry res/, it also extracts and rewrites those resources under target/aar-res. A
 * single aapt run then compiles the app's and those resource dirs into R sources and
 * resources.ap_. The properties file written last points Robolectric at that package and the
 * manifest, so it has to follow the aapt run, which in turn needs the extracted dirs.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin in Java's single-file mode. Maven puts no AAR on a class path,
 * so this unpacks each AAR's classes into target/classes (test-only AARs into target/test-classes),
 * compiles the app's and the libraries' resources with Debian's aapt into R sources and one resource
 * package, and writes the config file that tells Robolectric where they are.
 * Arguments: project base directory, file with the runtime AAR paths, file with the test AAR paths.
 */
public class AarStep {
    /**
     * Framework resource package passed to aapt with -I, so android: references in the app's and
     * the libraries' resources resolve against it without it being packaged.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        List<String> main = paths(Paths.get(args[1]));
        List<String> test = paths(Paths.get(args[2]));
        // An AAR on both lists is unpacked once, into target/classes, which the tests see as well.
        test.removeAll(main);

        Path resRoot = target.resolve("aar-res");
        List<String> resDirs = new ArrayList<>();
        // A TreeSet sorts the names and drops duplicates, so two AARs with the same manifest
        // package give one entry and the --extra-packages value is the same from run to run.
        Set<String> packages = new TreeSet<>();
        for (String aar : main) {
            unpackClasses(Paths.get(aar), target.resolve("classes"));
            // Each AAR gets its own resource dir named after its file, e.g. /repo/x/foo-1.2.aar
            // becomes target/aar-res/foo-1.2.
            String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
            Path res = resRoot.resolve(name);
            // Only an AAR that holds res/ files adds a -S dir and an R package; a code-only AAR
            // contributes classes alone.
            if (extractRes(Paths.get(aar), res)) {
                resDirs.add(res.resolve("res").toString());
                packages.add(manifestPackage(Paths.get(aar)));
            }
        }
        // Test-only AARs give classes only; their resources are not compiled.
        for (String aar : test) {
            unpackClasses(Paths.get(aar), target.resolve("test-classes"));
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // -f overwrites an existing resources.ap_, -m writes R.java under package dirs inside gen,
        // and --auto-add-overlay lets later -S dirs add resources the first one lacks. aapt takes
        // the first match from left to right, so the app's own src/main/res, listed first, wins
        // over a library's definition.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        // Each library package gets its own R class as well, e.g. packages a.b and c.d become
        // --extra-packages a.b:c.d; with no resource AARs the option is left out.
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // inheritIO sends aapt's output into the build log; a non-zero exit stops the step before
        // the config is written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Robolectric looks up com/android/tools/test_config.properties on the test class path,
        // and target/test-classes puts it there.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // android_custom_package tells Robolectric which package holds the app's R class.
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.tormedex.ccmplayer\n");
    }

    /**
     * A missing file gives an empty list, because the empty text splits into one empty entry that
     * fails the .aar test.
     */
    static List<String> paths(Path file) throws IOException {
        String text = Files.exists(file) ? Files.readString(file).trim() : "";
        List<String> list = new ArrayList<>();
        // Split on the platform path separator, ':' on Unix and ';' on Windows; plain jars are
        // skipped, since only AARs need this step.
        for (String p : text.split(File.pathSeparator)) {
            if (p.endsWith(".aar")) {
                list.add(p);
            }
        }
        return list;
    }

    static void unpackClasses(Path aar, Path out) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // The nested jar is read as a stream over the outer entry, so only its entries
                    // reach the disk.
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            // META-INF entries are dropped so library manifests and signature
                            // files don't pile up in the shared classes dir.
                            if (c.isDirectory() || c.getName().startsWith("META-INF/")) {
                                continue;
                            }
                            Path dest = out.resolve(c.getName());
                            Files.createDirectories(dest.getParent());
                            // Copies just the current entry's bytes; REPLACE_EXISTING lets reruns
                            // and later AARs overwrite a class at the same path.
                            Files.copy(jar, dest, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    /** Extracts res/, with the rewrites that aapt v1 needs, and tells whether there was any. */
    static boolean extractRes(Path aar, Path out) throws IOException {
        boolean any = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (!n.startsWith("res/") || e.isDirectory()) {
                    continue;
                }
                // Becomes true on the first res file, even one that is not XML.
                any = true;
                // The entry keeps its res/ prefix, so files land in out/res, the dir the caller
                // passes to aapt.
                Path dest = out.resolve(n);
                Files.createDirectories(dest.getParent());
                byte[] data = zip.getInputStream(e).readAllBytes();
                // Only XML is decoded and rewritten as UTF-8; images and other binary files are
                // written byte for byte.
                if (n.endsWith(".xml")) {
                    data = rewrite(n, new String(data, "UTF-8")).getBytes("UTF-8");
                }
                Files.write(dest, data);
            }
        }
        return any;
    }

    /**
     * Textual regex rewrites applied to every XML file under res/; the last one applies to layout
     * dirs alone.
     */
    static String rewrite(String name, String xml) {
        // Turns a self-closing id element that has only a name into an item of type id, e.g. id
        // name="close" becomes item type="id" name="close"; any other id form is left as is.
        xml = xml.replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // Drops format from attr elements named in the android: namespace, whether name comes
        // before or after it: both name="android:textSize" format="dimension" and
        // format="dimension" name="android:textSize" end as name="android:textSize", which refers
        // to the framework's attr.
        xml = xml.replaceAll("(<attr name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1")
                .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
        // In layouts every @id/ reference becomes @+id/, e.g. layout_below="@id/title" turns into
        // "@+id/title", which declares the id when no values file does.
        if (name.startsWith("res/layout")) {
            xml = xml.replace("=\"@id/", "=\"@+id/");
        }
        return xml;
    }

    /**
     * Takes the first package="..." in the manifest text; a manifest without one stops the build.
     */
    static String manifestPackage(Path aar) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry e = zip.getEntry("AndroidManifest.xml");
            String xml = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
            if (!m.find()) {
                throw new IllegalStateException("no package in " + aar);
            }
            return m.group(1);
        }
    }
}
