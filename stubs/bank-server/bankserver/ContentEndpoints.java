/*
 * Stand-in for the bank's content host, written from the app's callers: the background images that the
 * geolocated imagery configuration (data key "imagery") names. Each image is a plain PNG filled with the
 * colour its region gives in the data; the "small" size is half the default one. Nothing is drawn or fetched.
 */
package bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class ContentEndpoints {

    static void install(BankServer server) {
        for (JsonElement region : server.data.getAsJsonObject("imagery").getAsJsonArray("regions")) {
            for (JsonElement imagery : region.getAsJsonObject().getAsJsonArray("platformImagery")) {
                for (String size : new String[] { "defaultSize", "small" }) {
                    JsonObject image = imagery.getAsJsonObject().getAsJsonObject(size);
                    if (image != null) {
                        server.route(image.get("url").getAsString(), request -> image(server.data, request.path));
                    }
                }
            }
        }
        // The login screen's event image, which the app's own settings (mobile_init_data.json) name.
        server.route("/content/events/login-event.png", request -> png(new Color(0x117ACA), 600, 240));
    }

    /** The image the data names at this path, in its region's colour. */
    static byte[] image(JsonObject data, String path) {
        for (JsonElement region : data.getAsJsonObject("imagery").getAsJsonArray("regions")) {
            Color color = Color.decode(region.getAsJsonObject().get("color").getAsString());
            for (JsonElement imagery : region.getAsJsonObject().getAsJsonArray("platformImagery")) {
                for (String size : new String[] { "defaultSize", "small" }) {
                    JsonObject image = imagery.getAsJsonObject().getAsJsonObject(size);
                    if (image != null && path.equals(image.get("url").getAsString())) {
                        int scale = "small".equals(size) ? 1 : 2;
                        return png(color, 360 * scale, 640 * scale);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No image at " + path);
    }

    static byte[] png(Color color, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
