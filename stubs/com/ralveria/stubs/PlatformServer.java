package com.ralveria.stubs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the cloud-gaming platform: a small working replacement on loopback, with its state
 * in memory. It issues QR codes and binds a device to the user who scans one (GET /scan, or
 * {@link #scan}), keeps each user's play time, takes orders, draws prizes and launches the game on
 * the game server stand-in. It gives nobody time: only a paid order or a call of {@link #credit}
 * (GET /credit?user=..&seconds=..) does.
 */
public class PlatformServer {
    public static final String GAME_SRC = "game1";
    private static final String[] PRIZES = {"一等奖", "谢谢参与", "二等奖", "谢谢参与", "三等奖", "谢谢参与"};
    private static final int[][] PRODUCTS = {{3600, 1000}, {36000, 8800}};

    private final String mBase;
    private final int mGamePort;
    private final HttpServer mServer;
    private final Random mRandom = new Random();
    private final Map<String, String> mBoundUsers = new HashMap<String, String>();
    private final Map<String, Integer> mTimeLeft = new HashMap<String, Integer>();
    private final Map<String, String> mNonces = new HashMap<String, String>();
    private final Set<String> mScanned = new HashSet<String>();
    private final Map<String, String[]> mOrders = new HashMap<String, String[]>();
    private final Map<String, Integer> mDraws = new HashMap<String, Integer>();
    private final Map<String, Integer> mCodeTypes = new HashMap<String, Integer>();

    /** Serves on the port of base (http://127.0.0.1:port/) and launches games on gamePort. */
    public PlatformServer(String base, int gamePort) throws IOException {
        mBase = base;
        mGamePort = gamePort;
        mServer = listen(java.net.URI.create(base).getPort(), new Handler() {
            @Override
            public Object handle(String path, Map<String, String> query) throws Exception {
                return answer(path, query);
            }
        });
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The phone's scan of a QR code: binds the device the code was issued to, to user. */
    public synchronized boolean scan(String nonce, String user) {
        String device = mNonces.get(nonce);
        if (device == null) {
            return false;
        }
        mBoundUsers.put(device, user);
        mScanned.add(nonce);
        return true;
    }

    /** Gives a user seconds of play; -1 makes it unlimited. */
    public synchronized void credit(String user, int seconds) {
        Integer left = mTimeLeft.get(user);
        mTimeLeft.put(user, seconds == -1 || left == null ? seconds : left == -1 ? -1 : left + seconds);
    }

    /** The payment provider's word that an order was paid: its user gets the product's time. */
    public synchronized void paid(String outTradeNo) {
        String[] order = mOrders.remove(outTradeNo);
        if (order != null && mBoundUsers.containsKey(order[0])) {
            credit(mBoundUsers.get(order[0]), PRODUCTS[Integer.parseInt(order[1])][0]);
        }
    }

    /** How devices of that model decode video (1, hardware, unless set). */
    public synchronized void setCodeType(String model, int codeType) {
        mCodeTypes.put(model, codeType);
    }

    public synchronized Integer drawOf(String phone) {
        return mDraws.get(phone);
    }

    private synchronized Object answer(String path, Map<String, String> q) throws Exception {
        String device = q.get("device");
        String user = mBoundUsers.get(device);
        int left = user == null || !mTimeLeft.containsKey(user) ? 0 : mTimeLeft.get(user);
        switch (path) {
            case "/user":
                return new JSONObject().put("user", user == null ? "" : user).put("auth", user != null).put("timeLeft", left);
            case "/game":
                JSONArray products = new JSONArray();
                for (int[] product : PRODUCTS) {
                    products.put(new JSONObject().put("time", product[0]).put("price", String.format("%d.%02d", product[1] / 100, product[1] % 100)));
                }
                Integer codeType = mCodeTypes.get(q.get("model"));
                return new JSONObject().put("gameName", "云游戏演示").put("orderImageUrl", mBase + "order.png")
                        .put("codeType", codeType == null ? 1 : codeType).put("raffle", 1)
                        .put("raffleNames", new JSONArray(Arrays.asList(PRIZES))).put("products", products)
                        .put("servers", new JSONArray().put(new JSONObject().put("area", "本机").put("address", "127.0.0.1:" + mGamePort)
                                .put("gameSrc", GAME_SRC).put("state", 0)));
            case "/qrcode":
                String nonce = UUID.randomUUID().toString();
                mNonces.put(nonce, device);
                System.out.println("QR code issued; a phone scans it with: " + scanUrl(nonce) + "&user=NAME");
                return new JSONObject().put("qrCodeUrl", mBase + "qr.png?nonce=" + nonce).put("nonce", nonce);
            case "/qr.png":
                return qrImage(scanUrl(q.get("nonce")));
            case "/order.png":
                return image(new BitMatrix(16, 9), 0xFF2C1E4A);
            case "/qrbind":
                return new JSONObject().put("bound", mScanned.contains(q.get("nonce")) && q.get("bind").equals(mNonces.get(q.get("nonce"))));
            case "/scan":
                return new JSONObject().put("ok", scan(q.get("nonce"), q.get("user")));
            case "/credit":
                credit(q.get("user"), Integer.parseInt(q.get("seconds")));
                return new JSONObject().put("ok", true);
            case "/order":
                int product = Integer.parseInt(q.get("product"));
                if ("null".equals(q.get("token")) || user == null || product < 0 || product >= PRODUCTS.length) {
                    return new JSONObject().put("error", "refused");
                }
                String outTradeNo = "T" + System.nanoTime();
                mOrders.put(outTradeNo, new String[]{device, String.valueOf(product)});
                return new JSONObject().put("outTradeNo", outTradeNo).put("price", PRODUCTS[product][1] / 100.0);
            case "/draw":
                int index = mRandom.nextInt(PRIZES.length);
                mDraws.put(q.get("phone"), index);
                return new JSONObject().put("index", index).put("info", "您抽中了：" + PRIZES[index]);
            case "/launch":
                if (user == null || left == 0 || !GAME_SRC.equals(q.get("game"))) {
                    return new JSONObject().put("status", 1);
                }
                return new JSONObject().put("status", 0).put("result", new JSONObject().put("ip", "127.0.0.1")
                        .put("port", mGamePort).put("sessionId", UUID.randomUUID().toString()));
            default:
                return null;
        }
    }

    private String scanUrl(String nonce) {
        return mBase + "scan?nonce=" + nonce;
    }

    private static byte[] qrImage(String text) throws WriterException, IOException {
        return image(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240), 0xFFFFFFFF);
    }

    /** A PNG of the matrix: set bits black, the rest in the background colour. */
    private static byte[] image(BitMatrix matrix, int background) throws IOException {
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : background);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** What an HTTP stand-in answers to a GET: a JSONObject, PNG bytes, or null for 404. */
    public interface Handler {
        Object handle(String path, Map<String, String> query) throws Exception;
    }

    /** Serves GETs on loopback at port with the handler. */
    public static HttpServer listen(int port, final Handler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = new HashMap<String, String>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
                Object answer;
                try {
                    answer = handler.handle(exchange.getRequestURI().getPath(), query);
                } catch (Exception e) {
                    answer = null;
                }
                byte[] body = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }
}
