// Plain stand-in for net.minecraftforge.common.ForgeConfigSpec, written for this project.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A config spec: values with defaults, ranges and comments, grouped in sections. Loading reads a
 * plain TOML file (values missing, unreadable or out of range get their default) and writes it back;
 * save() writes the current values.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, String> sectionComments;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<String, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() {
        return file != null;
    }

    /** Reads the file when it exists, corrects bad values to their defaults, then writes it. */
    public void load(Path path) {
        // Unlike Forge, which reads TOML through NightConfig, this reader only splits key = value
        // lines under [section] headers. Quoted strings, arrays, inline tables and trailing #
        // comments are not understood, so a line such as "x = 5 # note" falls back to its default.
        Map<String, String> read = new HashMap<>();
        if (Files.exists(path)) {
            try {
                String section = "";
                for (String raw : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                    String line = raw.strip();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    if (line.startsWith("[") && line.endsWith("]")) {
                        section = line.substring(1, line.length() - 1).strip() + ".";
                    } else if (line.contains("=")) {
                        int eq = line.indexOf('=');
                        read.put(section + line.substring(0, eq).strip(), line.substring(eq + 1).strip());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (ConfigValue<?> v : values) {
            v.read(read.get(v.key()));
        }
        file = path;
        save();
    }

    /** Writes every value to the loaded file. */
    public void save() {
        if (file == null) {
            throw new IllegalStateException("Config is not loaded");
        }
        StringBuilder out = new StringBuilder();
        String section = null;
        for (ConfigValue<?> v : values) {
            String s = String.join(".", v.path.subList(0, v.path.size() - 1));
            if (!s.equals(section)) {
                section = s;
                if (!s.isEmpty()) {
                    if (out.length() > 0) {
                        out.append('\n');
                    }
                    comment(out, sectionComments.get(s), "");
                    out.append('[').append(s).append("]\n");
                }
            }
            String indent = s.isEmpty() ? "" : "\t";
            comment(out, v.comment, indent);
            if (v instanceof IntValue i) {
                out.append(indent).append("#Range: ").append(i.min).append(" ~ ").append(i.max).append('\n');
            }
            out.append(indent).append(v.path.get(v.path.size() - 1)).append(" = ").append(v.get()).append('\n');
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void comment(StringBuilder out, String comment, String indent) {
        if (comment != null) {
            for (String line : comment.split("\n")) {
                out.append(indent).append('#').append(line).append('\n');
            }
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> sectionComments = new HashMap<>();
        private final List<String> current = new ArrayList<>();
        private String comment;

        public Builder comment(String text) {
            comment = text;
            return this;
        }

        /** Opens a section; a pending comment goes to the section. */
        public Builder push(String name) {
            current.add(name);
            if (comment != null) {
                sectionComments.put(String.join(".", current), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        /**
         * Only boolean and int values can be defined here, whereas Forge's Builder also defines
         * longs, doubles, enums, strings and lists.
         */
        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), comment, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), comment, defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(current);
            p.add(name);
            return List.copyOf(p);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final String comment;
        final T defaultValue;
        T value;

        ConfigValue(List<String> path, String comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
        }

        /**
         * Before load() this gives the default, whereas Forge's ConfigValue.get() throws an
         * IllegalStateException while the config is not loaded.
         */
        public T get() {
            return value == null ? defaultValue : value;
        }

        /** Changes the value in memory; the spec's save() writes it. */
        public void set(T newValue) {
            value = newValue;
        }

        String key() {
            return String.join(".", path);
        }

        void read(String text) {
            value = text == null ? null : parse(text);
        }

        /** The value read from the file, or null when it is not valid. */
        T parse(String text) {
            return null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }

        @Override
        Boolean parse(String text) {
            return text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        final int min;
        final int max;

        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer parse(String text) {
            try {
                int v = Integer.parseInt(text);
                return v >= min && v <= max ? v : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
