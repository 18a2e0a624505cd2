// Stand-in for Minecraft's Language: English texts from every assets/NAMESPACE/lang/en_us.json on
// the class path (directories and jars).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class Language {
    private static Language instance;

    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    /**
     * Loads the texts on the first call and keeps them for the JVM with no way to replace them,
     * unlike Minecraft's Language, whose instance can be swapped with inject.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load());
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        ClassLoader loader = Language.class.getClassLoader();
        TreeSet<String> files = new TreeSet<>();
        Map<String, String> texts = new HashMap<>();
        try {
            for (URL url : Collections.list(loader.getResources("assets"))) {
                if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        jar.stream().map(entry -> entry.getName()).filter(name -> name.matches("assets/[^/]+/lang/en_us\\.json")).forEach(files::add);
                    }
                } else {
                    try (Stream<Path> namespaces = Files.list(Path.of(url.toURI()))) {
                        namespaces.forEach(dir -> files.add("assets/" + dir.getFileName() + "/lang/en_us.json"));
                    }
                }
            }
            for (String file : files) {
                for (URL url : Collections.list(loader.getResources(file))) {
                    try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                            // Values are kept as written, where Minecraft rewrites %d and %f
                            // placeholders to %s while loading.
                            texts.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
        return texts;
    }
}
