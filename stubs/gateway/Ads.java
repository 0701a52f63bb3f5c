/*
 * Stand-in for the IM gateway server, which can't be had here (sign-in, ads and billing are plain
 * stand-ins). This file: a plain ad server for the ad service session (type 2, community 0). Ads
 * come from ads.txt; their images are solid-colour PNGs served through 208/209.
 *
 * Layouts (services/advertising/AdRequestCommand.java, AdvertisingResponseEvent.java):
 *   in  99 {platform, n, {zone, gateway, nImages, {w, h}*, features}*, m, {adId, zone, gateway,
 *          date, prints, exits, browses, calls}*}
 *   out 98 {download time, nZones, {zone, gateway, adId, expiry ms, nImages, {transferId, size, w, h}*,
 *          left label, left action, left param, right label, right action, right param, title}*}
 * Its HTTP side (GET /ads/...) stands in for the ad notification server: <url>/icon.png answers a
 * placeholder icon, <url>/delete?... is recorded (AdsDelete), anything else (the links) a short page.
 * ${HOST} and ${PORT} in the ads' parameters are filled in with this server's own.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import gateway.Sessions.ServiceSession;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Ads {
    /** What a client reported about an ad it showed (feedback part of command 99). */
    public record Feedback(String adId, int zone, String gateway, long date, int prints, int exits, int browses, int calls) {
    }

    private final List<DataFile.Section> ads;
    private final List<Transfers.Blob> images = new ArrayList<>();
    final List<Feedback> feedback = new ArrayList<>();
    final List<String> httpRequests = new ArrayList<>();
    int requests;
    long ttl; // when > 0, every ad handed out expires ttl ms later (GatewayServer.setAdTtl)
    String host = "127.0.0.1";
    int port;

    Ads(Path dir, Transfers transfers) throws IOException {
        List<DataFile.Section> sections = DataFile.sections(dir, "ads.txt");
        ads = sections.subList(1, sections.size());
        for (DataFile.Section ad : ads) {
            int colour = Integer.parseInt(ad.get("colour", "808080"), 16);
            images.add(transfers.register(Transfers.png(ad.getInt("width", 240), ad.getInt("height", 240), colour), "image/png"));
        }
    }

    void handle(ServiceSession s, Mimmp.Command c) {
        if (c.command() != 99) {
            return;
        }
        requests++;
        // The announced count can differ from the entries that follow (AdRequestCommand counts the
        // unsent ads but lists only the asked zones), so the count that fits the layout wins.
        List<Object[]> asked = new ArrayList<>();
        for (int k = -1; k < c.size() && !parseRequest(c, k < 0 ? c.num(1) : k, asked); k++) {
            asked.clear();
        }
        if (asked.isEmpty()) { // nothing asked: hand out every ad
            ads.forEach(ad -> asked.add(new Object[] {ad.getInt("zone", 0), ""}));
        }
        long now = System.currentTimeMillis();
        List<Object> p = new ArrayList<>(List.of(now, asked.size()));
        for (Object[] zone : asked) {
            int i = 0;
            while (i < ads.size() && ads.get(i).getInt("zone", -1) != (Integer) zone[0]) {
                i++;
            }
            if (i == ads.size()) { // no ad for the zone: an empty ad id makes the client skip it
                p.addAll(List.of(zone[0], zone[1], "", 0L, 0, "", 0, "", "", 0, "", ""));
                continue;
            }
            DataFile.Section ad = ads.get(i);
            Transfers.Blob image = images.get(i);
            String[] left = (fill(ad.get("left", "")) + "||").split("\\|", -1);
            String[] right = (fill(ad.get("right", "")) + "||").split("\\|", -1);
            p.addAll(List.of(zone[0], zone[1], ad.name(), now + (ttl > 0 ? ttl : ad.getLong("ttl_ms", 86_400_000L)), 1, image.id(),
                    image.data().length, ad.getInt("width", 240), ad.getInt("height", 240)));
            p.addAll(List.of(left[0], Mimmp.parseInt(left[1]), left[2], right[0], Mimmp.parseInt(right[1]), right[2],
                    ad.get("title", "")));
        }
        s.send(98, p.toArray());
    }

    private boolean parseRequest(Mimmp.Command c, int count, List<Object[]> asked) {
        int i = 2;
        for (int k = 0; k < count; k++, i += 4 + 2 * Math.max(0, c.num(i + 2))) {
            if (i + 2 >= c.size()) {
                return false;
            }
            asked.add(new Object[] {c.num(i), c.str(i + 1)});
        }
        if (i >= c.size() || i + 1 + 8 * c.num(i) != c.size()) {
            return false;
        }
        for (int k = 0, n = c.num(i++); k < n; k++, i += 8) {
            feedback.add(new Feedback(c.str(i), c.num(i + 1), c.str(i + 2), Mimmp.parseLong(c.str(i + 3)),
                    c.num(i + 4), c.num(i + 5), c.num(i + 6), c.num(i + 7)));
        }
        return true;
    }

    private String fill(String value) {
        return value.replace("${HOST}", host).replace("${PORT}", String.valueOf(port));
    }

    /** GET /ads/...: the icon, the delete call and the links of ad notifications. */
    void answerHttp(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                httpRequests.add(ex.getRequestURI().toString());
            }
            boolean icon = path.endsWith("/icon.png");
            byte[] body = icon ? Transfers.png(48, 48, 0x2E86C1) : "<html><body>Stand-in ad</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", icon ? "image/png" : "text/html");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
