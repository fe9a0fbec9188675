package org.evrovik.xnpc;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import standin.TradeService;

/**
 * Starts the stand-in server with the plug-in, its data folder in a temporary directory, the
 * farmer's price lists, and the trade service stand-in on a free loopback port.
 */
public final class StandIn {
    public static Server server;
    public static HttpServer tradeService;
    public static Path dataFolder;
    /** The plug-in's log messages. */
    public static final List<String> log = new CopyOnWriteArrayList<>();

    /**
     * settings, unless null, is written as config.yml first; URL in it stands for the trade
     * service's address.
     */
    public static Server start(String settings) {
        try {
            Path root = Files.createTempDirectory("xnpc");
            dataFolder = root.resolve("plugins/xnpc");
            Files.createDirectories(dataFolder.resolve("npc/farmer"));
            Files.writeString(dataFolder.resolve("npc/farmer/buy_list.yml"), "WHEAT: 3\nCARROT: 2\n");
            Files.writeString(dataFolder.resolve("npc/farmer/sell_list.yml"), "BREAD: 5\nSUNFLOWER: 10\n");
            tradeService = TradeService.start(0);
            if (settings != null) {
                Files.writeString(dataFolder.resolve("config.yml"), settings.replace("URL", url(tradeService)));
            }
            Logger.getLogger("xnpc").addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    log.add(record.getMessage());
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
            server = new Server(root.toFile());
            server.loadPlugins();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String url(HttpServer service) {
        return "http://localhost:" + service.getAddress().getPort();
    }

    /** The address of a trade service that has stopped. */
    public static String stoppedService() throws IOException {
        HttpServer stopped = TradeService.start(0);
        stopped.stop(0);
        return url(stopped);
    }
}
