import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

/** java build/UnpackAars.java AAR_DIR OUT_DIR [AAR_DIR OUT_DIR]...: classes.jar + libs/*.jar of each aar -> OUT_DIR */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        // Arguments are taken in pairs; an odd trailing argument has no partner and is ignored.
        for (int i = 0; i + 1 < args.length; i += 2) unpack(Paths.get(args[i]), Paths.get(args[i + 1]));
    }

    static void unpack(Path aarDir, Path out) throws IOException {
        // A missing AAR_DIR is skipped silently rather than reported.
        if (!Files.isDirectory(aarDir)) return;
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorted so the order is fixed: when two archives hold the same entry name, the later
            // one in path order overwrites the earlier.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry jar : Collections.list(zip.entries())) {
                    String n = jar.getName();
                    if (!n.equals("classes.jar") && !(n.startsWith("libs/") && n.endsWith(".jar"))) continue;
                    // The nested jar is streamed from the outer zip and never written to disk. The
                    // ZipInputStream stops at the end of each inner entry, so Files.copy copies
                    // just that entry.
                    try (ZipInputStream in = new ZipInputStream(zip.getInputStream(jar))) {
                        for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                            // Parent directories are made on demand from file paths, so directory
                            // entries are not needed; META-INF entries are left out.
                            if (c.isDirectory() || c.getName().startsWith("META-INF/")) continue;
                            Path target = out.resolve(c.getName()).normalize();
                            // An entry whose normalized path leaves OUT_DIR, such as ../x.class,
                            // ends the whole run with an IOException.
                            if (!target.startsWith(out)) throw new IOException("bad entry " + c.getName());
                            Files.createDirectories(target.getParent());
                            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }
}
