/*
 * Copies the compiled classes of every Android archive in a directory into one classes directory.
 * main walks each *.aar and picks its classes.jar and any jar under libs/. It streams each nested
 * jar straight into extract without writing it to disk. extract copies every file entry except
 * META-INF to the same relative path under the output, so when two jars hold the same path, the
 * one read later wins.
 */
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** java build/AarClasses.java <dir of *.aar> <classes dir>: unzip each AAR's classes.jar + libs/*.jar (no META-INF). */
public class AarClasses {
    public static void main(String[] args) throws IOException {
        Path aarDir = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        // Made before the input check, so the output directory exists even when the AAR directory
        // is missing.
        Files.createDirectories(out);
        if (!Files.isDirectory(aarDir)) return;
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(aarDir, "*.aar")) {
            for (Path aar : aars) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                        String n = e.getName();
                        // The "libs/" prefix matches jars at any depth below libs, for example
                        // libs/x/y.jar.
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                                extract(jar, out);
                            }
                        }
                    }
                }
            }
        }
    }

    static void extract(ZipInputStream jar, Path out) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.startsWith("META-INF/")) continue;
            // Normalizing lets an entry such as "../x.class" resolve outside out, and the next
            // check then skips it.
            Path target = out.resolve(n).toAbsolutePath().normalize();
            if (!target.startsWith(out.toAbsolutePath().normalize())) continue;
            Files.createDirectories(target.getParent());
            // ZipInputStream signals end of stream at the end of the current entry, so copy writes
            // just this entry.
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
