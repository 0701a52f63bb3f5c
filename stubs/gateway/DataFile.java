/*
 * Stand-in for the IM gateway server, which can't be had here (sign-in, ads and billing are plain
 * stand-ins). This file: the reader of the stand-in's small data files.
 *
 * Format: '#' starts a comment line; "[name]" starts a section; "key=value" lines belong to the
 * current section (the lines before the first one to a section named ""). Keys may repeat.
 */
package gateway;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class DataFile {
    /** One [section] with its key=value entries in file order. */
    record Section(String name, List<String[]> entries) {
        String get(String key, String def) {
            List<String> values = all(key);
            return values.isEmpty() ? def : values.get(0);
        }

        int getInt(String key, int def) {
            return (int) getLong(key, def);
        }

        long getLong(String key, long def) {
            try {
                return Long.parseLong(get(key, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        List<String> all(String key) {
            return entries.stream().filter(e -> e[0].equals(key)).map(e -> e[1]).toList();
        }
    }

    private DataFile() {
    }

    /** The text of dir/name, or of the class-path resource /gateway/name when dir does not hold it. */
    static String load(Path dir, String name) throws IOException {
        if (dir != null && Files.isRegularFile(dir.resolve(name))) {
            return Files.readString(dir.resolve(name), StandardCharsets.UTF_8);
        }
        try (InputStream in = DataFile.class.getResourceAsStream("/gateway/" + name)) {
            if (in == null) {
                throw new IOException("data file " + name + " not found in " + dir + " nor on the class path");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static List<Section> sections(Path dir, String name) throws IOException {
        List<Section> sections = new ArrayList<>(List.of(new Section("", new ArrayList<>())));
        for (String raw : load(dir, name).split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("[") && line.endsWith("]")) {
                sections.add(new Section(line.substring(1, line.length() - 1).trim(), new ArrayList<>()));
            } else if (!line.startsWith("#") && line.indexOf('=') > 0) {
                int eq = line.indexOf('=');
                sections.get(sections.size() - 1).entries().add(new String[] {line.substring(0, eq).trim(), line.substring(eq + 1).trim()});
            }
        }
        return sections;
    }
}
