// Stand-in for Minecraft's MutableComponent (intermediary class_5250): own text, style and appended parts.
// Translatable text is resolved through every assets/*/lang/en_us.json on the class path.
package net.minecraft;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class class_5250 implements class_2561 {
    private static Map<String, String> lang;

    public final List<class_2561> siblings = new ArrayList<>();
    public class_2583 style = class_2583.EMPTY;
    private final String text;
    private final String key;
    private final Object[] args;

    class_5250(String text, String key, Object... args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> change) {
        style = change.apply(style);
        return this;
    }

    /** This part's text without the appended parts; an unknown key stands for itself. */
    public String ownText() {
        if (text != null) {
            return text;
        }
        String pattern = lang().getOrDefault(key, key);
        Object[] strings = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = args[i] instanceof class_2561 c ? c.getString() : String.valueOf(args[i]);
        }
        try {
            // Java's formatter also takes conversions such as %b, %h or %S, which Minecraft's
            // translation parser rejects by falling back to the raw pattern; %s, %n$s and %% act
            // alike in both.
            return String.format(pattern, strings);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String getString() {
        StringBuilder all = new StringBuilder(ownText());
        siblings.forEach(s -> all.append(s.getString()));
        return all.toString();
    }

    private static synchronized Map<String, String> lang() {
        if (lang == null) {
            lang = new HashMap<>();
            try {
                ClassLoader classes = Thread.currentThread().getContextClassLoader();
                for (URL assets : Collections.list(classes.getResources("assets"))) {
                    if (assets.getProtocol().equals("jar")) {
                        JarURLConnection connection = (JarURLConnection) assets.openConnection();
                        connection.setUseCaches(false);
                        try (JarFile jar = connection.getJarFile()) {
                            for (JarEntry entry : Collections.list(jar.entries())) {
                                if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                                    read(jar.getInputStream(entry));
                                }
                            }
                        }
                    } else {
                        try (Stream<Path> namespaces = Files.list(Path.of(assets.toURI()))) {
                            for (Path file : namespaces.map(n -> n.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                                read(Files.newInputStream(file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return lang;
    }

    private static void read(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Values are stored as written, while Minecraft's loader turns %d and %f conversions
            // into %s, so such a pattern comes back unformatted here.
            JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
        }
    }
}
