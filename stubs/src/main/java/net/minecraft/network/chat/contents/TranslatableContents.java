// Plain stand-in for net.minecraft.network.chat.contents.TranslatableContents, written for this project.
package net.minecraft.network.chat.contents;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/**
 * A translation key with its arguments. The text comes from the mod's
 * assets/quavovia/lang/en_us.json on the classpath, or is the key itself when the file lacks it.
 * As in the game, "%s" takes the next argument, "%1$s" a numbered one and "%%" is a percent sign;
 * any other pattern shows the translated text unformatted.
 */
public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private static Map<String, String> language;

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    public String m_237508_() {
        return key;
    }

    @Override
    public String text() {
        String pattern = language().getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            String kind = m.group(2);
            if ("%".equals(kind) && m.group(1) == null) {
                out.append('%');
                continue;
            }
            if (!"s".equals(kind)) return pattern;
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) return pattern;
            Object arg = args[index];
            out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        return out.append(pattern.substring(last)).toString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            try (InputStream in = TranslatableContents.class.getResourceAsStream("/assets/quavovia/lang/en_us.json")) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet()) language.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (Exception e) {
                // an unreadable file leaves every key untranslated
            }
        }
        return language;
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + java.util.Arrays.toString(args) + "}";
    }
}
