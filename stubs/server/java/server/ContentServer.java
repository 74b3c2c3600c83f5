package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the app's config and content server, which can't be had here: serves the files of
 * stubs/server/data on this machine by path (the query is ignored), 404 for what is missing.
 * R.string.xurl and xurl2 and the config's url_* values point at PORT.
 */
public class ContentServer extends Dispatcher {
    public static final int PORT = 8737;
    private final File root;

    public ContentServer(File root) {
        this.root = root;
    }

    /** Starts the server on PORT, serving stubs/server/data below the working folder. */
    public static MockWebServer start() throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new ContentServer(new File("stubs/server/data")));
        server.start(PORT);
        return server;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        int query = path.indexOf('?');
        File file = new File(root, query < 0 ? path : path.substring(0, query));
        try {
            if (!file.isFile()) return new MockResponse().setResponseCode(404);
            String name = file.getName();
            String type = name.endsWith(".json") ? "application/json"
                    : name.endsWith(".html") ? "text/html; charset=utf-8" : "image/png";
            return new MockResponse().setHeader("Content-Type", type)
                    .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }
}
